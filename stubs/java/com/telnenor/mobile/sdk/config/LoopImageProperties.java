/*
 * Stand-in for the banner ad SDK's LoopImageProperties: a rotating-image ad request. The app
 * makes none; MMUSDKImpl reads its controller and config when one is attached.
 */
package com.telnenor.mobile.sdk.config;

import android.app.Activity;

public class LoopImageProperties extends MmuProperties {
	private Object loopImageController;
	private Object config;

	public LoopImageProperties(Activity activity, String slot_id) {
		super(activity, slot_id);
	}

	public Object getLoopImageController() {
		return loopImageController;
	}

	public Object getConfig() {
		return config;
	}
}
