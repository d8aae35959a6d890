/*
 * Fetches a whole page: opens the connection, reads the body through StreamUtils, and disconnects
 * in finally even when reading throws. The context argument is not read.
 */
package com.bellevex.tool;

import android.content.Context;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileUtils {

	/**
	 * GETs the page at url and returns its HTML (UTF-8). Throws IOException when the page can't be
	 * read (a 404 included), which every caller reports as a failed load.
	 */
	public static String getHtml(Context context, String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			return StreamUtils.readString(conn.getInputStream());
		} finally {
			conn.disconnect();
		}
	}

}
