/*
 * Stand-in for the IPayNow billing plugin, not the real SDK: it takes no money and answers
 * unpaid (respCode "02", cancelled) through the activity's onActivityResult unless a test sets
 * another answer with setNextRespCode ("00" paid, "01" failed, "03" unknown).
 */
package com.ipaynow.plugin.api;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

/**
 * Answers each pay call on the main thread by dismissing any dialog given to setPayLoading, then
 * calling the activity's onActivityResult with respCode, respMsg and errorCode extras, taking no
 * payment.
 */
public class IpaynowPlugin {
	private static ProgressDialog mLoading;
	private static String nextRespCode;

	public static void setPayLoading(ProgressDialog loading) {
		mLoading = loading;
	}

	/**
	 * 仅测试调用:下一次pay的respCode(只用一次,之后回到取消)
	 */
	public static synchronized void setNextRespCode(String respCode) {
		nextRespCode = respCode;
	}

	public static void pay(final Activity activity, String orderInfo) {
		String code;
		synchronized (IpaynowPlugin.class) {
			code = nextRespCode == null ? "02" : nextRespCode;
			nextRespCode = null;
		}
		final Intent data = new Intent();
		data.putExtra("respCode", code);
		data.putExtra("respMsg", respMsg(code));
		data.putExtra("errorCode", "00".equals(code) || "02".equals(code) ? "" : code);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mLoading != null) {
					if (mLoading.isShowing()) {
						mLoading.dismiss();
					}
					mLoading = null;
				}
				try {
					Method m = Activity.class.getDeclaredMethod("onActivityResult",
							int.class, int.class, Intent.class);
					m.setAccessible(true);
					m.invoke(activity, 0, Activity.RESULT_OK, data);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private static String respMsg(String code) {
		if ("00".equals(code)) {
			return "支付成功";
		}
		if ("02".equals(code)) {
			return "用户取消";
		}
		if ("01".equals(code)) {
			return "支付失败";
		}
		return "支付结果未知";
	}
}
