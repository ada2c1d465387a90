package com.ff.gamesdk.callback;

import java.util.Map;

/**
 * 网络请求回调，map 含 code、message、data
 */
public interface FF_RequestCallback {
	void callback(Map map);
}
