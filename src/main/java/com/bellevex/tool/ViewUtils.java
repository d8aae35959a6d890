/*
 * Inflates list rows from a layout id.
 */
package com.bellevex.tool;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ViewUtils {

	/**
	 * Inflates layoutId with parent's layout params but does not attach it; the RecyclerView adds
	 * the row itself.
	 */
	public static View inflate(Context context, int layoutId, ViewGroup parent) {
		// Passing parent lets the row XML's layout_width and layout_height apply, and attachToRoot
		// false leaves adding the row to RecyclerView.
		return LayoutInflater.from(context).inflate(layoutId, parent, false);
	}

}
