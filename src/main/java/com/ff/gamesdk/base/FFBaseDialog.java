/*
 * Base dialog for SDK screens. It keeps an inflater built from the host activity and can size its
 * window to FFSDK.layoutW by layoutH, centred. sendMessage calls from any thread are routed to
 * onHandleMessage on the main thread; subclasses override it, and by default it only logs the
 * code.
 */
package com.ff.gamesdk.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;

import com.ff.gamesdk.FFSDK;
import com.ff.gamesdk.util.LogDebugger;

public class FFBaseDialog extends Dialog {
	protected LayoutInflater factory;

	// 主线程Handler,消息统一交给onHandleMessage
	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			onHandleMessage(msg);
		}
	};

	public FFBaseDialog(Activity act, int theme) {
		super(act, theme);
		factory = LayoutInflater.from(act);
	}

	/**
	 * 按FFSDK.layoutW/layoutH设置窗口大小,居中
	 */
	protected void initWH(Context context) {
		// When both sizes are still 200, FFSDK.initLayoutWH runs before they are read.
		if (FFSDK.layoutW == 200 && FFSDK.layoutH == 200) {
			FFSDK.initLayoutWH(context);
		}
		Window window = getWindow();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		layoutParams.width = FFSDK.layoutW;
		layoutParams.height = FFSDK.layoutH;
		layoutParams.gravity = Gravity.CENTER;
		window.setAttributes(layoutParams);
	}

	protected void onHandleMessage(Message msg) {
		LogDebugger.info(getClass().getSimpleName(), "onHandleMessage " + msg.what);
	}

	public void sendMessage(int what) {
		// obtainMessage takes a pooled Message rather than allocating a new one.
		mHandler.sendMessage(mHandler.obtainMessage(what));
	}

	public void sendMessage(int what, Object obj) {
		mHandler.sendMessage(mHandler.obtainMessage(what, obj));
	}
}
