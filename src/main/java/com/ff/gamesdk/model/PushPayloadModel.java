/*
 * Serializable holder for eight push payload strings, all starting empty, with plain accessors and
 * getSaveKey, which joins two of them into a key.
 */
package com.ff.gamesdk.model;

import java.io.Serializable;

/**
 * 推送消息内容
 */
public class PushPayloadModel implements Serializable {
	/**
	 * Kept fixed so that stored instances still deserialize after compatible field changes;
	 * changing it makes previously stored bytes fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	/** 渠道，空为全部 */
	private String c = "";
	/** 包名 */
	private String p = "";
	/** 类型 */
	private String tp = "";
	/** 展示方式 */
	private String pop = "";
	private String msg = "";
	private String tit = "";
	private String url = "";
	/** 消息 id */
	private String tid = "";

	/**
	 * 同一通知合并消息的 key
	 */
	public String getSaveKey() {
		// For example, p "com.a" and tp "2" give "com.a_2"; a null field appears as the text
		// "null".
		return p + "_" + tp;
	}

	public String getC() {
		return c;
	}

	public void setC(String c) {
		this.c = c;
	}

	public String getP() {
		return p;
	}

	public void setP(String p) {
		this.p = p;
	}

	public String getTp() {
		return tp;
	}

	public void setTp(String tp) {
		this.tp = tp;
	}

	public String getPop() {
		return pop;
	}

	public void setPop(String pop) {
		this.pop = pop;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getTit() {
		return tit;
	}

	public void setTit(String tit) {
		this.tit = tit;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}
}
