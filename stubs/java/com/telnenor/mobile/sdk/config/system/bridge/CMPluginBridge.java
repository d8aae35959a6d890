/*
 * Stand-in for the banner ad SDK's CMPluginBridge: the calls into the loaded common plugin, and
 * the plugin service methods it found by reflection. No plugin is ever loaded here, so the
 * methods are null (PluginServiceWrapper logs the failed call) and the calls do nothing.
 */
package com.telnenor.mobile.sdk.config.system.bridge;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.telnenor.config.custom.MMUCustomTaoBaoLogin;
import com.telnenor.mobile.sdk.config.MmuProperties;

import java.lang.reflect.Method;

public final class CMPluginBridge {
	public static Method onStartCommandMethod;
	public static Method onBindMethod;
	public static Method onCreateMethod;
	public static Method attachServiceMethod;
	public static Method onDestroyMethod;

	public static String[] getSupportedModules() {
		return new String[0];
	}

	public static void initTae(Context context, MMUCustomTaoBaoLogin customLogin) {
	}

	public static boolean handleAccountServiceResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public static void recordStat(MmuProperties properties) {
	}

	public static boolean shouldOverrideUrlLoading(Context context, WebView view, String url) {
		return false;
	}
}
