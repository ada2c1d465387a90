/*
 * Process-wide static settings shared by the SDK. They cover domains built from
 * SDKConfig.FAFA_DOMAIN, a random key made once when the class loads, and the token that
 * FFPostRequest sends as a header. They also hold paths under an ffgamesdk folder on external
 * storage, plus the app id and device id, which are cached in memory and filled lazily from the
 * value saved through SPUtil or from IMEIUtil.
 */
package com.ff.gamesdk.config;

import android.content.Context;
import android.os.Environment;

import com.ff.gamesdk.SDKConfig;
import com.ff.gamesdk.util.IMEIUtil;
import com.ff.gamesdk.util.RandomUtil;
import com.ff.gamesdk.util.SPUtil;
import com.ff.gamesdk.util.StringUtils;

import java.io.File;

/**
 * SDK 运行时配置
 */
public class Config {
	/** 接口地址，运行和测试时可改为本机 */
	public static String WEB_DOMAIN = "http://" + SDKConfig.FAFA_DOMAIN;
	/** 平台网页地址 */
	public static String FAFA_DOMAIN = "http://www." + SDKConfig.FAFA_DOMAIN;
	/** 图片上传地址 */
	public static String IMG_DOMAIN = "http://img." + SDKConfig.FAFA_DOMAIN;
	/** 本次会话的随机密钥 */
	public static String RANDOM_KEY = RandomUtil.getRandomKey();
	/**
	 * Sent as the token header on every FFPostRequest; null is sent as an empty value.
	 */
	public static String TOKEN = "";
	/** 握手时服务器的时间戳 */
	public static long TIME_STAMP = 0L;
	public static String DEVICE_ID = "";
	public static String APP_ID = "";
	public static boolean showDebugLog = false;

	/** 共享存储上的 SDK 目录，同一设备上的游戏共用 */
	private static final File SDK_DIR = new File(Environment.getExternalStorageDirectory(), "ffgamesdk");
	public static File FILE_SHARE_ACCOUNT = new File(SDK_DIR, "share_account");
	public static File FILE_PUSH_TOPICS = new File(SDK_DIR, "push_topics");
	public static File FILE_PUSH_ID = new File(SDK_DIR, "push_id");
	/** 推送计数等内容的目录 */
	public static File FILE_PUSH_CONTENT = new File(SDK_DIR, "push");
	/** 下载目录 */
	public static File FILE_DOWN = new File(SDK_DIR, "down");

	private static final String KEY_APP_ID = "KEY_APP_ID";

	/**
	 * 设置 appid，同时保存以便其他进程读取
	 */
	public static void setAPPID(Context context, String appid) {
		APP_ID = appid == null ? "" : appid;
		if (context != null) {
			// Without a context only memory changes, so getAPPID(Context) in another process finds
			// nothing saved.
			SPUtil.setSP(context, KEY_APP_ID, APP_ID);
		}
	}

	public static String getAPPID() {
		return APP_ID;
	}

	/**
	 * 内存中没有时从保存的值读取（如推送服务的新进程）
	 */
	public static String getAPPID(Context context) {
		// The saved value is read only while memory is empty; if the saved value is empty too, the
		// next call reads it again.
		if (StringUtils.isNull(APP_ID) && context != null) {
			APP_ID = SPUtil.getSP(context, KEY_APP_ID, "");
		}
		return APP_ID;
	}

	public static String getDeviceId(Context context) {
		// Filled on first use; an empty result from IMEIUtil leaves DEVICE_ID empty, so the next
		// call asks again.
		if (StringUtils.isNull(DEVICE_ID) && context != null) {
			DEVICE_ID = IMEIUtil.getDeviceIdAndroidId(context);
		}
		return DEVICE_ID;
	}
}
