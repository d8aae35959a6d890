/*
 * Stand-in for the banner ad SDK's HandleViewProperties: a floating-view ad request. The app
 * makes none.
 */
package com.telnenor.mobile.sdk.config;

import android.app.Activity;

public class HandleViewProperties extends MmuProperties {
	public HandleViewProperties(Activity activity, String slot_id) {
		super(activity, slot_id);
	}
}
