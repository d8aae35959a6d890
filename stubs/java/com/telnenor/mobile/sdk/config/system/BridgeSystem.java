/*
 * Stand-in for the banner ad SDK's BridgeSystem: binds the SDK to a loaded plugin group's classes.
 * No plugin is loaded, so nothing can be bound and defineAndVerify answers false.
 */
package com.telnenor.mobile.sdk.config.system;

import com.telnenor.mobile.sdk.hack.HackException;

final class BridgeSystem {
	enum GroupType {
		COMMON, TAE
	}

	static boolean defineAndVerify(GroupType type) throws HackException {
		return false;
	}
}
