/*
 * Holds four Strings: a web view title, a submenu name, a link schema and a link label. It sends
 * them through a Parcel in constructor order.
 */
package com.dorritor.global.models.gen;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Every field is written to and read from the parcel in constructor order.
 */
public class LinkData implements Parcelable {
	private final String web_view_title_;
	private final String submenu_name_;
	private final String link_schema_;
	private final String link_label_;

	/**
	 * All four parameters are Strings, so passing them in the wrong order compiles and stores the
	 * values under the wrong fields. Nulls are accepted.
	 */
	public LinkData(
	String web_view_title
	,String submenu_name
	,String link_schema
	,String link_label
	) {
		web_view_title_ = web_view_title;
		submenu_name_ = submenu_name;
		link_schema_ = link_schema;
		link_label_ = link_label;
	}
	/**
	 * Four readString calls must match the four writeString calls one for one. If one read were
	 * dropped, each later field would get the next field's value.
	 */
	public LinkData(Parcel in) {
		web_view_title_ = in.readString();
		submenu_name_ = in.readString();
		link_schema_ = in.readString();
		link_label_ = in.readString();
	}
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(web_view_title_);
		out.writeString(submenu_name_);
		out.writeString(link_schema_);
		out.writeString(link_label_);
	}
	@Override
	public int describeContents() {
		return 0;
	}
	/**
	 * CREATOR is the static field Android uses to rebuild a LinkData; newArray allocates a typed
	 * array of nulls.
	 */
	public static final Creator<LinkData> CREATOR
	 = new Creator<LinkData>() {
		public LinkData createFromParcel(Parcel in) {
			return new LinkData(in);
		}
		public LinkData[] newArray(int size) {
			return new LinkData[size];
		}
	};
	public String getWebViewTitle() {
		return web_view_title_;
	}
	public String getSubmenuName() {
		return submenu_name_;
	}
	public String getLinkSchema() {
		return link_schema_;
	}
	public String getLinkLabel() {
		return link_label_;
	}
}
