/*
 * Stand-in for the banner ad SDK's StatusReporter: reports how the plugin load ended. Nothing is
 * sent anywhere; the report is logged.
 */
package com.telnenor.mobile.sdk.config.system;

import android.content.Context;

import java.util.Map;

final class StatusReporter {
	static void report(Context context, Map<String, Object> params) {
		MMLog.i("SDK load report: " + params);
	}
}
