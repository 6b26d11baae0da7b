/*
 * Holds an int user status, three Strings (user id, display user id and secret) and a long device
 * id. All five go through a Parcel in that order.
 */
package com.dorritor.global.models.gen;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Every field is written to and read from the parcel in constructor order.
 */
public class Login implements Parcelable {
	private final int user_status_;
	private final String user_id_;
	private final String disp_user_id_;
	private final String user_secret_;
	/**
	 * This field is a long, so it is parceled with writeLong and readLong. Switching only one side
	 * to an int call would make the two sides disagree on the value's size.
	 */
	private final long device_id_;

	/**
	 * The three String parameters sit next to each other, so swapping any two of them compiles
	 * without complaint.
	 */
	public Login(
	int user_status
	,String user_id
	,String disp_user_id
	,String user_secret
	,long device_id
	) {
		user_status_ = user_status;
		user_id_ = user_id;
		disp_user_id_ = disp_user_id;
		user_secret_ = user_secret;
		device_id_ = device_id;
	}
	/**
	 * The read sequence is int, three Strings, then long, the same as writeToParcel. A change on
	 * one side must be made on the other at the same position.
	 */
	public Login(Parcel in) {
		user_status_ = in.readInt();
		user_id_ = in.readString();
		disp_user_id_ = in.readString();
		user_secret_ = in.readString();
		device_id_ = in.readLong();
	}
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(user_status_);
		out.writeString(user_id_);
		out.writeString(disp_user_id_);
		out.writeString(user_secret_);
		out.writeLong(device_id_);
	}
	@Override
	public int describeContents() {
		return 0;
	}
	/**
	 * Android looks up this CREATOR field to rebuild a Login from a Parcel.
	 */
	public static final Creator<Login> CREATOR
	 = new Creator<Login>() {
		public Login createFromParcel(Parcel in) {
			return new Login(in);
		}
		public Login[] newArray(int size) {
			return new Login[size];
		}
	};
	public int getUserStatus() {
		return user_status_;
	}
	public String getUserId() {
		return user_id_;
	}
	public String getDispUserId() {
		return disp_user_id_;
	}
	public String getUserSecret() {
		return user_secret_;
	}
	public long getDeviceId() {
		return device_id_;
	}
}
