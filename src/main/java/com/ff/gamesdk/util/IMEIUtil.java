/*
 * Produces a device id from ANDROID_ID, falling back to a random id kept in SharedPreferences, and
 * derives push client ids from it.
 */
package com.ff.gamesdk.util;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

public class IMEIUtil {
	private static final String KEY_DEVICE_ID = "KEY_FF_DEVICE_ID";

	/**
	 * 设备 id：ANDROID_ID，没有时生成一个并保存
	 */
	public static String getDeviceIdAndroidId(Context context) {
		String id = null;
		try {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (StringUtils.isNull(id)) {
			id = SPUtil.getSP(context, KEY_DEVICE_ID, "");
			if (StringUtils.isNull(id)) {
				// A random UUID without its dashes is 32 hex digits; it is saved so later calls
				// return the same id.
				id = UUID.randomUUID().toString().replace("-", "");
				SPUtil.setSP(context, KEY_DEVICE_ID, id);
			}
		}
		return id;
	}

	/**
	 * 推送 clientId：字母数字，23 位，按设备、包名和时间生成
	 */
	public static String creatPushClientId(Context context) {
		String seed = getDeviceIdAndroidId(context) + context.getPackageName() + System.currentTimeMillis();
		// "ff" plus the first 21 hex digits of the MD5 gives 23 characters; the time in the seed
		// makes each call return a different id.
		return "ff" + MD5Util.md5(seed).substring(0, 21);
	}
}
