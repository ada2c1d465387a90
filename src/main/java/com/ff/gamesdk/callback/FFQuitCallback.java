/*
 * Holds one method, onQuit, which takes no arguments and returns nothing.
 */
package com.ff.gamesdk.callback;

/**
 * 退出游戏回调
 */
public interface FFQuitCallback {
	void onQuit();
}
