/*
 * Reports initialisation as a success flag, a message and the account.
 */
package com.ff.gamesdk.callback;

import com.ff.gamesdk.model.FFAccountModel;

/**
 * 初始化回调
 */
public interface FFInitCallback {
	void callback(boolean success, String msg, FFAccountModel account);
}
