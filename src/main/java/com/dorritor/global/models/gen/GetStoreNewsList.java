package com.dorritor.global.models.gen;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The parcel holds every field except news, which comes back null in a copy made from a Parcel.
 */
public class GetStoreNewsList implements Parcelable {
	private final StoreNews[] news_;

	public GetStoreNewsList(
	StoreNews[] news
	) {
		news_ = news;
	}
	public GetStoreNewsList(Parcel in) {
		news_ = null;
	}
	public void writeToParcel(Parcel out, int flags) {
	}
	@Override
	public int describeContents() {
		return 0;
	}
	public static final Creator<GetStoreNewsList> CREATOR
	 = new Creator<GetStoreNewsList>() {
		public GetStoreNewsList createFromParcel(Parcel in) {
			return new GetStoreNewsList(in);
		}
		public GetStoreNewsList[] newArray(int size) {
			return new GetStoreNewsList[size];
		}
	};
	public StoreNews[] getNews() {
		return news_;
	}
}
