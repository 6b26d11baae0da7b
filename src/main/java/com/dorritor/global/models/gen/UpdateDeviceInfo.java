/*
 * Immutable result code and message that cross component boundaries as a Parcel. The int is
 * written before the string, and CREATOR rebuilds the object by reading them back in that order.
 */
package com.dorritor.global.models.gen;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Every field is written to and read from the parcel in constructor order.
 */
public class UpdateDeviceInfo implements Parcelable {
	private final int result_code_;
	private final String result_message_;

	public UpdateDeviceInfo(
	int result_code
	,String result_message
	) {
		result_code_ = result_code;
		result_message_ = result_message;
	}
	/**
	 * Reading the string before the int here would no longer match writeToParcel and would yield
	 * wrong values.
	 */
	public UpdateDeviceInfo(Parcel in) {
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
	public static final Creator<UpdateDeviceInfo> CREATOR
	 = new Creator<UpdateDeviceInfo>() {
		public UpdateDeviceInfo createFromParcel(Parcel in) {
			return new UpdateDeviceInfo(in);
		}
		public UpdateDeviceInfo[] newArray(int size) {
			return new UpdateDeviceInfo[size];
		}
	};
	public int getResultCode() {
		return result_code_;
	}
	public String getResultMessage() {
		return result_message_;
	}
}
