/*
 * Combines an int row height with an array of LayoutItem entries. Only the int goes into the
 * Parcel.
 */
package com.dorritor.global.models.gen;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The parcel holds every field except contents, which comes back null in a copy made from a Parcel.
 */
public class LayoutRow implements Parcelable {
	private final int row_height_;
	private final LayoutItem[] contents_;

	public LayoutRow(
	int row_height
	,LayoutItem[] contents
	) {
		row_height_ = row_height;
		// The array is stored by reference and getContents returns that same array.
		contents_ = contents;
	}
	public LayoutRow(Parcel in) {
		row_height_ = in.readInt();
		contents_ = null;
	}
	/**
	 * Exactly one int is written, and the Parcel constructor reads exactly one int back, so both
	 * sides stay in step.
	 */
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(row_height_);
	}
	@Override
	public int describeContents() {
		return 0;
	}
	public static final Creator<LayoutRow> CREATOR
	 = new Creator<LayoutRow>() {
		public LayoutRow createFromParcel(Parcel in) {
			return new LayoutRow(in);
		}
		public LayoutRow[] newArray(int size) {
			return new LayoutRow[size];
		}
	};
	public int getRowHeight() {
		return row_height_;
	}
	public LayoutItem[] getContents() {
		return contents_;
	}
}
