/*
 * Holds a news id (int), an image path (String) and a date (long), and parcels them in that order.
 */
package com.dorritor.global.models.gen;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Every field is written to and read from the parcel in constructor order.
 */
public class News implements Parcelable {
	private final int news_id_;
	private final String img_path_;
	private final long date_;

	public News(
	int news_id
	,String img_path
	,long date
	) {
		news_id_ = news_id;
		img_path_ = img_path;
		date_ = date;
	}
	/**
	 * readLong takes the date after the String, so the long keeps its full 64-bit range and is not
	 * truncated.
	 */
	public News(Parcel in) {
		news_id_ = in.readInt();
		img_path_ = in.readString();
		date_ = in.readLong();
	}
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(news_id_);
		out.writeString(img_path_);
		out.writeLong(date_);
	}
	@Override
	public int describeContents() {
		return 0;
	}
	/**
	 * createFromParcel passes the Parcel straight to the constructor; newArray returns a typed
	 * array of nulls.
	 */
	public static final Creator<News> CREATOR
	 = new Creator<News>() {
		public News createFromParcel(Parcel in) {
			return new News(in);
		}
		public News[] newArray(int size) {
			return new News[size];
		}
	};
	public int getNewsId() {
		return news_id_;
	}
	public String getImgPath() {
		return img_path_;
	}
	public long getDate() {
		return date_;
	}
}
