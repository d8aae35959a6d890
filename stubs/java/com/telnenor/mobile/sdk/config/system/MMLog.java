/*
 * Stand-in for the banner ad SDK's MMLog: its logger, writing to android.util.Log under the SDK's
 * tag.
 */
package com.telnenor.mobile.sdk.config.system;

import android.util.Log;

import com.telnenor.mobile.sdk.config.ExchangeConstants;

public final class MMLog {
	/** Prefix of the messages that trace an ad request. */
	public static final String PROCESS_TAG = "[process] ";

	public static void i(String msg) {
		Log.i(ExchangeConstants.LOG_TAG, msg);
	}

	public static void w(String msg) {
		Log.w(ExchangeConstants.LOG_TAG, msg);
	}

	public static void e(String msg) {
		Log.e(ExchangeConstants.LOG_TAG, msg);
	}
}
