/*
 * Pairs a store number, kept as a string, with the id of the last news item for that store, and
 * makes the pair Parcelable.
 */
package com.dorritor.global.models.gen;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Every field is written to and read from the parcel in constructor order.
 */
public class FavoriteStoreNewsItem implements Parcelable {
	private final String store_no_;
	private final int last_news_id_;

	public FavoriteStoreNewsItem(
	String store_no
	,int last_news_id
	) {
		store_no_ = store_no;
		last_news_id_ = last_news_id;
	}
	public FavoriteStoreNewsItem(Parcel in) {
		store_no_ = in.readString();
		// The int follows the string, as in writeToParcel. Reading it first would take the
		// string's bytes as the id.
		last_news_id_ = in.readInt();
	}
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(store_no_);
		out.writeInt(last_news_id_);
	}
	@Override
	public int describeContents() {
		return 0;
	}
	public static final Creator<FavoriteStoreNewsItem> CREATOR
	 = new Creator<FavoriteStoreNewsItem>() {
		public FavoriteStoreNewsItem createFromParcel(Parcel in) {
			return new FavoriteStoreNewsItem(in);
		}
		public FavoriteStoreNewsItem[] newArray(int size) {
			return new FavoriteStoreNewsItem[size];
		}
	};
	public String getStoreNo() {
		return store_no_;
	}
	public int getLastNewsId() {
		return last_news_id_;
	}
}
