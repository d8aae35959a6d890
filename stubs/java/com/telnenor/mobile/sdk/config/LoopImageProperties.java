/*
 * Stand-in for the banner ad SDK's LoopImageProperties (a rotating-image request). The app makes none; MMUSDKImpl only
 * tells it apart from the others and reads what it reads when one is attached.
 */
package com.telnenor.mobile.sdk.config;

import android.app.Activity;

public abstract class LoopImageProperties extends MmuProperties {
	protected LoopImageProperties(Activity activity, String slot_id) {
		super(activity, slot_id);
	}

	public abstract Object getLoopImageController();

	public abstract Object getConfig();
}
