/*
 * FFActivity calls it only on success, with code 0 and a map holding userid.
 */
package com.ff.gamesdk.callback;

import java.util.Map;

/**
 * 登录回调，resultCode 为 0 表示成功
 */
public interface FFLoginCallback {
	void callback(int resultCode, String resultMsg, Map parameter);
}
