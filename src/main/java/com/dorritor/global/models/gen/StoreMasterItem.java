/*
 * Immutable record of one store's details, carried between Android components as a Parcel. The
 * Parcel constructor and writeToParcel must stay in step: each write has a matching read of the
 * same type at the same position. That lets a record pass through CREATOR.createFromParcel
 * unchanged. Getters hand back the stored values as they are; nothing here parses the time or text
 * fields or checks them for null.
 */
package com.dorritor.global.models.gen;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Every field is written to and read from the parcel in constructor order.
 */
public class StoreMasterItem implements Parcelable {
	/**
	 * Held as a long, so the parcel carries it with writeLong and readLong; changing its type
	 * means changing both sides together.
	 */
	private final long global_store_id_;
	private final String name_;
	/**
	 * lat_ and lng_ are floats both here and in the parcel, so any value passed in keeps only
	 * float precision.
	 */
	private final float lat_;
	private final float lng_;
	private final String address_;
	private final String phone_;
	private final String wd_open_at_;
	private final String wd_close_at_;
	private final String we_open_at_;
	private final String we_close_at_;
	private final String open_hours_;
	private final String shop_holiday_;
	private final String train_access_;
	private final String bus_access_;
	private final String car_access_;
	/**
	 * parking_ is the only int field. In the parcel it sits between car_access_ and
	 * parking_comment_, and reading it as a string would shift every field after it.
	 */
	private final int parking_;
	private final String parking_comment_;
	private final String announcement_;
	private final String recruit_url_;
	private final String items_;
	private final String tcode_;
	private final String pcode_;
	private final String my_store_flag_;

	public StoreMasterItem(
	long global_store_id
	,String name
	,float lat
	,float lng
	,String address
	,String phone
	,String wd_open_at
	,String wd_close_at
	,String we_open_at
	,String we_close_at
	,String open_hours
	,String shop_holiday
	,String train_access
	,String bus_access
	,String car_access
	,int parking
	,String parking_comment
	,String announcement
	,String recruit_url
	,String items
	,String tcode
	,String pcode
	,String my_store_flag
	) {
		global_store_id_ = global_store_id;
		name_ = name;
		lat_ = lat;
		lng_ = lng;
		address_ = address;
		phone_ = phone;
		wd_open_at_ = wd_open_at;
		wd_close_at_ = wd_close_at;
		we_open_at_ = we_open_at;
		we_close_at_ = we_close_at;
		open_hours_ = open_hours;
		shop_holiday_ = shop_holiday;
		train_access_ = train_access;
		bus_access_ = bus_access;
		car_access_ = car_access;
		parking_ = parking;
		parking_comment_ = parking_comment;
		announcement_ = announcement;
		recruit_url_ = recruit_url;
		items_ = items;
		tcode_ = tcode;
		pcode_ = pcode;
		my_store_flag_ = my_store_flag;
	}
	/**
	 * Reads in exactly the order writeToParcel writes: a long, a string, two floats, eleven
	 * strings, an int, then seven strings. A new field needs a read here at the same position as
	 * its write.
	 */
	public StoreMasterItem(Parcel in) {
		global_store_id_ = in.readLong();
		// readString returns null wherever writeString was given null, so null text fields survive
		// the round trip.
		name_ = in.readString();
		lat_ = in.readFloat();
		lng_ = in.readFloat();
		address_ = in.readString();
		phone_ = in.readString();
		wd_open_at_ = in.readString();
		wd_close_at_ = in.readString();
		we_open_at_ = in.readString();
		we_close_at_ = in.readString();
		open_hours_ = in.readString();
		shop_holiday_ = in.readString();
		train_access_ = in.readString();
		bus_access_ = in.readString();
		car_access_ = in.readString();
		parking_ = in.readInt();
		parking_comment_ = in.readString();
		announcement_ = in.readString();
		recruit_url_ = in.readString();
		items_ = in.readString();
		tcode_ = in.readString();
		pcode_ = in.readString();
		my_store_flag_ = in.readString();
	}
	/**
	 * flags is not used; the layout here must match the read order in the Parcel constructor.
	 */
	public void writeToParcel(Parcel out, int flags) {
		out.writeLong(global_store_id_);
		out.writeString(name_);
		out.writeFloat(lat_);
		out.writeFloat(lng_);
		out.writeString(address_);
		out.writeString(phone_);
		out.writeString(wd_open_at_);
		out.writeString(wd_close_at_);
		out.writeString(we_open_at_);
		out.writeString(we_close_at_);
		out.writeString(open_hours_);
		out.writeString(shop_holiday_);
		out.writeString(train_access_);
		out.writeString(bus_access_);
		out.writeString(car_access_);
		out.writeInt(parking_);
		out.writeString(parking_comment_);
		out.writeString(announcement_);
		out.writeString(recruit_url_);
		out.writeString(items_);
		out.writeString(tcode_);
		out.writeString(pcode_);
		out.writeString(my_store_flag_);
	}
	/**
	 * Returning 0 tells the framework that the parcel holds no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
	/**
	 * The framework looks up this public static field by the name CREATOR when unparcelling, so
	 * the name and modifiers must stay as they are.
	 */
	public static final Creator<StoreMasterItem> CREATOR
	 = new Creator<StoreMasterItem>() {
		public StoreMasterItem createFromParcel(Parcel in) {
			return new StoreMasterItem(in);
		}
		public StoreMasterItem[] newArray(int size) {
			return new StoreMasterItem[size];
		}
	};
	public long getGlobalStoreId() {
		return global_store_id_;
	}
	public String getName() {
		return name_;
	}
	public float getLat() {
		return lat_;
	}
	public float getLng() {
		return lng_;
	}
	public String getAddress() {
		return address_;
	}
	public String getPhone() {
		return phone_;
	}
	public String getWdOpenAt() {
		return wd_open_at_;
	}
	public String getWdCloseAt() {
		return wd_close_at_;
	}
	public String getWeOpenAt() {
		return we_open_at_;
	}
	public String getWeCloseAt() {
		return we_close_at_;
	}
	public String getOpenHours() {
		return open_hours_;
	}
	public String getShopHoliday() {
		return shop_holiday_;
	}
	public String getTrainAccess() {
		return train_access_;
	}
	public String getBusAccess() {
		return bus_access_;
	}
	public String getCarAccess() {
		return car_access_;
	}
	public int getParking() {
		return parking_;
	}
	public String getParkingComment() {
		return parking_comment_;
	}
	public String getAnnouncement() {
		return announcement_;
	}
	public String getRecruitUrl() {
		return recruit_url_;
	}
	public String getItems() {
		return items_;
	}
	public String getTcode() {
		return tcode_;
	}
	public String getPcode() {
		return pcode_;
	}
	/**
	 * Returned as the raw string; no boolean meaning is derived from it here.
	 */
	public String getMyStoreFlag() {
		return my_store_flag_;
	}
}
