/*
 * Plain holder for two strings and a needDel flag that starts false; the accessors do no checks.
 */
package com.ff.gamesdk.model;

/**
 * 推送主题：t 主题，p 所属包名
 */
public class PushTopicModel {
	private String t = "";
	private String p = "";
	private boolean needDel = false;

	public String getT() {
		return t;
	}

	public void setT(String t) {
		this.t = t;
	}

	public String getP() {
		return p;
	}

	public void setP(String p) {
		this.p = p;
	}

	public boolean isNeedDel() {
		return needDel;
	}

	public void setNeedDel(boolean needDel) {
		this.needDel = needDel;
	}
}
