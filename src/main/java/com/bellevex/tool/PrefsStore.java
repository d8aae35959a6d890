/*
 * Wraps one private SharedPreferences file; getInstance builds a fresh wrapper on each call, but
 * every wrapper reads and writes the same file.
 */
package com.bellevex.tool;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's small key-value store: the last loaded pages with their source types, and the
 * folder-setup flag. Everything is kept in one SharedPreferences file.
 */
public class PrefsStore {

	private static final String PREFS_NAME = "smile_store";

	private SharedPreferences prefs;

	private PrefsStore(Context context) {
		// Going through the application context keeps the wrapper from holding on to an activity
		// passed in.
		prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static PrefsStore getInstance(Context context) {
		return new PrefsStore(context);
	}

	public void put(String key, String value) {
		// commit writes the file before returning, unlike apply.
		prefs.edit().putString(key, value).commit();
	}

	/**
	 * Returns null when nothing is stored under key.
	 */
	public String get(String key) {
		return prefs.getString(key, null);
	}

	public void putInt(String key, int value) {
		prefs.edit().putInt(key, value).commit();
	}

	public int getInt(String key, int def) {
		return prefs.getInt(key, def);
	}

}
