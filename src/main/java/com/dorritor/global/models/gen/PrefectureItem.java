/*
 * Holds two Strings named pcode and name and sends them through a Parcel in that order.
 */
package com.dorritor.global.models.gen;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Every field is written to and read from the parcel in constructor order.
 */
public class PrefectureItem implements Parcelable {
	private final String pcode_;
	private final String name_;

	/**
	 * Both parameters are Strings, so swapping them at a call site compiles and stores the name as
	 * the pcode. Null values are accepted.
	 */
	public PrefectureItem(
	String pcode
	,String name
	) {
		pcode_ = pcode;
		name_ = name;
	}
	/**
	 * Both reads are readString, so reordering them would silently exchange the two values instead
	 * of failing.
	 */
	public PrefectureItem(Parcel in) {
		pcode_ = in.readString();
		name_ = in.readString();
	}
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(pcode_);
		out.writeString(name_);
	}
	@Override
	public int describeContents() {
		return 0;
	}
	public static final Creator<PrefectureItem> CREATOR
	 = new Creator<PrefectureItem>() {
		public PrefectureItem createFromParcel(Parcel in) {
			return new PrefectureItem(in);
		}
		public PrefectureItem[] newArray(int size) {
			return new PrefectureItem[size];
		}
	};
	public String getPcode() {
		return pcode_;
	}
	public String getName() {
		return name_;
	}
}
