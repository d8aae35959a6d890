/*
 * Prepares the folders and the process-wide image loader; both steps check first, so calling init
 * again after it has run changes nothing.
 */
package com.bellevex.tool;

import com.bellevex.MyApplicationLike;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

/**
 * Runs once the storage permissions are granted: makes the smile and smile/cache folders and
 * initialises the shared ImageLoader, which the picture grids use without initialising it.
 */
public class AppInit {

	public static void init() {
		// mkdirs makes the smile folder too.
		File cacheDir = new File(StorageUtil.getStoragePath() + "/smile/cache");
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}

		// ImageLoader is one per process; a second init would only log a warning.
		if (!ImageLoader.getInstance().isInited()) {
			// The disc cache writes into smile/cache under MD5-derived file names with no size
			// limit, and every display call that passes no options of its own uses the grid
			// defaults from ImageOptionsFactory.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(MyApplicationLike.getInstance())
					.diskCache(new UnlimitedDiskCache(cacheDir, null, new Md5FileNameGenerator()))
					.defaultDisplayImageOptions(ImageOptionsFactory.getDefaultOptions())
					.build();
			ImageLoader.getInstance().init(config);
		}
	}

}
