/*
 * Immutable news entry tied to a store, passed between components as a Parcel. Two strings, an int
 * and a long are written in field order and read back through CREATOR in that order.
 */
package com.dorritor.global.models.gen;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Every field is written to and read from the parcel in constructor order.
 */
public class StoreNews implements Parcelable {
	private final String store_no_;
	private final String store_name_;
	private final int news_id_;
	private final long date_;

	public StoreNews(
	String store_no
	,String store_name
	,int news_id
	,long date
	) {
		store_no_ = store_no;
		store_name_ = store_name;
		news_id_ = news_id;
		date_ = date;
	}
	/**
	 * Must read string, string, int, long to match writeToParcel. Reading date_ as an int, or
	 * swapping the two strings, would yield wrong values without any error.
	 */
	public StoreNews(Parcel in) {
		store_no_ = in.readString();
		store_name_ = in.readString();
		news_id_ = in.readInt();
		date_ = in.readLong();
	}
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(store_no_);
		out.writeString(store_name_);
		out.writeInt(news_id_);
		out.writeLong(date_);
	}
	@Override
	public int describeContents() {
		return 0;
	}
	public static final Creator<StoreNews> CREATOR
	 = new Creator<StoreNews>() {
		public StoreNews createFromParcel(Parcel in) {
			return new StoreNews(in);
		}
		public StoreNews[] newArray(int size) {
			return new StoreNews[size];
		}
	};
	public String getStoreNo() {
		return store_no_;
	}
	public String getStoreName() {
		return store_name_;
	}
	public int getNewsId() {
		return news_id_;
	}
	public long getDate() {
		return date_;
	}
}
