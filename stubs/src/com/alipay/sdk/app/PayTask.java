/*
 * Stand-in for the Alipay billing SDK's PayTask, not the real SDK: it takes no money and
 * answers unpaid (resultStatus 6001, cancelled) unless a test sets another answer with
 * setNextResult; an empty status set there answers nothing at all. An empty order answers
 * resultStatus 4000 (order error).
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static String nextStatus;
	private static String nextMemo;

	private final Activity mActivity;

	public PayTask(Activity activity) {
		mActivity = activity;
	}

	/**
	 * 仅测试调用:下一次pay的答复(只用一次,之后回到取消)
	 */
	public static synchronized void setNextResult(String resultStatus, String memo) {
		nextStatus = resultStatus;
		nextMemo = memo;
	}

	public String pay(String orderInfo) {
		String status;
		String memo;
		if (orderInfo == null || orderInfo.trim().length() == 0) {
			status = "4000";
			memo = "订单信息错误";
		} else {
			synchronized (PayTask.class) {
				status = nextStatus;
				memo = nextMemo;
				nextStatus = null;
				nextMemo = null;
			}
			if ("".equals(status)) {
				return "";
			}
			if (status == null) {
				status = "6001";
				memo = "用户中途取消";
			}
		}
		return "resultStatus={" + status + "};memo={" + (memo == null ? "" : memo) + "};result={}";
	}
}
