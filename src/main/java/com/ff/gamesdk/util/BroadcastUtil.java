/*
 * Sends a broadcast at once, or after a delay by posting to a main-looper Handler so that it goes
 * out on the main thread.
 */
package com.ff.gamesdk.util;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class BroadcastUtil {

	public static void sendBroadcast(Context context, Intent intent) {
		context.sendBroadcast(intent);
	}

	/**
	 * 在主线程延时发送广播
	 */
	public static void sendBroadcastDelayed(final Context context, final Intent intent, long delayMillis) {
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				context.sendBroadcast(intent);
			}
		}, delayMillis);
	}
}
