/*
 * Immutable pair of a country code and its name, built directly from values or rebuilt from a
 * Parcel through CREATOR.
 */
package com.dorritor.global.models.gen;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Every field is written to and read from the parcel in constructor order.
 */
public class CountryItem implements Parcelable {
	private final String country_code_;
	private final String name_;

	public CountryItem(
	String country_code
	,String name
	) {
		country_code_ = country_code;
		name_ = name;
	}
	/**
	 * readString returns null for a string written as null, so a field comes back null after a
	 * round trip only if it was null before.
	 */
	public CountryItem(Parcel in) {
		country_code_ = in.readString();
		name_ = in.readString();
	}
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(country_code_);
		out.writeString(name_);
	}
	@Override
	public int describeContents() {
		return 0;
	}
	public static final Creator<CountryItem> CREATOR
	 = new Creator<CountryItem>() {
		public CountryItem createFromParcel(Parcel in) {
			return new CountryItem(in);
		}
		public CountryItem[] newArray(int size) {
			return new CountryItem[size];
		}
	};
	public String getCountryCode() {
		return country_code_;
	}
	public String getName() {
		return name_;
	}
}
