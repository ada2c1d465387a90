/*
 * Reports uncaught exceptions to the error endpoint and then passes them on. getInstance creates
 * one handler, which records the default handler installed at that moment. uncaughtException
 * builds a form body from app, device and SDK fields plus the stack trace, and posts it
 * synchronously on the crashing thread. It then hands the exception to the earlier handler, or
 * prints it to standard error when there is none.
 */
package com.ff.gamesdk.util;

import android.os.Build;

import com.ff.gamesdk.SDKConfig;
import com.ff.gamesdk.config.Config;
import com.ff.gamesdk.network.FFPostRequest;
import com.ff.gamesdk.network.RequestConstant;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 未捕获异常：上报堆栈后交给原来的处理器
 */
public class FFExceptionHandler implements Thread.UncaughtExceptionHandler {
	private static FFExceptionHandler instance;
	/** 创建时已有的默认处理器 */
	private final Thread.UncaughtExceptionHandler previous;

	private FFExceptionHandler() {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// If the recorded handler were an instance of this class, handing on would run this
		// reporting code again, so such a handler is stored as null instead.
		previous = current instanceof FFExceptionHandler ? null : current;
	}

	public static synchronized FFExceptionHandler getInstance() {
		if (instance == null) {
			instance = new FFExceptionHandler();
		}
		return instance;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			ex.printStackTrace(pw);
			pw.flush();
			String content = "gid=" + EncoderUtil.encode(Config.getAPPID())
					+ "&device=" + EncoderUtil.encode(Config.DEVICE_ID)
					+ "&channel=" + EncoderUtil.encode(ManifestUtil.getMarketCode())
					+ "&sdkver=" + EncoderUtil.encode(SDKConfig.SDK_VERSION)
					+ "&model=" + EncoderUtil.encode(Build.MODEL)
					+ "&os=" + EncoderUtil.encode(Build.VERSION.RELEASE)
					+ "&sdkint=" + Build.VERSION.SDK_INT
					+ "&thread=" + EncoderUtil.encode(thread == null ? "" : thread.getName())
					+ "&error=" + EncoderUtil.encode(sw.toString());
			// 在当前线程同步发送，确保交出前已上报
			new FFPostRequest(RequestConstant.getErrorUrl(), content).run();
		} catch (Throwable t) {
			t.printStackTrace();
		}
		// Handing on runs even when reporting failed, because the catch above takes every
		// Throwable.
		if (previous != null) {
			previous.uncaughtException(thread, ex);
		} else {
			System.err.print("Exception in thread \"" + (thread == null ? "" : thread.getName()) + "\" ");
			ex.printStackTrace();
		}
	}
}
