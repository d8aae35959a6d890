/*
 * Stand-in for the banner ad SDK's WelcomeProperties: a splash ad request (container, size, shown
 * between a least and a most delay, and a listener told when it fails or closes). The app makes
 * none; MMUSDKImpl reads these when one is attached.
 */
package com.telnenor.mobile.sdk.config;

import android.app.Activity;
import android.view.ViewGroup;

import com.telnenor.listener.MMUSplashListener;

public class WelcomeProperties extends MmuProperties {
	private final ViewGroup welcomeContainer;
	private final MMUSplashListener splashListener;
	private long minDelay;
	private long maxDelay;
	private int width;
	private int height;

	public WelcomeProperties(Activity activity, String slot_id, ViewGroup welcomeContainer,
			MMUSplashListener splashListener) {
		super(activity, slot_id);
		this.welcomeContainer = welcomeContainer;
		this.splashListener = splashListener;
	}

	public long getMinDelay() {
		return minDelay;
	}

	public long getMaxDelay() {
		return maxDelay;
	}

	public void setMaxDelay(long maxDelay) {
		this.maxDelay = maxDelay;
	}

	public ViewGroup getWelcomeContainer() {
		return welcomeContainer;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public MMUSplashListener getMMUSplashListener() {
		return splashListener;
	}
}
