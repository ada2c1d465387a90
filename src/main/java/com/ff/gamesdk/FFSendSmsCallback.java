/*
 * Chains an SMS code request after an earlier request returns code "0". The phone, with area fixed
 * to +86, is URL-encoded, passed through FFSDK.getFullUri, encrypted with Config.RANDOM_KEY and
 * posted on the request pool, and whatever that request yields reaches the wrapped callback. A
 * non-success earlier reply is forwarded untouched.
 */
package com.ff.gamesdk;

import com.ff.gamesdk.callback.FF_RequestCallback;
import com.ff.gamesdk.config.Config;
import com.ff.gamesdk.network.FFPostRequest;
import com.ff.gamesdk.network.FFRequestExecutor;
import com.ff.gamesdk.network.RequestConstant;
import com.ff.gamesdk.util.DESUtil;
import com.ff.gamesdk.util.EncoderUtil;

import java.util.Map;

class FFSendSmsCallback implements FF_RequestCallback {
	private final String phone;
	private final FF_RequestCallback callback;

	FFSendSmsCallback(String phone, FF_RequestCallback callback) {
		this.phone = phone;
		this.callback = callback;
	}

	@Override
	public void callback(Map map) {
		if(map != null && map.get("code") !=null && "0".equals(map.get("code"))){
			String content = "phone=" + FFSDK.getFullUri(EncoderUtil.encode(this.phone), null)+ "&area=" + FFSDK.getFullUri(EncoderUtil.encode("+86"), null);
			String contentEn = null;
			try {
				contentEn = DESUtil.des3encrypt(content, Config.RANDOM_KEY);
			} catch (Exception e) {
				e.printStackTrace();
				contentEn = "";
			}
			// This runs on a pool thread, so the wrapped callback is called off the UI thread.
			FFRequestExecutor.doAsync(new FFPostRequest(RequestConstant.getSendSmsUrl(),
					contentEn) {
				@Override
				protected void onSuccess(Map ff_dataMap) {
					callback.callback(ff_dataMap);
				}
				@Override
				protected void onFailure(Map ff_dataMap) {
					callback.callback(ff_dataMap);
				}
			});
		}else{
			this.callback.callback(map);
		}
	}
}
