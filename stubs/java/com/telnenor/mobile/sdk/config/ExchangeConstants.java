/*
 * Stand-in for the banner ad SDK's ExchangeConstants: its version and log tag.
 */
package com.telnenor.mobile.sdk.config;

public final class ExchangeConstants {
	public static final String sdk_version = "1.0";

	public static final String LOG_TAG = "MMUSDK";
}
