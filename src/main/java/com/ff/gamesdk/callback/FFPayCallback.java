/*
 * Two outcome methods, each given a Context and code, message and data strings.
 */
package com.ff.gamesdk.callback;

import android.content.Context;

/**
 * 支付回调
 */
public interface FFPayCallback {
	void onPaySuccess(Context c, String code, String msg, String data);

	void onPayFailed(Context c, String code, String msg, String data);
}
