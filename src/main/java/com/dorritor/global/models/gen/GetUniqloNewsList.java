package com.dorritor.global.models.gen;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The parcel holds every field except news, which comes back null in a copy made from a Parcel.
 */
public class GetUniqloNewsList implements Parcelable {
	private final News[] news_;

	public GetUniqloNewsList(
	News[] news
	) {
		news_ = news;
	}
	public GetUniqloNewsList(Parcel in) {
		news_ = null;
	}
	public void writeToParcel(Parcel out, int flags) {
	}
	@Override
	public int describeContents() {
		return 0;
	}
	public static final Creator<GetUniqloNewsList> CREATOR
	 = new Creator<GetUniqloNewsList>() {
		public GetUniqloNewsList createFromParcel(Parcel in) {
			return new GetUniqloNewsList(in);
		}
		public GetUniqloNewsList[] newArray(int size) {
			return new GetUniqloNewsList[size];
		}
	};
	public News[] getNews() {
		return news_;
	}
}
