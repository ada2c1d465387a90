/*
 * Collects device, app and screen details into a JSON string. The fields are put in order inside
 * one try, so if a later lookup throws, the JSON already holds the earlier fields and is still
 * returned.
 */
package com.ff.gamesdk.util;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.ff.gamesdk.config.Config;

import org.json.JSONObject;

public class PhoneUtils {

	/**
	 * 设备信息 json
	 */
	public static String getPhoneInfo(Context context) {
		JSONObject json = new JSONObject();
		try {
			json.put("model", "" + Build.MODEL);
			json.put("brand", "" + Build.BRAND);
			json.put("manufacturer", "" + Build.MANUFACTURER);
			json.put("os_version", "" + Build.VERSION.RELEASE);
			json.put("sdk_int", Build.VERSION.SDK_INT);
			json.put("device_id", Config.getDeviceId(context));
			json.put("package", context.getPackageName());
			json.put("app_version", ManifestUtil.getApkVersionName(context));
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			// Width and height in pixels joined by "x"; for example 1080 by 1920 gives
			// "1080x1920".
			json.put("screen", dm.widthPixels + "x" + dm.heightPixels);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
