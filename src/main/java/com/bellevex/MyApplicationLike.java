/*
 * Keeps the running Application in a static field and carries the two category arrays, which stay
 * null until a screen assigns them.
 */
package com.bellevex;

import android.app.Application;

import com.bellevex.model.LanmuItem;

/**
 * The application object. It also keeps the text and picture category lists for the life of the
 * process, so a screen that finds them set skips downloading lanmu.json again.
 */
public class MyApplicationLike extends Application {

	private static MyApplicationLike instance;

	public LanmuItem[] textlanmu;
	public LanmuItem[] piclanmu;

	public static MyApplicationLike getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set here, so getInstance returns null until the framework has created the application.
		instance = this;
	}

}
