/*
 * Stand-in for the banner ad SDK's BannerController: the handle on the banner shown in a
 * container. No banner is ever shown here, so there is nothing to close when the screen goes.
 */
package com.telnenor.mobile.sdk.config;

public class BannerController<T> {
	public void onBackPressed() {
	}
}
