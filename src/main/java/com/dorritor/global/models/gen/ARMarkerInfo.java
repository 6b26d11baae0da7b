/*
 * Immutable holder for a data URL, a checksum string and two arrays, which is flattened into an
 * Android Parcel and rebuilt through CREATOR. Only the two strings are written, URL first and
 * checksum second. An instance rebuilt from a parcel therefore returns null from getMarkers and
 * getLinkData.
 */
package com.dorritor.global.models.gen;

import android.os.Parcel;
import android.os.Parcelable;

public class ARMarkerInfo implements Parcelable {
	private final String data_url_;
	private final ARMarkerInfoItem[] markers_;
	private final String data_checksum_;
	private final LinkData[] link_data_;

	public ARMarkerInfo(
	String data_url
	,ARMarkerInfoItem[] markers
	,String data_checksum
	,LinkData[] link_data
	) {
		data_url_ = data_url;
		markers_ = markers;
		data_checksum_ = data_checksum;
		link_data_ = link_data;
	}
	/**
	 * Reads must follow the write order in writeToParcel, URL then checksum, because Parcel values
	 * are read back by position and not by name.
	 */
	public ARMarkerInfo(Parcel in) {
		data_url_ = in.readString();
		markers_ = null;
		data_checksum_ = in.readString();
		link_data_ = null;
	}
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(data_url_);
		out.writeString(data_checksum_);
	}
	@Override
	public int describeContents() {
		return 0;
	}
	public static final Creator<ARMarkerInfo> CREATOR
	 = new Creator<ARMarkerInfo>() {
		public ARMarkerInfo createFromParcel(Parcel in) {
			return new ARMarkerInfo(in);
		}
		public ARMarkerInfo[] newArray(int size) {
			return new ARMarkerInfo[size];
		}
	};
	public String getDataUrl() {
		return data_url_;
	}
	public ARMarkerInfoItem[] getMarkers() {
		return markers_;
	}
	public String getDataChecksum() {
		return data_checksum_;
	}
	public LinkData[] getLinkData() {
		return link_data_;
	}
}
