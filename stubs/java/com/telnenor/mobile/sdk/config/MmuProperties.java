/*
 * Stand-in for the banner ad SDK's MmuProperties: what every kind of ad request carries (the
 * activity, the slot id, the layout type and the accounting mode).
 */
package com.telnenor.mobile.sdk.config;

import android.app.Activity;

public abstract class MmuProperties {
	/** How the ad is accounted for. */
	public enum ACCT {
		VIEW
	}

	private final Activity activity;
	private final String slot_id;
	private int layoutType;
	private ACCT acct;

	public MmuProperties(Activity activity, String slot_id) {
		this.activity = activity;
		this.slot_id = slot_id;
	}

	public Activity getActivity() {
		return activity;
	}

	public String getSlot_id() {
		return slot_id;
	}

	public int getLayoutType() {
		return layoutType;
	}

	public void setAcct(ACCT acct) {
		this.acct = acct;
	}
}
