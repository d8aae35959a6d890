/*
 * Stand-in for the banner ad SDK's PluginLoader: starts a named plugin with its parameters. No
 * plugin can be had, so none starts and load returns false.
 */
package com.telnenor.mobile.sdk.config.system;

import android.content.Context;

import java.util.Map;

final class PluginLoader {
	boolean load(Context context, String pluginName, Map<String, Object> parameter) {
		return false;
	}
}
