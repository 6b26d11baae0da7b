package com.dorritor.global.models.gen;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The parcel holds every field except banner_data, which comes back null in a copy made from a Parcel.
 */
public class GetBannerInfo implements Parcelable {
	private final BannerData[] banner_data_;

	public GetBannerInfo(
	BannerData[] banner_data
	) {
		banner_data_ = banner_data;
	}
	public GetBannerInfo(Parcel in) {
		banner_data_ = null;
	}
	public void writeToParcel(Parcel out, int flags) {
	}
	@Override
	public int describeContents() {
		return 0;
	}
	public static final Creator<GetBannerInfo> CREATOR
	 = new Creator<GetBannerInfo>() {
		public GetBannerInfo createFromParcel(Parcel in) {
			return new GetBannerInfo(in);
		}
		public GetBannerInfo[] newArray(int size) {
			return new GetBannerInfo[size];
		}
	};
	public BannerData[] getBannerData() {
		return banner_data_;
	}
}
