/*
 * Stand-in for the banner ad SDK's MMUFeedProperties: a feed ad request. The app makes none.
 */
package com.telnenor.mobile.sdk.config;

import android.app.Activity;

public class MMUFeedProperties extends MmuProperties {
	public MMUFeedProperties(Activity activity, String slot_id) {
		super(activity, slot_id);
	}
}
