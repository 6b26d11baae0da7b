package com.dorritor.global.models.gen;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The parcel holds every field except coupon_data, which comes back null in a copy made from a Parcel.
 */
public class GetCoupon implements Parcelable {
	private final CouponItem[] coupon_data_;

	public GetCoupon(
	CouponItem[] coupon_data
	) {
		coupon_data_ = coupon_data;
	}
	public GetCoupon(Parcel in) {
		coupon_data_ = null;
	}
	public void writeToParcel(Parcel out, int flags) {
	}
	@Override
	public int describeContents() {
		return 0;
	}
	public static final Creator<GetCoupon> CREATOR
	 = new Creator<GetCoupon>() {
		public GetCoupon createFromParcel(Parcel in) {
			return new GetCoupon(in);
		}
		public GetCoupon[] newArray(int size) {
			return new GetCoupon[size];
		}
	};
	public CouponItem[] getCouponData() {
		return coupon_data_;
	}
}
