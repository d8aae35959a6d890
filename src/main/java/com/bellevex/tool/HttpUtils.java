/*
 * A GET that never throws: every failure, a status other than 200 included, returns "", so callers
 * can't tell an empty body from an error.
 */
package com.bellevex.tool;

import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HttpUtils {

	/**
	 * GETs url and returns the body as UTF-8 text, or "" when the request fails or the answer is
	 * not 200. params is not used (every caller passes null).
	 */
	public static String get(String url, Map<String, String> params) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Checking the status first keeps an error page from being read as content.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			return StreamUtils.readString(conn.getInputStream());
		} catch (Exception e) {
			Log.e("HttpUtils", "get " + url + " failed: " + e);
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

}
