package com.bellevex.adapter;

/**
 * For scroll loading, set the listener before the adapter attaches.
 */
public interface OnLoadMoreListener {

    /**
     * @param click Whether the more button was clicked by the user, or it was triggered
     *              by scrolling. <code>true</code> represents the user clicked,
     *              <code>false</code> represents otherwise.
     */
    public void onLoadMore(boolean click);
}
