/*
 * Wraps one String named session_id so it can be passed in a Parcel. Nothing checks it, so null or
 * empty values are stored as given.
 */
package com.dorritor.global.models.gen;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Every field is written to and read from the parcel in constructor order.
 */
public class GetSessionId implements Parcelable {
	private final String session_id_;

	public GetSessionId(
	String session_id
	) {
		session_id_ = session_id;
	}
	/**
	 * readString returns null when null was written, so a null session_id comes back as null.
	 */
	public GetSessionId(Parcel in) {
		session_id_ = in.readString();
	}
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(session_id_);
	}
	@Override
	public int describeContents() {
		return 0;
	}
	/**
	 * Android uses this CREATOR to rebuild the object after the Parcel crosses a process or
	 * component boundary.
	 */
	public static final Creator<GetSessionId> CREATOR
	 = new Creator<GetSessionId>() {
		public GetSessionId createFromParcel(Parcel in) {
			return new GetSessionId(in);
		}
		public GetSessionId[] newArray(int size) {
			return new GetSessionId[size];
		}
	};
	public String getSessionId() {
		return session_id_;
	}
}
