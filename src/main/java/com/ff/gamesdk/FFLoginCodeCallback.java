/*
 * Chains a code login after an earlier request returns code "0". It builds an
 * area/phone/vcode/deviceid form body with area fixed to +86, encrypts it with Config.RANDOM_KEY
 * and posts it on the request pool. A successful reply with non-empty data is decrypted with the
 * same key and delivered as a fresh map of code, message and plain data. Every other outcome
 * delivers the raw map, and an earlier non-success reply is passed on unchanged.
 */
package com.ff.gamesdk;

import com.ff.gamesdk.callback.FF_RequestCallback;
import com.ff.gamesdk.config.Config;
import com.ff.gamesdk.network.FFPostRequest;
import com.ff.gamesdk.network.FFRequestExecutor;
import com.ff.gamesdk.network.RequestConstant;
import com.ff.gamesdk.util.DESUtil;
import com.ff.gamesdk.util.EncoderUtil;
import com.ff.gamesdk.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

class FFLoginCodeCallback implements FF_RequestCallback {
	private final String phone;
	private final String vcode;
	private final String imei;
	private final FF_RequestCallback callback;

	FFLoginCodeCallback(String phone, String vcode, String imei, FF_RequestCallback callback) {
		this.phone = phone;
		this.vcode = vcode;
		this.imei = imei;
		this.callback = callback;
	}

	@Override
	public void callback(Map map) {
		if(map != null && map.get("code") !=null && "0".equals(map.get("code"))){
			String content = "area=" + FFSDK.getFullUri(EncoderUtil.encode("+86"), null) +"&phone=" + FFSDK.getFullUri(EncoderUtil.encode(this.phone), null) + "&vcode=" + FFSDK.getFullUri(EncoderUtil.encode(this.vcode), null)+ "&deviceid=" + FFSDK.getFullUri(EncoderUtil.encode(this.imei), null);
			String contentEn = null;
			try {
				contentEn = DESUtil.des3encrypt(content, Config.RANDOM_KEY);
			} catch (Exception e) {
				e.printStackTrace();
				contentEn = "";
			}
			FFRequestExecutor.doAsync(new FFPostRequest(RequestConstant.getLoginCodeUrl(),
					contentEn) {
				@Override
				protected void onSuccess(Map ff_dataMap) {
					if (ff_dataMap != null && ff_dataMap.get("code") != null && "0".equals(ff_dataMap.get("code"))) {
						String dataStr = (String) ff_dataMap.get("data");
						if (!StringUtils.isNull(dataStr)) {
							try {
								dataStr = DESUtil.des3decrypt(dataStr, Config.RANDOM_KEY);
								Map map = new HashMap();
								map.put("code", ff_dataMap.get("code"));
								map.put("message", ff_dataMap.get("message"));
								map.put("data", dataStr);
								callback.callback(map);
								// Returning here keeps the raw map below from being delivered a
								// second time.
								return;
							} catch (Exception e) {
							}
						}
					}
					// Reached when code is not "0", data is empty or decryption throws, so data
					// reaches the caller exactly as received.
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
