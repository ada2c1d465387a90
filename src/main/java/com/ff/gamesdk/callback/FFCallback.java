/*
 * Generic callback carrying an integer code, a message and a map of values.
 */
package com.ff.gamesdk.callback;

import java.util.Map;

/**
 * 通用回调
 */
public interface FFCallback {
	void callback(int code, String msg, Map map);
}
