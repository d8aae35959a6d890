/*
 * Resolves the external storage root and measures folders by walking them recursively.
 */
package com.bellevex.tool;

import android.os.Environment;

import java.io.File;

public class StorageUtil {

	/**
	 * The external storage root, e.g. /sdcard; the app's own files live under its "smile" folder.
	 */
	public static String getStoragePath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/**
	 * Total size of the files under folder, in megabytes (1024 * 1024 bytes). A missing folder
	 * counts as 0.
	 */
	public static double getFolderSize(File folder) {
		return getBytes(folder) / (1024.0 * 1024.0);
	}

	private static long getBytes(File file) {
		// A plain file gives its length and a missing path gives 0; e.g. files of 1 MB and 512 KB
		// give 1572864 bytes, which getFolderSize reports as 1.5.
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		// listFiles is null when the folder can't be read, so such a folder counts as empty.
		if (children != null) {
			for (File child : children) {
				size += getBytes(child);
			}
		}
		return size;
	}

}
