/*
 * Stand-in for the banner ad SDK's MMUSDK: the SDK interface the project's MMUSDKImpl implements
 * and the screens hold.
 */
package com.telnenor.mobile.sdk;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.telnenor.config.custom.MMUCustomTaoBaoLogin;
import com.telnenor.mobile.sdk.config.MmuController;
import com.telnenor.mobile.sdk.config.MmuProperties;

public interface MMUSDK {
	/** Where the plugin load stands: not tried yet, loaded, or failed. */
	enum PLUGIN_LOAD_STATUS {
		INITIAL, COMPLETED, INCOMPLETED
	}

	boolean accountServiceHandleResult(int requestCode, int resultCode, Intent data);

	<T extends MmuProperties> void attach(T properties);

	void init(Application application);

	void initAsync(Application application);

	void setInitAsyncListener(MmuController.InitAsyncComplete listener);

	void setCustomTaoBaoLogin(MMUCustomTaoBaoLogin customLogin);

	PLUGIN_LOAD_STATUS getStatus();

	boolean shouldOverrideUrlLoading(Context activity, WebView view, String url);

	<T extends MmuProperties> Fragment findFragment(T properties);
}
