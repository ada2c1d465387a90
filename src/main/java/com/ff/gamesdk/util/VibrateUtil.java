/*
 * Vibrates for the given number of milliseconds when the device has a vibrator, and swallows any
 * failure, such as a missing permission.
 */
package com.ff.gamesdk.util;

import android.content.Context;
import android.os.Vibrator;

public class VibrateUtil {

	public static void Vibrate(Context context, long millis) {
		try {
			Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			if (vibrator != null && vibrator.hasVibrator()) {
				vibrator.vibrate(millis);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
