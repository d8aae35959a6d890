/*
 * Pages fragments in a ViewPager while delaying those that implement LazyMarker. instantiateItem
 * parks such a fragment in items by position instead of adding it, and getFragment, reached
 * through loadItem, adds it later and drops it from items. Fragments the FragmentManager already
 * holds under the page's tag are attached or detached rather than rebuilt. Every add, attach and
 * detach goes into one shared transaction that is opened on demand and committed only in
 * finishUpdate, so these calls must be framed by startUpdate and finishUpdate.
 */
package com.bellevex.adapter.lazypage;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

public abstract class LazyFragmentPagerAdapter extends LazyPagerAdapter {

    private final FragmentManager fragmentManager;
    private FragmentTransaction transaction = null;


    public LazyFragmentPagerAdapter(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }


    /**
     * Return a unique identifier for the item at the given position.
     *
     * <p>
     * The default implementation returns the given position.
     *
     * @param position Position within this LazyFragmentPagerAdapter of the item whose data is to
     *                 be returned.
     * @return Unique identifier for the item at position
     */
    public long getItemId(int position) {
        // The id becomes part of the fragment tag, so overriding it changes which stored fragment
        // a page finds.
        return position;
    }

    public Fragment getFragment(ViewGroup container, int position) {
        Fragment fragment = (Fragment) items.get(position);
        // Returns null when nothing is parked at this position; a fragment the manager already
        // holds under the tag is returned without being added again.
        if (fragment == null) return null;
        final long itemId = getItemId(position);
        final String tag = makeTag(container.getId(), itemId);

        Fragment existing = fragmentManager.findFragmentByTag(tag);

        if (null == existing) {
            if (null == transaction) {
                transaction = fragmentManager.beginTransaction();
            }
            transaction.add(container.getId(), fragment, tag);
            // Dropping the parked entry makes hasItem false for this position, so later scroll
            // loads skip it.
            items.remove(position);
        }
        return fragment;
    }


    @Override
    public Object loadItem(ViewGroup container, int position) {
        return getFragment(container, position);
    }

    @Override
    public void startUpdate(ViewGroup container) {
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (this.transaction == null) {
            this.transaction = this.fragmentManager.beginTransaction();
        }
        long itemId = this.getItemId(position);
        String tag = makeTag(container.getId(), itemId);
        Fragment fragment = this.fragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            // Detaching keeps the fragment in the manager so instantiateItem can reattach it; a
            // page that was never added is just dropped from items.
            this.transaction.detach((Fragment) object);
        } else {
            items.remove(position);
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (this.transaction != null) {
            // Running pending transactions right after the commit applies the queued operations
            // before this returns.
            this.transaction.commitAllowingStateLoss();
            this.transaction = null;
            this.fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (this.transaction == null) {
            this.transaction = this.fragmentManager.beginTransaction();
        }
        long itemId = getItemId(position);

        // Do we already have this fragment?
        String tag = makeTag(container.getId(), itemId);
        Fragment fragment = this.fragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            this.transaction.attach(fragment);
        } else {
            fragment = (Fragment) this.createItem(container, position);
            if (fragment instanceof LazyMarker) {
                items.put(position, fragment);
            } else {
                this.transaction.add(container.getId(), fragment, tag);
            }
        }
        // Pages other than the current primary start with their menus hidden and the user hint
        // off.
        if (fragment != getPrimaryItem()) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }

        return fragment;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }


    private static String makeTag(int viewId, long id) {
        // For container id 7 and item id 2 this gives "android:switcher:7:2", tying each fragment
        // to its pager and item.
        return "android:switcher:" + viewId + ":" + id;
    }

    public interface LazyMarker {
    }

}
