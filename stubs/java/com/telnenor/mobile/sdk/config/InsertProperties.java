/*
 * Stand-in for the banner ad SDK's InsertProperties (an interstitial request). The app makes none; MMUSDKImpl only
 * tells it apart from the others and reads what it reads when one is attached.
 */
package com.telnenor.mobile.sdk.config;

import android.app.Activity;

public abstract class InsertProperties extends MmuProperties {
	protected InsertProperties(Activity activity, String slot_id) {
		super(activity, slot_id);
	}

	public abstract boolean getVideoInsert();

	public abstract Object getController();

	public abstract boolean isManualRefresh();

	public abstract boolean isShowMask();

	public abstract boolean isCanThrough();
}
