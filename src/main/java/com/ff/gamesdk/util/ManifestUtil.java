/*
 * Reads the channel code and version name from the app's package information.
 * getMarketCode(Context) caches the channel in a static field, and the no-argument overload
 * returns that field. Until the first successful read, the field is an empty string.
 */
package com.ff.gamesdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class ManifestUtil {
	private static final String META_CHANNEL = "FF_CHANNEL";
	/** 最近读到的渠道号 */
	private static String marketCode = "";

	/**
	 * 渠道号：application 的 meta-data FF_CHANNEL（数字或文本）
	 */
	public static String getMarketCode(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (info.metaData != null) {
				Object value = info.metaData.get(META_CHANNEL);
				if (value != null) {
					// String.valueOf covers meta-data that was parsed as a number, so 1001 becomes
					// "1001"; when the key is absent, the previous value stays.
					marketCode = String.valueOf(value);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return marketCode;
	}

	/**
	 * 上次 getMarketCode(Context) 读到的渠道号
	 */
	public static String getMarketCode() {
		return marketCode;
	}

	public static String getApkVersionName(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			// A package without a versionName gives "" rather than null.
			return name == null ? "" : name;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
