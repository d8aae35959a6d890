/*
 * Lazy pager adapter whose pages are plain Views.
 */
package com.bellevex.adapter.lazypage;

import android.view.View;

public abstract class LazyViewPagerAdapter extends LazyPagerAdapter<View> {

}
