/*
 * Holds a scale and a crop value together with two ImageSize references. Only the two ints travel
 * in the parcel: writeToParcel writes them, and CREATOR's Parcel constructor reads them back.
 */
package com.dorritor.global.models.gen;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The parcel holds every field except front, back, which come back null in a copy made from a Parcel.
 */
public class ZoomData implements Parcelable {
	private final int scale_;
	private final int crop_;
	private final ImageSize front_;
	private final ImageSize back_;

	public ZoomData(
	int scale
	,int crop
	,ImageSize front
	,ImageSize back
	) {
		scale_ = scale;
		crop_ = crop;
		front_ = front;
		back_ = back;
	}
	/**
	 * Any caller of getFront or getBack on an object rebuilt here has to handle null.
	 */
	public ZoomData(Parcel in) {
		scale_ = in.readInt();
		crop_ = in.readInt();
		front_ = null;
		back_ = null;
	}
	/**
	 * Writes scale_ then crop_ as two ints; this is the whole layout the Parcel constructor reads.
	 */
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(scale_);
		out.writeInt(crop_);
	}
	@Override
	public int describeContents() {
		return 0;
	}
	public static final Creator<ZoomData> CREATOR
	 = new Creator<ZoomData>() {
		public ZoomData createFromParcel(Parcel in) {
			return new ZoomData(in);
		}
		public ZoomData[] newArray(int size) {
			return new ZoomData[size];
		}
	};
	public int getScale() {
		return scale_;
	}
	public int getCrop() {
		return crop_;
	}
	public ImageSize getFront() {
		return front_;
	}
	public ImageSize getBack() {
		return back_;
	}
}
