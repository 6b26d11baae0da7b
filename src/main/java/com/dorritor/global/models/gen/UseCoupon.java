/*
 * Immutable result carrying a code, a message and used_time_. It is parcelled as an int, a string
 * and a long, and rebuilt through CREATOR by reading them back in that order.
 */
package com.dorritor.global.models.gen;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Every field is written to and read from the parcel in constructor order.
 */
public class UseCoupon implements Parcelable {
	private final int result_code_;
	private final String result_message_;
	/**
	 * used_time_ travels as a long and is written last, after the message.
	 */
	private final long used_time_;

	public UseCoupon(
	int result_code
	,String result_message
	,long used_time
	) {
		result_code_ = result_code;
		result_message_ = result_message;
		used_time_ = used_time;
	}
	/**
	 * Reads int, string, long to mirror writeToParcel; any change in order here misaligns every
	 * later value.
	 */
	public UseCoupon(Parcel in) {
		result_code_ = in.readInt();
		result_message_ = in.readString();
		used_time_ = in.readLong();
	}
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(result_code_);
		out.writeString(result_message_);
		out.writeLong(used_time_);
	}
	@Override
	public int describeContents() {
		return 0;
	}
	public static final Creator<UseCoupon> CREATOR
	 = new Creator<UseCoupon>() {
		public UseCoupon createFromParcel(Parcel in) {
			return new UseCoupon(in);
		}
		public UseCoupon[] newArray(int size) {
			return new UseCoupon[size];
		}
	};
	public int getResultCode() {
		return result_code_;
	}
	public String getResultMessage() {
		return result_message_;
	}
	public long getUsedTime() {
		return used_time_;
	}
}
