/*
 * Immutable result record holding a result code and message, an item name, three URL strings and a
 * long datetime value, passed between Android components as a Parcel. All seven fields are scalar,
 * so nothing is dropped. writeToParcel and the Parcel constructor cover every field in the same
 * order.
 */
package com.dorritor.global.models.gen;

import android.os.Parcel;
import android.os.Parcelable;

public class GetItemInfo implements Parcelable {
	private final int result_code_;
	private final String result_message_;
	private final String item_name_;
	private final String item_info_url_;
	private final String item_review_url_;
	private final String item_img_url_;
	private final long get_datetime_;

	public GetItemInfo(
	int result_code
	,String result_message
	,String item_name
	,String item_info_url
	,String item_review_url
	,String item_img_url
	,long get_datetime
	) {
		result_code_ = result_code;
		result_message_ = result_message;
		item_name_ = item_name;
		item_info_url_ = item_info_url;
		item_review_url_ = item_review_url;
		item_img_url_ = item_img_url;
		get_datetime_ = get_datetime;
	}
	/**
	 * The order is int, five strings, then long. Each read call must match the write call at the
	 * same position, so the last value needs readLong to pair with writeLong.
	 */
	public GetItemInfo(Parcel in) {
		result_code_ = in.readInt();
		result_message_ = in.readString();
		item_name_ = in.readString();
		item_info_url_ = in.readString();
		item_review_url_ = in.readString();
		item_img_url_ = in.readString();
		get_datetime_ = in.readLong();
	}
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(result_code_);
		out.writeString(result_message_);
		out.writeString(item_name_);
		out.writeString(item_info_url_);
		out.writeString(item_review_url_);
		out.writeString(item_img_url_);
		out.writeLong(get_datetime_);
	}
	@Override
	public int describeContents() {
		return 0;
	}
	/**
	 * Android looks up this static field by the name CREATOR when it unparcels an object. newArray
	 * returns an array of the requested size filled with nulls, which the framework then fills in.
	 */
	public static final Creator<GetItemInfo> CREATOR
	 = new Creator<GetItemInfo>() {
		public GetItemInfo createFromParcel(Parcel in) {
			return new GetItemInfo(in);
		}
		public GetItemInfo[] newArray(int size) {
			return new GetItemInfo[size];
		}
	};
	public int getResultCode() {
		return result_code_;
	}
	public String getResultMessage() {
		return result_message_;
	}
	public String getItemName() {
		return item_name_;
	}
	public String getItemInfoUrl() {
		return item_info_url_;
	}
	public String getItemReviewUrl() {
		return item_review_url_;
	}
	public String getItemImgUrl() {
		return item_img_url_;
	}
	public long getGetDatetime() {
		return get_datetime_;
	}
}
