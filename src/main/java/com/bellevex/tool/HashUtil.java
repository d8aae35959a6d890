/*
 * Turns a string into its MD5 digest written as hex.
 */
package com.bellevex.tool;

import java.security.MessageDigest;

public class HashUtil {

	/**
	 * Lower-case hex MD5 of the UTF-8 bytes of text (32 characters); names the cached images.
	 */
	public static String md5(String text) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : bytes) {
				// Masking with 0xff turns a negative byte into 0..255 and %02x pads it to two
				// digits, so 0x0a gives "0a" and -1 gives "ff".
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			// MD5 and UTF-8 are always present
			throw new RuntimeException(e);
		}
	}

}
