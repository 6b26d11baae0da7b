/*
 * Immutable triple of type, link URL and title that is copied whole through an Android Parcel.
 * Unlike ARMarkerInfoItem, which holds arrays of it, every field here is written and read back, so
 * a round trip returns the same values.
 */
package com.dorritor.global.models.gen;

import android.os.Parcel;
import android.os.Parcelable;

public class ARMarkerInfoItemSchema implements Parcelable {
	private final int type_;
	private final String link_url_;
	private final String title_;

	public ARMarkerInfoItemSchema(
	int type
	,String link_url
	,String title
	) {
		type_ = type;
		link_url_ = link_url;
		title_ = title;
	}
	/**
	 * Reads the int first and then the two strings, mirroring writeToParcel; the two sequences
	 * must stay in step.
	 */
	public ARMarkerInfoItemSchema(Parcel in) {
		type_ = in.readInt();
		link_url_ = in.readString();
		title_ = in.readString();
	}
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(type_);
		out.writeString(link_url_);
		out.writeString(title_);
	}
	@Override
	public int describeContents() {
		return 0;
	}
	public static final Creator<ARMarkerInfoItemSchema> CREATOR
	 = new Creator<ARMarkerInfoItemSchema>() {
		public ARMarkerInfoItemSchema createFromParcel(Parcel in) {
			return new ARMarkerInfoItemSchema(in);
		}
		public ARMarkerInfoItemSchema[] newArray(int size) {
			return new ARMarkerInfoItemSchema[size];
		}
	};
	public int getType() {
		return type_;
	}
	public String getLinkUrl() {
		return link_url_;
	}
	public String getTitle() {
		return title_;
	}
}
