/*
 * Holds SDK-wide constants and the mutable SDK id. init returns the id and reads the first line of
 * the raw resource named by SDK_FILE only when StringUtils.isNull reports the id as unset, so the
 * built-in default normally wins.
 */
package com.ff.gamesdk;

import android.content.Context;

import com.ff.gamesdk.config.Config;
import com.ff.gamesdk.util.StringUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class SDKConfig {
	public static final String SDK_FILE = "sdkid";
	public static  final String SDK_VERSION="1.1.3";
	/**
	 * sdk id默认值
	 */
	public static String SDK_ID = "10162";
	public static  final String FAFA_DOMAIN ="sdkvendor.example";
	public static final String SDK_PAY_MANAGE_URL =
			Config.WEB_DOMAIN + "/web/manage";

	/**
	 * Any error while finding or reading the resource is printed and swallowed, which leaves
	 * SDK_ID unchanged.
	 */
	public static String init(Context cx) {
		if (StringUtils.isNull(SDK_ID)) {
			try {
				int resId = cx.getResources().getIdentifier(SDK_FILE, "raw",
						cx.getPackageName());
				InputStreamReader inputReader = new InputStreamReader(cx
						.getResources().openRawResource(resId));
				BufferedReader bufReader = new BufferedReader(inputReader);
				SDK_ID = bufReader.readLine();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return SDK_ID;
	}
	

}
