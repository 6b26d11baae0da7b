package com.dorritor.global.models.gen;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The parcel holds every field except store_data, which comes back null in a copy made from a Parcel.
 */
public class GetFavoriteStoreNews implements Parcelable {
	private final FavoriteStoreNewsItem[] store_data_;

	public GetFavoriteStoreNews(
	FavoriteStoreNewsItem[] store_data
	) {
		store_data_ = store_data;
	}
	public GetFavoriteStoreNews(Parcel in) {
		store_data_ = null;
	}
	public void writeToParcel(Parcel out, int flags) {
	}
	@Override
	public int describeContents() {
		return 0;
	}
	public static final Creator<GetFavoriteStoreNews> CREATOR
	 = new Creator<GetFavoriteStoreNews>() {
		public GetFavoriteStoreNews createFromParcel(Parcel in) {
			return new GetFavoriteStoreNews(in);
		}
		public GetFavoriteStoreNews[] newArray(int size) {
			return new GetFavoriteStoreNews[size];
		}
	};
	public FavoriteStoreNewsItem[] getStoreData() {
		return store_data_;
	}
}
