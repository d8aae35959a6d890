/*
 * Stand-in for the banner ad SDK's WelcomeProperties (a splash request). The app makes none; MMUSDKImpl only
 * tells it apart from the others and reads what it reads when one is attached.
 */
package com.telnenor.mobile.sdk.config;

import android.app.Activity;
import android.view.ViewGroup;

import com.telnenor.listener.MMUSplashListener;

public abstract class WelcomeProperties extends MmuProperties {
	protected WelcomeProperties(Activity activity, String slot_id) {
		super(activity, slot_id);
	}

	public abstract long getMinDelay();

	public abstract long getMaxDelay();

	public abstract void setMaxDelay(long maxDelay);

	public abstract ViewGroup getWelcomeContainer();

	public abstract int getWidth();

	public abstract int getHeight();

	public abstract MMUSplashListener getMMUSplashListener();
}
