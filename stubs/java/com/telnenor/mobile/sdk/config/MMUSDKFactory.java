/*
 * Stand-in for the banner ad SDK's MMUSDKFactory: hands out the one shared MMUSDKImpl (the
 * project's own class), so every screen's init/attach runs through it.
 */
package com.telnenor.mobile.sdk.config;

import com.telnenor.mobile.sdk.MMUSDK;
import com.telnenor.mobile.sdk.config.system.MMUSDKImpl;

public final class MMUSDKFactory {
	private static MMUSDK sdk;

	public static synchronized MMUSDK getMMUSDK() {
		if (sdk == null) {
			sdk = new MMUSDKImpl();
		}
		return sdk;
	}
}
