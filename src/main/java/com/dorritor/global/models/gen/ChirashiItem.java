/*
 * Holds one chirashi entry: an id, a notice text, three long timestamps and two URL arrays. It can
 * be rebuilt from a Parcel through CREATOR, and the Parcel constructor reads back the same
 * sequence that writeToParcel writes: long, string, three longs, two string arrays.
 */
package com.dorritor.global.models.gen;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The parcel holds every field except zoom_data, which comes back null in a copy made from a Parcel.
 */
public class ChirashiItem implements Parcelable {
	private final long chirashi_id_;
	private final String notice_;
	private final long start_datetime_;
	private final long end_datetime_;
	private final long updatetime_;
	/**
	 * The arrays passed in are stored as given and returned as given by the getters. A change a
	 * caller makes to one of them shows in this object.
	 */
	private final String[] urls_;
	private final String[] xml_urls_;
	private final ZoomData[] zoom_data_;

	public ChirashiItem(
	long chirashi_id
	,String notice
	,long start_datetime
	,long end_datetime
	,long updatetime
	,String[] urls
	,String[] xml_urls
	,ZoomData[] zoom_data
	) {
		chirashi_id_ = chirashi_id;
		notice_ = notice;
		start_datetime_ = start_datetime;
		end_datetime_ = end_datetime;
		updatetime_ = updatetime;
		urls_ = urls;
		xml_urls_ = xml_urls;
		zoom_data_ = zoom_data;
	}
	public ChirashiItem(Parcel in) {
		chirashi_id_ = in.readLong();
		notice_ = in.readString();
		// The three timestamps follow notice_ in the parcel. Reading them before the string would
		// misplace every later value.
		start_datetime_ = in.readLong();
		end_datetime_ = in.readLong();
		updatetime_ = in.readLong();
		// createStringArray reads the length that writeStringArray wrote first, so a null array
		// comes back null and an empty array comes back empty.
		urls_ = in.createStringArray();
		xml_urls_ = in.createStringArray();
		zoom_data_ = null;
	}
	public void writeToParcel(Parcel out, int flags) {
		out.writeLong(chirashi_id_);
		out.writeString(notice_);
		out.writeLong(start_datetime_);
		out.writeLong(end_datetime_);
		out.writeLong(updatetime_);
		out.writeStringArray(urls_);
		out.writeStringArray(xml_urls_);
	}
	@Override
	public int describeContents() {
		return 0;
	}
	public static final Creator<ChirashiItem> CREATOR
	 = new Creator<ChirashiItem>() {
		public ChirashiItem createFromParcel(Parcel in) {
			return new ChirashiItem(in);
		}
		public ChirashiItem[] newArray(int size) {
			return new ChirashiItem[size];
		}
	};
	public long getChirashiId() {
		return chirashi_id_;
	}
	public String getNotice() {
		return notice_;
	}
	public long getStartDatetime() {
		return start_datetime_;
	}
	public long getEndDatetime() {
		return end_datetime_;
	}
	public long getUpdatetime() {
		return updatetime_;
	}
	public String[] getUrls() {
		return urls_;
	}
	public String[] getXmlUrls() {
		return xml_urls_;
	}
	public ZoomData[] getZoomData() {
		return zoom_data_;
	}
}
