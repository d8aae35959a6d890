/*
 * Both checks ask ConnectivityManager for the active network and treat no network as false.
 * getInstance lazily makes one shared object, which holds no state.
 */
package com.bellevex.tool;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Reports the state of the active network. Both checks are static; getInstance is kept for the
 * callers that call them on an instance.
 */
public class NetworkUtil {

	private static NetworkUtil instance;

	/**
	 * Private, so instances come only from getInstance.
	 */
	private NetworkUtil() {
	}

	/**
	 * The context is not read; the object carries no state, so every instance behaves the same.
	 */
	public static NetworkUtil getInstance(Context context) {
		if (instance == null) {
			instance = new NetworkUtil();
		}
		return instance;
	}

	/**
	 * True when there is an active network and it is connected.
	 */
	public static boolean isConnected(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected();
	}

	/**
	 * True when there is an active network and it is available.
	 */
	public static boolean isAvailable(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isAvailable();
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return manager.getActiveNetworkInfo();
	}

}
