/*
 * Stand-in for the banner ad SDK's InsertProperties: an interstitial request. The app makes none;
 * MMUSDKImpl reads these options when one is attached.
 */
package com.telnenor.mobile.sdk.config;

import android.app.Activity;

public class InsertProperties extends MmuProperties {
	private boolean videoInsert;
	private boolean manualRefresh;
	private boolean showMask;
	private boolean canThrough;
	private Object controller;

	public InsertProperties(Activity activity, String slot_id) {
		super(activity, slot_id);
	}

	public boolean getVideoInsert() {
		return videoInsert;
	}

	public Object getController() {
		return controller;
	}

	public boolean isManualRefresh() {
		return manualRefresh;
	}

	public boolean isShowMask() {
		return showMask;
	}

	public boolean isCanThrough() {
		return canThrough;
	}
}
