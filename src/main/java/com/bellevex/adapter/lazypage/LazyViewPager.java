/*
 * Extends ViewPager so that a LazyPagerAdapter's parked next or previous page loads once a drag
 * toward it passes a set fraction. The fraction comes from the init_lazy_item_offset attribute and
 * defaults to 0.5. Each load is framed by startUpdate and finishUpdate so the adapter commits it
 * at once.
 */
package com.bellevex.adapter.lazypage;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.bellevex.R;

public class LazyViewPager extends ViewPager {
    private LazyPagerAdapter lazyAdapter;
    private float lazyOffset = .5f;


    public LazyViewPager(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);

        TypedArray typedArray = ctx.obtainStyledAttributes(attrs, R.styleable.LazyViewPager);

        setInitLazyItemOffset(typedArray.getFloat(R.styleable.LazyViewPager_init_lazy_item_offset, .5f));

        typedArray.recycle();
    }


    @Override
    protected void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (this.lazyAdapter != null) {
            // Dragging forward: positionOffset is the fraction moved toward position + 1, so 0.6
            // passes 0.5 and loads that page.
            if (this.getCurrentItem() == position) {
                int next = position + 1;
                if (positionOffset >= lazyOffset && this.lazyAdapter.hasItem(next)) {
                    this.lazyAdapter.startUpdate(this);
                    this.lazyAdapter.loadItem(this, next);
                    this.lazyAdapter.finishUpdate(this);
                }
            } else if (this.getCurrentItem() > position) {
                // Dragging back: position is the page being approached, so with current 3,
                // position 2 and offset 0.3, the drag has covered 0.7 and page 2 loads.
                if (1.0f - positionOffset >= lazyOffset && this.lazyAdapter.hasItem(position)) {
                    this.lazyAdapter.startUpdate(this);
                    this.lazyAdapter.loadItem(this, position);
                    this.lazyAdapter.finishUpdate(this);
                }
            }
        }

        super.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }


    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);

        this.lazyAdapter = adapter != null && adapter instanceof LazyPagerAdapter ? (LazyPagerAdapter) adapter : null;
    }


    public void setInitLazyItemOffset(float offset) {
        // Values outside (0, 1] are ignored and the previous offset is kept.
        if (offset > 0 && offset <= 1.0f) lazyOffset = offset;
    }
}
