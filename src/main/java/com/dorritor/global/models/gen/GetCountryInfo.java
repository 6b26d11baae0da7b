package com.dorritor.global.models.gen;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The parcel holds every field except country_data, which comes back null in a copy made from a Parcel.
 */
public class GetCountryInfo implements Parcelable {
	private final CountryItem[] country_data_;

	public GetCountryInfo(
	CountryItem[] country_data
	) {
		country_data_ = country_data;
	}
	public GetCountryInfo(Parcel in) {
		country_data_ = null;
	}
	public void writeToParcel(Parcel out, int flags) {
	}
	@Override
	public int describeContents() {
		return 0;
	}
	public static final Creator<GetCountryInfo> CREATOR
	 = new Creator<GetCountryInfo>() {
		public GetCountryInfo createFromParcel(Parcel in) {
			return new GetCountryInfo(in);
		}
		public GetCountryInfo[] newArray(int size) {
			return new GetCountryInfo[size];
		}
	};
	public CountryItem[] getCountryData() {
		return country_data_;
	}
}
