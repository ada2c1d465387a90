/*
 * Plain holder for one account's six string values, with getters and setters that store whatever
 * they are given.
 */
package com.ff.gamesdk.model;

/**
 * 账号信息
 */
public class FFAccountModel {
	/**
	 * Every field starts as an empty string, so an unfilled model returns "" rather than null
	 * until a setter stores null.
	 */
	private String userid = "";
	private String account = "";
	private String autokey = "";
	private String digital = "";
	private String phone = "";
	private String user_game_id = "";

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getAutokey() {
		return autokey;
	}

	public void setAutokey(String autokey) {
		this.autokey = autokey;
	}

	public String getDigital() {
		return digital;
	}

	public void setDigital(String digital) {
		this.digital = digital;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getUser_game_id() {
		return user_game_id;
	}

	public void setUser_game_id(String user_game_id) {
		this.user_game_id = user_game_id;
	}
}
