/*
 * Immutable user record made of a result code and message, a zip code, an int sex value, and
 * birthday, member-id and country strings, sent through an Android Parcel. Every field is written
 * and read back in declaration order, so a round trip keeps all seven values. Null strings are
 * also carried, since Parcel's writeString and readString handle null.
 */
package com.dorritor.global.models.gen;

import android.os.Parcel;
import android.os.Parcelable;

public class GetUserInfo implements Parcelable {
	private final int result_code_;
	private final String result_message_;
	private final String zip_code_;
	private final int sex_;
	private final String birthday_;
	private final String ec_member_id_;
	private final String country_;

	public GetUserInfo(
	int result_code
	,String result_message
	,String zip_code
	,int sex
	,String birthday
	,String ec_member_id
	,String country
	) {
		result_code_ = result_code;
		result_message_ = result_message;
		zip_code_ = zip_code;
		sex_ = sex;
		birthday_ = birthday;
		ec_member_id_ = ec_member_id;
		country_ = country;
	}
	/**
	 * The sequence is int, two strings, int, three strings. If two reads of the same type were
	 * swapped, values would land in the wrong fields with no error raised.
	 */
	public GetUserInfo(Parcel in) {
		result_code_ = in.readInt();
		result_message_ = in.readString();
		zip_code_ = in.readString();
		sex_ = in.readInt();
		birthday_ = in.readString();
		ec_member_id_ = in.readString();
		country_ = in.readString();
	}
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(result_code_);
		out.writeString(result_message_);
		out.writeString(zip_code_);
		out.writeInt(sex_);
		out.writeString(birthday_);
		out.writeString(ec_member_id_);
		out.writeString(country_);
	}
	@Override
	public int describeContents() {
		return 0;
	}
	public static final Creator<GetUserInfo> CREATOR
	 = new Creator<GetUserInfo>() {
		public GetUserInfo createFromParcel(Parcel in) {
			return new GetUserInfo(in);
		}
		public GetUserInfo[] newArray(int size) {
			return new GetUserInfo[size];
		}
	};
	public int getResultCode() {
		return result_code_;
	}
	public String getResultMessage() {
		return result_message_;
	}
	public String getZipCode() {
		return zip_code_;
	}
	public int getSex() {
		return sex_;
	}
	public String getBirthday() {
		return birthday_;
	}
	public String getEcMemberId() {
		return ec_member_id_;
	}
	public String getCountry() {
		return country_;
	}
}
