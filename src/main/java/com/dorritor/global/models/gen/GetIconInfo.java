package com.dorritor.global.models.gen;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The parcel holds every field except icon_data, which comes back null in a copy made from a Parcel.
 */
public class GetIconInfo implements Parcelable {
	private final IconItem[] icon_data_;

	public GetIconInfo(
	IconItem[] icon_data
	) {
		icon_data_ = icon_data;
	}
	public GetIconInfo(Parcel in) {
		icon_data_ = null;
	}
	public void writeToParcel(Parcel out, int flags) {
	}
	@Override
	public int describeContents() {
		return 0;
	}
	public static final Creator<GetIconInfo> CREATOR
	 = new Creator<GetIconInfo>() {
		public GetIconInfo createFromParcel(Parcel in) {
			return new GetIconInfo(in);
		}
		public GetIconInfo[] newArray(int size) {
			return new GetIconInfo[size];
		}
	};
	public IconItem[] getIconData() {
		return icon_data_;
	}
}
