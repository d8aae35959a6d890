/*
 * Stand-in for the banner ad SDK's HandleViewProperties (a floating-view request). The app makes none; MMUSDKImpl only
 * tells it apart from the others and reads what it reads when one is attached.
 */
package com.telnenor.mobile.sdk.config;

import android.app.Activity;

public abstract class HandleViewProperties extends MmuProperties {
	protected HandleViewProperties(Activity activity, String slot_id) {
		super(activity, slot_id);
	}
}
