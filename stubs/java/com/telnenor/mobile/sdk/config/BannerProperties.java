/*
 * Stand-in for the banner ad SDK's BannerProperties: a banner request (activity, slot id,
 * container) with its options, listener and controller.
 */
package com.telnenor.mobile.sdk.config;

import android.app.Activity;
import android.view.ViewGroup;

import com.telnenor.listener.MMUListener;

public class BannerProperties extends MmuProperties {
	private final BannerController<ViewGroup> controller;
	private boolean stretch;
	private boolean manualRefresh;
	private MMUListener listener;

	public BannerProperties(Activity activity, String slot_id, ViewGroup container) {
		super(activity, slot_id);
		this.controller = new BannerController<ViewGroup>();
	}

	public void setStretch(boolean stretch) {
		this.stretch = stretch;
	}

	public boolean isStretch() {
		return stretch;
	}

	public void setManualRefresh(boolean manualRefresh) {
		this.manualRefresh = manualRefresh;
	}

	public void setMMUListener(MMUListener listener) {
		this.listener = listener;
	}

	public BannerController<?> getController() {
		return controller;
	}
}
