/*
 * Turns a string into its MD5 digest as hex text, used as fixed-length cache file names.
 */
package com.LibUtil.LibMD5;

import java.security.MessageDigest;

public class MD5 {
	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/**
	 * MD5 of the UTF-8 bytes of str as 32 upper-case hex digits; null if it cannot be computed.
	 */
	public static String getStringMD5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			char[] out = new char[digest.length * 2];
			for (int i = 0; i < digest.length; i++) {
				// The mask drops the sign extension: byte 0xA3 is -93, -93 >> 4 is -6, and -6 &
				// 0x0f is 10, so the character is 'A'.
				out[i * 2] = HEX[(digest[i] >> 4) & 0x0f];
				out[i * 2 + 1] = HEX[digest[i] & 0x0f];
			}
			return new String(out);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
