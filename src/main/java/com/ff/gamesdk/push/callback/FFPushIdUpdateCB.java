package com.ff.gamesdk.push.callback;

/**
 * 推送 id 更新回调
 */
public interface FFPushIdUpdateCB {
	void onError(String msg);

	void onHasUpdate(String pushId);

	void onNoUpdate(String pushId);
}
