package com.bellevex.adapter.lazypage;

import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

/**
 * items holds pages that are created but not yet loaded, keyed by position. hasItem tells the
 * pager which positions still need loading.
 */
public abstract class LazyPagerAdapter<T> extends PagerAdapter {

    protected SparseArray<T> items = new SparseArray<>();
    private T primaryItem;


    public T getPrimaryItem() {
        return primaryItem;
    }


    /**
     * Create the page for the given position.
     *
     * @param container The view in which the page will be shown.
     * @param position  The position of the page to be created.
     */
    protected abstract T createItem(ViewGroup container, int position);


    /**
     * Load item at specified position.
     */
    protected abstract T loadItem(ViewGroup container, int position);


    public boolean hasItem(int position) {
        return items.get(position) != null;
    }


    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Becoming primary loads the page, so a lazy page is loaded no later than when it is
        // selected. The page itself is the primary item, whether it was loaded now or before.
        loadItem(container, position);
        primaryItem = (T) object;
    }

}
