/*
 * Immutable pair of long values, an event id and a used time, passed between components as a
 * Parcel. writeToParcel writes the id and then the time, and the Parcel constructor reads them in
 * that order.
 */
package com.dorritor.global.models.gen;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Every field is written to and read from the parcel in constructor order.
 */
public class UsedCouponItem implements Parcelable {
	private final long coupon_deliver_event_id_;
	private final long used_time_;

	public UsedCouponItem(
	long coupon_deliver_event_id
	,long used_time
	) {
		coupon_deliver_event_id_ = coupon_deliver_event_id;
		used_time_ = used_time;
	}
	/**
	 * Both fields are longs, so swapping these two reads would raise no error but would silently
	 * exchange the id and the time.
	 */
	public UsedCouponItem(Parcel in) {
		coupon_deliver_event_id_ = in.readLong();
		used_time_ = in.readLong();
	}
	public void writeToParcel(Parcel out, int flags) {
		out.writeLong(coupon_deliver_event_id_);
		out.writeLong(used_time_);
	}
	@Override
	public int describeContents() {
		return 0;
	}
	public static final Creator<UsedCouponItem> CREATOR
	 = new Creator<UsedCouponItem>() {
		public UsedCouponItem createFromParcel(Parcel in) {
			return new UsedCouponItem(in);
		}
		public UsedCouponItem[] newArray(int size) {
			return new UsedCouponItem[size];
		}
	};
	public long getCouponDeliverEventId() {
		return coupon_deliver_event_id_;
	}
	public long getUsedTime() {
		return used_time_;
	}
}
