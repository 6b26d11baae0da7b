/*
 * Immutable layout description made of a base width plus four arrays of LayoutRow. Only
 * base_width_ crosses a Parcel. After a round trip the width survives, but getHome, getLifeTools,
 * getStores and getShopDetail all return null.
 */
package com.dorritor.global.models.gen;

import android.os.Parcel;
import android.os.Parcelable;

public class GetLayoutInfo implements Parcelable {
	private final int base_width_;
	private final LayoutRow[] home_;
	private final LayoutRow[] life_tools_;
	private final LayoutRow[] stores_;
	private final LayoutRow[] shop_detail_;

	/**
	 * The arrays are kept by reference. Callers of the getters receive these same arrays and can
	 * change their elements, even though the fields are final.
	 */
	public GetLayoutInfo(
	int base_width
	,LayoutRow[] home
	,LayoutRow[] life_tools
	,LayoutRow[] stores
	,LayoutRow[] shop_detail
	) {
		base_width_ = base_width;
		home_ = home;
		life_tools_ = life_tools;
		stores_ = stores;
		shop_detail_ = shop_detail;
	}
	public GetLayoutInfo(Parcel in) {
		base_width_ = in.readInt();
		home_ = null;
		life_tools_ = null;
		stores_ = null;
		shop_detail_ = null;
	}
	/**
	 * Writes a single int, and the Parcel constructor reads exactly that one value back.
	 */
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(base_width_);
	}
	@Override
	public int describeContents() {
		return 0;
	}
	public static final Creator<GetLayoutInfo> CREATOR
	 = new Creator<GetLayoutInfo>() {
		public GetLayoutInfo createFromParcel(Parcel in) {
			return new GetLayoutInfo(in);
		}
		public GetLayoutInfo[] newArray(int size) {
			return new GetLayoutInfo[size];
		}
	};
	public int getBaseWidth() {
		return base_width_;
	}
	public LayoutRow[] getHome() {
		return home_;
	}
	public LayoutRow[] getLifeTools() {
		return life_tools_;
	}
	public LayoutRow[] getStores() {
		return stores_;
	}
	public LayoutRow[] getShopDetail() {
		return shop_detail_;
	}
}
