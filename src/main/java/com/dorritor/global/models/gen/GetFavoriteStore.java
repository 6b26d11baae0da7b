/*
 * Carries an array of Strings and sends it through a Parcel as one length-prefixed string array.
 */
package com.dorritor.global.models.gen;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Every field is written to and read from the parcel in constructor order.
 */
public class GetFavoriteStore implements Parcelable {
	private final String[] store_no_datas_;

	public GetFavoriteStore(
	String[] store_no_datas
	) {
		// The caller's array is stored by reference, and getStoreNoDatas returns that same array.
		// A change made through either reference shows up in this object.
		store_no_datas_ = store_no_datas;
	}
	public GetFavoriteStore(Parcel in) {
		// createStringArray builds a fresh array on the reading side, and gives null when a null
		// array was written.
		store_no_datas_ = in.createStringArray();
	}
	public void writeToParcel(Parcel out, int flags) {
		out.writeStringArray(store_no_datas_);
	}
	@Override
	public int describeContents() {
		return 0;
	}
	public static final Creator<GetFavoriteStore> CREATOR
	 = new Creator<GetFavoriteStore>() {
		public GetFavoriteStore createFromParcel(Parcel in) {
			return new GetFavoriteStore(in);
		}
		public GetFavoriteStore[] newArray(int size) {
			return new GetFavoriteStore[size];
		}
	};
	public String[] getStoreNoDatas() {
		return store_no_datas_;
	}
}
