/*
 * Stand-in for the banner ad SDK's splash listener: what MMUSDKImpl calls on
 * WelcomeProperties.getMMUSplashListener() when a splash request fails.
 */
package com.telnenor.listener;

public interface MMUSplashListener {
	void onWelcomeError(String message);

	void onWelcomeClose();
}
