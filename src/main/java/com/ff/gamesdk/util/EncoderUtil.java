/*
 * Form-encodes text as UTF-8 for request bodies and turns null into an empty string; for example
 * "p&w=1+" becomes "p%26w%3D1%2B".
 */
package com.ff.gamesdk.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class EncoderUtil {

	/**
	 * URL 编码（UTF-8），null 返回 ""
	 */
	public static String encode(String text) {
		if (text == null) {
			return "";
		}
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}
}
