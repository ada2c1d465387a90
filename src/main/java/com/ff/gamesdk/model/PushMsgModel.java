/*
 * Makes a message object Parcelable. writeToParcel writes its seven string fields in one fixed
 * order, and CREATOR reads them back in that same order into a new instance.
 */
package com.ff.gamesdk.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 聊天推送消息
 */
public class PushMsgModel implements Parcelable {
	private String ext = "";
	private String toid = "";
	private String pname = "";
	private String fname = "";
	private String c = "";
	private String fromid = "";
	private String time = "";

	/**
	 * Android finds this through the public static field named CREATOR; renaming or removing it
	 * breaks unparcelling.
	 */
	public static final Parcelable.Creator<PushMsgModel> CREATOR = new Parcelable.Creator<PushMsgModel>() {
		@Override
		public PushMsgModel createFromParcel(Parcel in) {
			PushMsgModel model = new PushMsgModel();
			// Must mirror writeToParcel: ext, toid, pname, fname, c, fromid, time. Because every
			// field is a string, a mismatch swaps values without any error.
			model.ext = in.readString();
			model.toid = in.readString();
			model.pname = in.readString();
			model.fname = in.readString();
			model.c = in.readString();
			model.fromid = in.readString();
			model.time = in.readString();
			return model;
		}

		@Override
		public PushMsgModel[] newArray(int size) {
			return new PushMsgModel[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeString accepts null and readString gives null back, so a null stored through a
		// setter survives the trip.
		dest.writeString(ext);
		dest.writeString(toid);
		dest.writeString(pname);
		dest.writeString(fname);
		dest.writeString(c);
		dest.writeString(fromid);
		dest.writeString(time);
	}

	public String getExt() {
		return ext;
	}

	public void setExt(String ext) {
		this.ext = ext;
	}

	public String getToid() {
		return toid;
	}

	public void setToid(String toid) {
		this.toid = toid;
	}

	public String getPname() {
		return pname;
	}

	public void setPname(String pname) {
		this.pname = pname;
	}

	public String getFname() {
		return fname;
	}

	public void setFname(String fname) {
		this.fname = fname;
	}

	public String getC() {
		return c;
	}

	public void setC(String c) {
		this.c = c;
	}

	public String getFromid() {
		return fromid;
	}

	public void setFromid(String fromid) {
		this.fromid = fromid;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
