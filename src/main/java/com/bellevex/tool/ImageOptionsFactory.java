/*
 * Builds the display options that AppInit sets as the image loader's default.
 */
package com.bellevex.tool;

import android.graphics.Bitmap;

import com.bellevex.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class ImageOptionsFactory {

	/**
	 * Options for the grid thumbnails: kept in memory and on disc, RGB_565 (2 bytes a pixel), and
	 * main_pic_0 in place of a picture that fails to load or has no URL.
	 */
	public static DisplayImageOptions getDefaultOptions() {
		// Builds a new options object on each call; RGB_565 takes half the memory of the 4-byte
		// ARGB_8888 but keeps no transparency.
		return new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.main_pic_0)
				.showImageForEmptyUri(R.drawable.main_pic_0)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

}
