/*
 * A ViewPager whose only change is to swallow one exception while deciding whether to take over a
 * touch.
 */
package com.bellevex.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The zoom viewer's pager. Multi-touch zooming can make ViewPager's intercept throw
 * IllegalArgumentException (pointer index out of range); that gesture is then not intercepted.
 */
public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Returning false leaves this gesture with the child view, so the pinch goes on rather
            // than the exception ending the app.
            return false;
        }
    }
}
