/*
 * Holds two configuration strings, each starting empty; the accessors store and return them
 * without parsing.
 */
package com.ff.gamesdk.model;

/**
 * SDK 配置
 */
public class SdkConfigModel {
	/** 网页白名单域名，json 数组文本 */
	private String conf0 = "";
	/** 退出弹窗的链接和图片 */
	private String conf6 = "";

	public String getConf0() {
		return conf0;
	}

	public void setConf0(String conf0) {
		this.conf0 = conf0;
	}

	public String getConf6() {
		return conf6;
	}

	public void setConf6(String conf6) {
		this.conf6 = conf6;
	}
}
