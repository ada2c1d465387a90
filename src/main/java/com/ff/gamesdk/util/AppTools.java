/*
 * Debounces clicks with a 500 ms window measured from the last accepted click.
 */
package com.ff.gamesdk.util;

import android.os.SystemClock;

public class AppTools {
	private static final long DOUBLE_CLICK_TIME = 500;
	private static long lastClickTime = -1;

	/**
	 * 距上次有效点击不到 500 毫秒时返回 true
	 */
	public static synchronized boolean isDoubleClick() {
		long now = SystemClock.elapsedRealtime();
		if (lastClickTime >= 0 && now - lastClickTime < DOUBLE_CLICK_TIME) {
			return true;
		}
		// Only accepted clicks move the mark, so taps at t, t+300 and t+600 ms return false, true,
		// false.
		lastClickTime = now;
		return false;
	}
}
