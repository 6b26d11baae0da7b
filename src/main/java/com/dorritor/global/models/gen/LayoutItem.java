/*
 * Holds three ints named gadget_id, contents_type and img_type, and sends them through a Parcel in
 * that order. These are the entries that LayoutRow's array holds.
 */
package com.dorritor.global.models.gen;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Every field is written to and read from the parcel in constructor order.
 */
public class LayoutItem implements Parcelable {
	private final int gadget_id_;
	private final int contents_type_;
	private final int img_type_;

	/**
	 * All three parameters are ints, so arguments given in the wrong order compile and are stored
	 * without any check.
	 */
	public LayoutItem(
	int gadget_id
	,int contents_type
	,int img_type
	) {
		gadget_id_ = gadget_id;
		contents_type_ = contents_type;
		img_type_ = img_type;
	}
	/**
	 * Three readInt calls fill the fields in write order. Because the types match, a reordered
	 * read would not fail; it would silently swap values between fields.
	 */
	public LayoutItem(Parcel in) {
		gadget_id_ = in.readInt();
		contents_type_ = in.readInt();
		img_type_ = in.readInt();
	}
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(gadget_id_);
		out.writeInt(contents_type_);
		out.writeInt(img_type_);
	}
	@Override
	public int describeContents() {
		return 0;
	}
	public static final Creator<LayoutItem> CREATOR
	 = new Creator<LayoutItem>() {
		public LayoutItem createFromParcel(Parcel in) {
			return new LayoutItem(in);
		}
		public LayoutItem[] newArray(int size) {
			return new LayoutItem[size];
		}
	};
	public int getGadgetId() {
		return gadget_id_;
	}
	public int getContentsType() {
		return contents_type_;
	}
	public int getImgType() {
		return img_type_;
	}
}
