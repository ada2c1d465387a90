/*
 * Sends debug text to logcat or standard output only while Config.showDebugLog is set; the "" +
 * prefixes pass a null tag or message to Log.i as "null".
 */
package com.ff.gamesdk.util;

import android.util.Log;

import com.ff.gamesdk.config.Config;

/**
 * 调试日志，仅在 Config.showDebugLog 时输出
 */
public class LogDebugger {

	public static void info(String tag, String msg) {
		if (Config.showDebugLog) {
			Log.i("" + tag, "" + msg);
		}
	}

	public static void println(String msg) {
		if (Config.showDebugLog) {
			System.out.println(msg);
		}
	}

	public static void print(String msg) {
		if (Config.showDebugLog) {
			System.out.print(msg);
		}
	}
}
