/*
 * Carries a result code and a message as a Parcelable value. The int is written first and the
 * String second, and the fields never change after construction.
 */
package com.dorritor.global.models.gen;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Every field is written to and read from the parcel in constructor order.
 */
public class InsertUserInfo implements Parcelable {
	private final int result_code_;
	private final String result_message_;

	public InsertUserInfo(
	int result_code
	,String result_message
	) {
		result_code_ = result_code;
		result_message_ = result_message;
	}
	/**
	 * Reading in any order other than writeToParcel's would misplace both values. Nothing here can
	 * detect the mismatch.
	 */
	public InsertUserInfo(Parcel in) {
		result_code_ = in.readInt();
		result_message_ = in.readString();
	}
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(result_code_);
		out.writeString(result_message_);
	}
	@Override
	public int describeContents() {
		return 0;
	}
	/**
	 * newArray returns an array of nulls of the requested size; createFromParcel calls the Parcel
	 * constructor.
	 */
	public static final Creator<InsertUserInfo> CREATOR
	 = new Creator<InsertUserInfo>() {
		public InsertUserInfo createFromParcel(Parcel in) {
			return new InsertUserInfo(in);
		}
		public InsertUserInfo[] newArray(int size) {
			return new InsertUserInfo[size];
		}
	};
	public int getResultCode() {
		return result_code_;
	}
	public String getResultMessage() {
		return result_message_;
	}
}
