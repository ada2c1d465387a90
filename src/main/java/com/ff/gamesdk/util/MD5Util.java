/*
 * Hashes the UTF-8 bytes of text to a 32-character lowercase hex MD5; null is hashed as "", and a
 * failure returns "".
 */
package com.ff.gamesdk.util;

import java.security.MessageDigest;

public class MD5Util {

	/**
	 * 小写十六进制的 MD5
	 */
	public static String md5(String text) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest((text == null ? "" : text).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(digest.length * 2);
			for (byte b : digest) {
				// High nibble then low nibble, so each byte gives exactly two digits and leading
				// zeros are kept.
				sb.append(Character.forDigit((b >> 4) & 0xf, 16));
				sb.append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
