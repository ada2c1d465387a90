/*
 * Sends the install activation statistic as a blocking POST on the calling thread.
 */
package com.ff.gamesdk;

import android.content.Context;

import com.ff.gamesdk.network.FFPostRequest;
import com.ff.gamesdk.network.RequestConstant;
import com.ff.gamesdk.util.SPUtil;

import java.util.Map;

public class RequestUtil {

	/**
	 * 安装激活统计，在当前线程同步请求；成功（code 为 0）时记下已激活
	 */
	public static void appInstallStat(final Context context, String param) {
		new FFPostRequest(RequestConstant.getActivatedUrl(), param) {
			@Override
			protected void onSuccess(Map result) {
				// onFailure is not overridden, so a failed request records nothing and the flag
				// stays unset.
				if ("0".equals(result.get("code"))) {
					SPUtil.setSP(context, "KEY_ACTIVATED", true);
				}
			}
		}.run();
	}
}
