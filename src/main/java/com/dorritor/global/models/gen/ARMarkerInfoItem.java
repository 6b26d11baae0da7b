/*
 * Immutable record of one marker's id, type, title, link schema, thumbnail URL and path, two code
 * strings and an array of schemas, copied through an Android Parcel. writeToParcel writes the
 * eight scalar fields in declaration order, and the Parcel constructor reads them back in that
 * same order. The schemas array is not written, so a copy built from a parcel returns null from
 * getSchemas.
 */
package com.dorritor.global.models.gen;

import android.os.Parcel;
import android.os.Parcelable;

public class ARMarkerInfoItem implements Parcelable {
	private final int marker_id_;
	private final String web_view_title_;
	private final String link_schema_;
	private final String thumbnail_url_;
	private final int marker_type_;
	private final String pub_code_;
	private final String color_code_;
	private final String thumbnail_path_;
	private final ARMarkerInfoItemSchema[] schemas_;

	/**
	 * The schemas array is kept by reference, not copied. Later changes made through the caller's
	 * array, or through getSchemas, show up in this object even though the field is final.
	 */
	public ARMarkerInfoItem(
	int marker_id
	,String web_view_title
	,String link_schema
	,String thumbnail_url
	,int marker_type
	,String pub_code
	,String color_code
	,String thumbnail_path
	,ARMarkerInfoItemSchema[] schemas
	) {
		marker_id_ = marker_id;
		web_view_title_ = web_view_title;
		link_schema_ = link_schema;
		thumbnail_url_ = thumbnail_url;
		marker_type_ = marker_type;
		pub_code_ = pub_code;
		color_code_ = color_code;
		thumbnail_path_ = thumbnail_path;
		schemas_ = schemas;
	}
	/**
	 * The read order is int, three strings, int, three strings. Adding a field means adding it at
	 * the same position both here and in writeToParcel; otherwise every later read shifts onto the
	 * wrong value.
	 */
	public ARMarkerInfoItem(Parcel in) {
		marker_id_ = in.readInt();
		web_view_title_ = in.readString();
		link_schema_ = in.readString();
		thumbnail_url_ = in.readString();
		marker_type_ = in.readInt();
		pub_code_ = in.readString();
		color_code_ = in.readString();
		thumbnail_path_ = in.readString();
		schemas_ = null;
	}
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(marker_id_);
		out.writeString(web_view_title_);
		out.writeString(link_schema_);
		out.writeString(thumbnail_url_);
		out.writeInt(marker_type_);
		out.writeString(pub_code_);
		out.writeString(color_code_);
		out.writeString(thumbnail_path_);
	}
	@Override
	public int describeContents() {
		return 0;
	}
	public static final Creator<ARMarkerInfoItem> CREATOR
	 = new Creator<ARMarkerInfoItem>() {
		public ARMarkerInfoItem createFromParcel(Parcel in) {
			return new ARMarkerInfoItem(in);
		}
		public ARMarkerInfoItem[] newArray(int size) {
			return new ARMarkerInfoItem[size];
		}
	};
	public int getMarkerId() {
		return marker_id_;
	}
	public String getWebViewTitle() {
		return web_view_title_;
	}
	public String getLinkSchema() {
		return link_schema_;
	}
	public String getThumbnailUrl() {
		return thumbnail_url_;
	}
	public int getMarkerType() {
		return marker_type_;
	}
	public String getPubCode() {
		return pub_code_;
	}
	public String getColorCode() {
		return color_code_;
	}
	public String getThumbnailPath() {
		return thumbnail_path_;
	}
	public ARMarkerInfoItemSchema[] getSchemas() {
		return schemas_;
	}
}
