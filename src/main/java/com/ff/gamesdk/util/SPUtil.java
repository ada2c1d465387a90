/*
 * Stores SDK strings and flags in one private SharedPreferences file, which is fetched from the
 * context on each call; the getters return def when a key is missing.
 */
package com.ff.gamesdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK 的 SharedPreferences 读写
 */
public class SPUtil {
	private static final String SP_NAME = "ff_gamesdk_sp";

	private static SharedPreferences sp(Context context) {
		return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}

	public static String getSP(Context context, String key, String def) {
		return sp(context).getString(key, def);
	}

	public static boolean getSP(Context context, String key, boolean def) {
		return sp(context).getBoolean(key, def);
	}

	public static void setSP(Context context, String key, String value) {
		// commit writes synchronously, so the value is stored before the setter returns.
		sp(context).edit().putString(key, value).commit();
	}

	public static void setSP(Context context, String key, boolean value) {
		sp(context).edit().putBoolean(key, value).commit();
	}
}
