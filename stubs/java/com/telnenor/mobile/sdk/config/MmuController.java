/*
 * Stand-in for the banner ad SDK's MmuController: holds the listener told when initAsync ends.
 */
package com.telnenor.mobile.sdk.config;

public interface MmuController {
	interface InitAsyncComplete {
		void onComplete(boolean success);
	}
}
