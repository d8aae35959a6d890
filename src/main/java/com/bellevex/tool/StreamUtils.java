/*
 * Decodes a byte stream into a String and closes the stream whatever happens during the read.
 */
package com.bellevex.tool;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class StreamUtils {

	/**
	 * Reads the whole stream as UTF-8 text and closes it. On a read error the text read so far is
	 * returned.
	 */
	public static String readString(InputStream in) {
		StringBuilder text = new StringBuilder();
		Reader reader = null;
		try {
			reader = new InputStreamReader(in, "UTF-8");
			char[] buffer = new char[4096];
			int count;
			while ((count = reader.read(buffer)) != -1) {
				text.append(buffer, 0, count);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				// Closing the reader also closes in; if the reader was never made, in is closed
				// directly so it is not left open.
				if (reader != null) {
					reader.close();
				} else {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return text.toString();
	}

}
