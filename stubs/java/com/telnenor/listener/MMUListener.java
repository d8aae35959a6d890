/*
 * Stand-in for the banner ad SDK's MMUListener: the banner callbacks the screens implement.
 * Without an ad plugin none of them is ever called.
 */
package com.telnenor.listener;

import android.view.ViewGroup;

public interface MMUListener {
	void onRequestAd();

	void onReceiveAd(ViewGroup container);

	void onFailedReceiveAd();

	void onClickAd();

	void onInitFinish();

	boolean onCloseAd();
}
