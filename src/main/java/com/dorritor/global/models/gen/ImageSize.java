/*
 * Keeps an image's width and height as two ints and sends them through a Parcel, width first.
 */
package com.dorritor.global.models.gen;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Every field is written to and read from the parcel in constructor order.
 */
public class ImageSize implements Parcelable {
	private final int img_width_;
	private final int img_height_;

	/**
	 * Both parameters are ints, so swapping the arguments at a call site still compiles and
	 * silently transposes the size. Zero and negative values are stored without any check.
	 */
	public ImageSize(
	int img_width
	,int img_height
	) {
		img_width_ = img_width;
		img_height_ = img_height;
	}
	/**
	 * Both reads are ints, so swapping them would not fail. It would quietly swap width and height
	 * instead.
	 */
	public ImageSize(Parcel in) {
		img_width_ = in.readInt();
		img_height_ = in.readInt();
	}
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(img_width_);
		out.writeInt(img_height_);
	}
	@Override
	public int describeContents() {
		return 0;
	}
	public static final Creator<ImageSize> CREATOR
	 = new Creator<ImageSize>() {
		public ImageSize createFromParcel(Parcel in) {
			return new ImageSize(in);
		}
		public ImageSize[] newArray(int size) {
			return new ImageSize[size];
		}
	};
	public int getImgWidth() {
		return img_width_;
	}
	public int getImgHeight() {
		return img_height_;
	}
}
