/*
 * Text helpers: a null test that also treats empty text and the literal "null" as null, lenient
 * parsing of longs, and opening a web address.
 */
package com.ff.gamesdk.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class StringUtils {

	/**
	 * null、空串或 "null"
	 */
	public static boolean isNull(String text) {
		return text == null || text.length() == 0 || "null".equals(text);
	}

	public static long str2Long(String text, long def) {
		if (text == null) {
			return def;
		}
		try {
			// trim lets " 42 " parse as 42; text that is not a number, or is out of long range,
			// returns def.
			return Long.parseLong(text.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/**
	 * 用系统浏览器打开网址
	 */
	public static void openURL(Context context, String url) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			// NEW_TASK allows starting from a context that is not an activity, such as the
			// application context.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
