/*
 * Stand-in for the banner ad SDK's PluginManager: loads the ad plugins shipped under assets/<dir>.
 * No ad plugin can be had, so loadPlugins finds none and returns false, and getPlugin finds
 * nothing. MMUSDKImpl then marks its load INCOMPLETED.
 */
package com.telnenor.mobile.plugin.framework;

import android.content.Context;

public final class PluginManager {
	/** Version of the loaded plugins; none are loaded. */
	public static String pluginsVersion = "";

	private static final PluginManager instance = new PluginManager();

	public static PluginManager getInstance() {
		return instance;
	}

	private PluginManager() {
	}

	public boolean loadPlugins(Context context, String sdkVersion, String assetDir) {
		return false;
	}

	public Plugin getPlugin(String name) {
		return null;
	}
}
