/*
 * Makes 24-character keys from 62 letters and digits with one shared SecureRandom; 24 ASCII
 * characters give 24 UTF-8 bytes, the key length DESedeKeySpec reads.
 */
package com.ff.gamesdk.util;

import java.security.SecureRandom;

public class RandomUtil {
	private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * 24 位随机字母和数字
	 */
	public static String getRandomKey() {
		StringBuilder sb = new StringBuilder(24);
		for (int i = 0; i < 24; i++) {
			sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
		}
		return sb.toString();
	}
}
