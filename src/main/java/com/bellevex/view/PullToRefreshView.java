/*
 * Splits the work between the two touch hooks. onInterceptTouchEvent only records where a touch
 * began and claims the gesture once the finger has moved up past the touch slop while canPullUp
 * holds; onTouchEvent then drags the content and fires the listener on release.
 */
package com.bellevex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * A vertical layout holding scrollable content. Dragging upward past a threshold while the content
 * cannot scroll further down asks the listener for more (onFooterRefresh), as long as canLoadMore
 * is set and the last request has been completed (onFooterRefreshComplete).
 */
public class PullToRefreshView extends LinearLayout {

    public interface OnFooterRefreshListener {
        void onFooterRefresh(PullToRefreshView view);
    }

    /**
     * sort is not read in this class; canLoadMore is set by the owner and must be true for any
     * pull to start.
     */
    public boolean sort;
    public boolean canLoadMore;

    private OnFooterRefreshListener footerRefreshListener;
    private boolean refreshing;
    private float downY;
    private final int touchSlop;
    /** Upward drag, in pixels, that starts a refresh when released. */
    private final int pullThreshold;

    public PullToRefreshView(Context context) {
        this(context, null);
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 60 dp in pixels, e.g. 120 at density 2.0.
        pullThreshold = (int) (60 * context.getResources().getDisplayMetrics().density);
    }

    public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
        this.footerRefreshListener = listener;
    }

    public void onFooterRefreshComplete() {
        // Must follow each onFooterRefresh, or canPullUp stays false and no further pull can
        // start.
        refreshing = false;
        scrollTo(0, 0);
    }

    private boolean canPullUp() {
        if (!canLoadMore || refreshing || footerRefreshListener == null) {
            return false;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Any visible child that can still scroll down, such as a list not yet at its end,
            // keeps the gesture for itself.
            if (child.getVisibility() == VISIBLE && child.canScrollVertically(1)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // downY - y is positive for an upward drag; e.g. down at 500 and now at 480 is 20
                // px up, claimed once that exceeds the touch slop.
                if (downY - ev.getY() > touchSlop && canPullUp()) {
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float pulled = downY - ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // The content follows the finger at half speed while a pull is possible.
                scrollTo(0, pulled > 0 && canPullUp() ? (int) (pulled / 2) : 0);
                return true;
            case MotionEvent.ACTION_UP:
                // The content snaps back on release whether or not the pull went far enough.
                scrollTo(0, 0);
                // E.g. with a threshold of 120 px, a 130 px upward pull fires, while a 100 px
                // pull, shown as a 50 px offset, does not.
                if (pulled >= pullThreshold && canPullUp()) {
                    refreshing = true;
                    footerRefreshListener.onFooterRefresh(this);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                scrollTo(0, 0);
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }
}
