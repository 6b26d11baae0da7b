/*
 * The single model that AsyncChirashiApiClient.parse asks build to create from the result object.
 * It holds two strings and two ChirashiItem values, normal and large. Only the strings travel
 * through a Parcel.
 */
package com.dorritor.global.models.gen;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The parcel holds every field except normal_info, large_info, which come back null in a copy made from a Parcel.
 */
public class GetChirashiForSpApp implements Parcelable {
	private final String scene7_domain_;
	private final String scene7_path_;
	/**
	 * The constructor accepts any reference, so either item may be null even in an object built
	 * from live data.
	 */
	private final ChirashiItem normal_info_;
	private final ChirashiItem large_info_;

	public GetChirashiForSpApp(
	String scene7_domain
	,String scene7_path
	,ChirashiItem normal_info
	,ChirashiItem large_info
	) {
		scene7_domain_ = scene7_domain;
		scene7_path_ = scene7_path;
		normal_info_ = normal_info;
		large_info_ = large_info;
	}
	/**
	 * A copy read from a Parcel always has both items null. Code holding such a copy must check
	 * getNormalInfo and getLargeInfo before using them.
	 */
	public GetChirashiForSpApp(Parcel in) {
		scene7_domain_ = in.readString();
		scene7_path_ = in.readString();
		normal_info_ = null;
		large_info_ = null;
	}
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(scene7_domain_);
		out.writeString(scene7_path_);
	}
	@Override
	public int describeContents() {
		return 0;
	}
	public static final Creator<GetChirashiForSpApp> CREATOR
	 = new Creator<GetChirashiForSpApp>() {
		public GetChirashiForSpApp createFromParcel(Parcel in) {
			return new GetChirashiForSpApp(in);
		}
		public GetChirashiForSpApp[] newArray(int size) {
			return new GetChirashiForSpApp[size];
		}
	};
	public String getScene7Domain() {
		return scene7_domain_;
	}
	public String getScene7Path() {
		return scene7_path_;
	}
	public ChirashiItem getNormalInfo() {
		return normal_info_;
	}
	public ChirashiItem getLargeInfo() {
		return large_info_;
	}
}
