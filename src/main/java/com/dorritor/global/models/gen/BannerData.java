/*
 * Immutable data for one banner. A Parcel carries no field names, so the Parcel constructor must
 * read the ints and the string in exactly the order writeToParcel writes them.
 */
package com.dorritor.global.models.gen;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The parcel holds every field except link_data, which comes back null in a copy made from a Parcel.
 */
public class BannerData implements Parcelable {
	private final int banner_id_;
	private final int sort_order_;
	private final String img_path_;
	private final LinkData[] link_data_;

	public BannerData(
	int banner_id
	,int sort_order
	,String img_path
	,LinkData[] link_data
	) {
		banner_id_ = banner_id;
		sort_order_ = sort_order;
		img_path_ = img_path;
		link_data_ = link_data;
	}
	public BannerData(Parcel in) {
		banner_id_ = in.readInt();
		sort_order_ = in.readInt();
		img_path_ = in.readString();
		link_data_ = null;
	}
	/**
	 * A new field must be added at the same position here and in the Parcel constructor; a
	 * mismatch shifts every later read.
	 */
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(banner_id_);
		out.writeInt(sort_order_);
		out.writeString(img_path_);
	}
	@Override
	public int describeContents() {
		// 0 declares that the parcel holds no file descriptors.
		return 0;
	}
	public static final Creator<BannerData> CREATOR
	 = new Creator<BannerData>() {
		public BannerData createFromParcel(Parcel in) {
			return new BannerData(in);
		}
		public BannerData[] newArray(int size) {
			return new BannerData[size];
		}
	};
	public int getBannerId() {
		return banner_id_;
	}
	public int getSortOrder() {
		return sort_order_;
	}
	public String getImgPath() {
		return img_path_;
	}
	public LinkData[] getLinkData() {
		return link_data_;
	}
}
