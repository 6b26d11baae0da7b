/*
 * Wraps a single String named html so it can travel in a Parcel. A null value survives the round
 * trip, because writeString and readString both accept null.
 */
package com.dorritor.global.models.gen;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Every field is written to and read from the parcel in constructor order.
 */
public class GetENewsLetter implements Parcelable {
	private final String html_;

	public GetENewsLetter(
	String html
	) {
		html_ = html;
	}
	public GetENewsLetter(Parcel in) {
		html_ = in.readString();
	}
	/**
	 * This one writeString is matched by the one readString in the Parcel constructor, so the
	 * record takes up exactly one string slot.
	 */
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(html_);
	}
	@Override
	public int describeContents() {
		return 0;
	}
	public static final Creator<GetENewsLetter> CREATOR
	 = new Creator<GetENewsLetter>() {
		public GetENewsLetter createFromParcel(Parcel in) {
			return new GetENewsLetter(in);
		}
		public GetENewsLetter[] newArray(int size) {
			return new GetENewsLetter[size];
		}
	};
	public String getHtml() {
		return html_;
	}
}
