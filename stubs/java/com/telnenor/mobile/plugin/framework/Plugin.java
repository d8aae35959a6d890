/*
 * Stand-in for the banner ad SDK's Plugin: one loaded ad plugin. None can be had here, so no
 * Plugin ever exists; MMUSDKImpl only asks one for its resources.
 */
package com.telnenor.mobile.plugin.framework;

import android.content.res.Resources;

public interface Plugin {
	Resources getResource();
}
