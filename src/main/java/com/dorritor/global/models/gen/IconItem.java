/*
 * Immutable icon entry holding a long id, an int type, three default image paths, three image
 * paths, a long end datetime and an array of LinkData. The Parcel constructor and writeToParcel
 * move the nine scalar fields in the same order. link_data_ is not written, so an instance rebuilt
 * from a parcel returns null from getLinkData while its other getters match the source.
 */
package com.dorritor.global.models.gen;

import android.os.Parcel;
import android.os.Parcelable;

public class IconItem implements Parcelable {
	private final long icon_id_;
	private final int icon_type_;
	private final String default_img_path1_;
	private final String default_img_path2_;
	private final String default_img_path3_;
	private final String img_path1_;
	private final String img_path2_;
	private final String img_path3_;
	private final long end_datetime_;
	private final LinkData[] link_data_;

	/**
	 * Stores the LinkData array reference as given, without taking a copy, so the caller and
	 * getLinkData share one array.
	 */
	public IconItem(
	long icon_id
	,int icon_type
	,String default_img_path1
	,String default_img_path2
	,String default_img_path3
	,String img_path1
	,String img_path2
	,String img_path3
	,long end_datetime
	,LinkData[] link_data
	) {
		icon_id_ = icon_id;
		icon_type_ = icon_type;
		default_img_path1_ = default_img_path1;
		default_img_path2_ = default_img_path2;
		default_img_path3_ = default_img_path3;
		img_path1_ = img_path1;
		img_path2_ = img_path2;
		img_path3_ = img_path3;
		end_datetime_ = end_datetime;
		link_data_ = link_data;
	}
	/**
	 * The order is long, int, six strings, long. The first and last values are longs, so each
	 * needs readLong to match writeLong. With readInt, only four of the eight bytes would be
	 * consumed and every later field would be read from the wrong offset.
	 */
	public IconItem(Parcel in) {
		icon_id_ = in.readLong();
		icon_type_ = in.readInt();
		default_img_path1_ = in.readString();
		default_img_path2_ = in.readString();
		default_img_path3_ = in.readString();
		img_path1_ = in.readString();
		img_path2_ = in.readString();
		img_path3_ = in.readString();
		end_datetime_ = in.readLong();
		link_data_ = null;
	}
	public void writeToParcel(Parcel out, int flags) {
		out.writeLong(icon_id_);
		out.writeInt(icon_type_);
		out.writeString(default_img_path1_);
		out.writeString(default_img_path2_);
		out.writeString(default_img_path3_);
		out.writeString(img_path1_);
		out.writeString(img_path2_);
		out.writeString(img_path3_);
		out.writeLong(end_datetime_);
	}
	@Override
	public int describeContents() {
		return 0;
	}
	public static final Creator<IconItem> CREATOR
	 = new Creator<IconItem>() {
		public IconItem createFromParcel(Parcel in) {
			return new IconItem(in);
		}
		public IconItem[] newArray(int size) {
			return new IconItem[size];
		}
	};
	public long getIconId() {
		return icon_id_;
	}
	public int getIconType() {
		return icon_type_;
	}
	public String getDefaultImgPath1() {
		return default_img_path1_;
	}
	public String getDefaultImgPath2() {
		return default_img_path2_;
	}
	public String getDefaultImgPath3() {
		return default_img_path3_;
	}
	public String getImgPath1() {
		return img_path1_;
	}
	public String getImgPath2() {
		return img_path2_;
	}
	public String getImgPath3() {
		return img_path3_;
	}
	public long getEndDatetime() {
		return end_datetime_;
	}
	public LinkData[] getLinkData() {
		return link_data_;
	}
}
