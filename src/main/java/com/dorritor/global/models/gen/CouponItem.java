/*
 * Holds one coupon: two long ids, six strings, the used flag and time, and a local new flag. It is
 * immutable and can be rebuilt from a Parcel through CREATOR. The order of the parcel fields is
 * fixed by writeToParcel and must be matched exactly by the Parcel constructor.
 */
package com.dorritor.global.models.gen;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The parcel holds every field except link_data, which comes back null in a copy made from a Parcel.
 */
public class CouponItem implements Parcelable {
	private final long coupon_deliver_event_id_;
	private final long coupon_id_;
	private final String title_;
	private final String img_path_;
	private final String share_text_;
	private final String available_store_;
	private final String more_;
	private final String active_time_;
	/**
	 * used_flg_ and local_new_flg_ are kept as plain ints. This class gives their values no
	 * meaning; callers compare them themselves.
	 */
	private final int used_flg_;
	private final long used_time_;
	private final int local_new_flg_;
	private final LinkData[] link_data_;

	public CouponItem(
	long coupon_deliver_event_id
	,long coupon_id
	,String title
	,String img_path
	,String share_text
	,String available_store
	,String more
	,String active_time
	,int used_flg
	,long used_time
	,int local_new_flg
	,LinkData[] link_data
	) {
		coupon_deliver_event_id_ = coupon_deliver_event_id;
		coupon_id_ = coupon_id;
		title_ = title;
		img_path_ = img_path;
		share_text_ = share_text;
		available_store_ = available_store;
		more_ = more;
		active_time_ = active_time;
		used_flg_ = used_flg;
		used_time_ = used_time;
		local_new_flg_ = local_new_flg;
		link_data_ = link_data;
	}
	/**
	 * Reads in write order: two longs, six strings, an int, a long, an int. Moving used_time_ in
	 * only one of the two methods would read part of a long as an int and shift every later field.
	 */
	public CouponItem(Parcel in) {
		coupon_deliver_event_id_ = in.readLong();
		coupon_id_ = in.readLong();
		title_ = in.readString();
		img_path_ = in.readString();
		share_text_ = in.readString();
		available_store_ = in.readString();
		more_ = in.readString();
		active_time_ = in.readString();
		used_flg_ = in.readInt();
		used_time_ = in.readLong();
		local_new_flg_ = in.readInt();
		link_data_ = null;
	}
	public void writeToParcel(Parcel out, int flags) {
		out.writeLong(coupon_deliver_event_id_);
		out.writeLong(coupon_id_);
		out.writeString(title_);
		out.writeString(img_path_);
		out.writeString(share_text_);
		out.writeString(available_store_);
		out.writeString(more_);
		out.writeString(active_time_);
		out.writeInt(used_flg_);
		out.writeLong(used_time_);
		out.writeInt(local_new_flg_);
	}
	@Override
	public int describeContents() {
		return 0;
	}
	/**
	 * The platform looks up this static CREATOR field by name to rebuild a CouponItem from a
	 * Parcel. newArray supplies the typed array used when a Parcel holds several of them.
	 */
	public static final Creator<CouponItem> CREATOR
	 = new Creator<CouponItem>() {
		public CouponItem createFromParcel(Parcel in) {
			return new CouponItem(in);
		}
		public CouponItem[] newArray(int size) {
			return new CouponItem[size];
		}
	};
	public long getCouponDeliverEventId() {
		return coupon_deliver_event_id_;
	}
	public long getCouponId() {
		return coupon_id_;
	}
	public String getTitle() {
		return title_;
	}
	public String getImgPath() {
		return img_path_;
	}
	public String getShareText() {
		return share_text_;
	}
	public String getAvailableStore() {
		return available_store_;
	}
	public String getMore() {
		return more_;
	}
	public String getActiveTime() {
		return active_time_;
	}
	public int getUsedFlg() {
		return used_flg_;
	}
	public long getUsedTime() {
		return used_time_;
	}
	public int getLocalNewFlg() {
		return local_new_flg_;
	}
	public LinkData[] getLinkData() {
		return link_data_;
	}
}
