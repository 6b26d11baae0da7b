/*
 * Holds 44 String settings and sends them through a Parcel in one fixed order. The constructor,
 * the Parcel constructor and writeToParcel all list the same fields in the same sequence. Every
 * field is a String, so a misordered argument or read compiles and runs without error and simply
 * puts a value under the wrong name. The fields are final and the getters only return them, so an
 * instance does not change after it is built.
 */
package com.dorritor.global.models.gen;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Every field is written to and read from the parcel in constructor order.
 */
public class Start implements Parcelable {
	/**
	 * The first six fields come before the run of title/url pairs. Each is parceled with the same
	 * writeString/readString calls as the rest.
	 */
	private final String img_base_url_;
	private final String mst_store_url_;
	private final String chirashi_api_domain_;
	private final String barcode_desc_url_;
	/**
	 * This value is a String like every other field, and nothing here parses or checks it.
	 */
	private final String terms_of_service_version_;
	private final String terms_of_service_popup_msg_;
	/**
	 * From here, 16 title/url pairs make up 32 of the 44 fields, and each pair sits side by side
	 * in every ordered list. A pair's members can be swapped by mistake without any error.
	 */
	private final String online_store_title_;
	private final String online_store_url_;
	private final String ec_men_title_;
	private final String ec_men_url_;
	private final String ec_women_title_;
	private final String ec_women_url_;
	private final String ec_kids_title_;
	private final String ec_kids_url_;
	private final String ec_baby_title_;
	private final String ec_baby_url_;
	/**
	 * This lone field sits between the pairs. It still holds its own slot, so the pairs after it
	 * depend on its position.
	 */
	private final String ec_domain_;
	private final String style_dictionary_title_;
	private final String style_dictionary_url_;
	private final String uniqlo_calendar_title_;
	private final String uniqlo_calendar_url_;
	private final String uniqlock_title_;
	private final String uniqlock_url_;
	private final String uniqlo_sns_list_title_;
	private final String uniqlo_sns_list_url_;
	private final String life_tools_title_;
	private final String life_tools_url_;
	private final String app_use_title_;
	private final String app_use_url_;
	private final String privacy_policy_title_;
	private final String privacy_policy_url_;
	private final String qa_title_;
	private final String qa_url_;
	private final String conditions_title_;
	private final String conditions_url_;
	private final String job_information_title_;
	private final String job_information_url_;
	private final String uniqlo_news_title_;
	private final String uniqlo_news_url_;
	/**
	 * The last four fields are unpaired. Fields added after the last one must be written and read
	 * after it on both sides.
	 */
	private final String mystore_news_url_;
	private final String enews_letter_title_;
	private final String mystore_popup_msg_;
	private final String mystore_popup_start_msg_;
	private final String mystore_popup_icon_;

	/**
	 * All 44 parameters are Strings, so the compiler only checks the count. An argument placed one
	 * position off shifts its value and every later one into the wrong field. Any argument may be
	 * null.
	 */
	public Start(
	String img_base_url
	,String mst_store_url
	,String chirashi_api_domain
	,String barcode_desc_url
	,String terms_of_service_version
	,String terms_of_service_popup_msg
	,String online_store_title
	,String online_store_url
	,String ec_men_title
	,String ec_men_url
	,String ec_women_title
	,String ec_women_url
	,String ec_kids_title
	,String ec_kids_url
	,String ec_baby_title
	,String ec_baby_url
	,String ec_domain
	,String style_dictionary_title
	,String style_dictionary_url
	,String uniqlo_calendar_title
	,String uniqlo_calendar_url
	,String uniqlock_title
	,String uniqlock_url
	,String uniqlo_sns_list_title
	,String uniqlo_sns_list_url
	,String life_tools_title
	,String life_tools_url
	,String app_use_title
	,String app_use_url
	,String privacy_policy_title
	,String privacy_policy_url
	,String qa_title
	,String qa_url
	,String conditions_title
	,String conditions_url
	,String job_information_title
	,String job_information_url
	,String uniqlo_news_title
	,String uniqlo_news_url
	,String mystore_news_url
	,String enews_letter_title
	,String mystore_popup_msg
	,String mystore_popup_start_msg
	,String mystore_popup_icon
	) {
		// Assignment order does not matter here, but keeping it aligned with the Parcel order
		// makes a mismatch easy to spot.
		img_base_url_ = img_base_url;
		mst_store_url_ = mst_store_url;
		chirashi_api_domain_ = chirashi_api_domain;
		barcode_desc_url_ = barcode_desc_url;
		terms_of_service_version_ = terms_of_service_version;
		terms_of_service_popup_msg_ = terms_of_service_popup_msg;
		online_store_title_ = online_store_title;
		online_store_url_ = online_store_url;
		ec_men_title_ = ec_men_title;
		ec_men_url_ = ec_men_url;
		ec_women_title_ = ec_women_title;
		ec_women_url_ = ec_women_url;
		ec_kids_title_ = ec_kids_title;
		ec_kids_url_ = ec_kids_url;
		ec_baby_title_ = ec_baby_title;
		ec_baby_url_ = ec_baby_url;
		ec_domain_ = ec_domain;
		style_dictionary_title_ = style_dictionary_title;
		style_dictionary_url_ = style_dictionary_url;
		uniqlo_calendar_title_ = uniqlo_calendar_title;
		uniqlo_calendar_url_ = uniqlo_calendar_url;
		uniqlock_title_ = uniqlock_title;
		uniqlock_url_ = uniqlock_url;
		uniqlo_sns_list_title_ = uniqlo_sns_list_title;
		uniqlo_sns_list_url_ = uniqlo_sns_list_url;
		life_tools_title_ = life_tools_title;
		life_tools_url_ = life_tools_url;
		app_use_title_ = app_use_title;
		app_use_url_ = app_use_url;
		privacy_policy_title_ = privacy_policy_title;
		privacy_policy_url_ = privacy_policy_url;
		qa_title_ = qa_title;
		qa_url_ = qa_url;
		conditions_title_ = conditions_title;
		conditions_url_ = conditions_url;
		job_information_title_ = job_information_title;
		job_information_url_ = job_information_url;
		uniqlo_news_title_ = uniqlo_news_title;
		uniqlo_news_url_ = uniqlo_news_url;
		mystore_news_url_ = mystore_news_url;
		enews_letter_title_ = enews_letter_title;
		mystore_popup_msg_ = mystore_popup_msg;
		mystore_popup_start_msg_ = mystore_popup_start_msg;
		mystore_popup_icon_ = mystore_popup_icon;
	}
	/**
	 * The 44 readString calls must follow writeToParcel exactly. For example, if the fourth read
	 * were dropped, the fourth field would get the fifth value, the fifth would get the sixth, and
	 * so on to the end. A null written for any field is read back as null.
	 */
	public Start(Parcel in) {
		img_base_url_ = in.readString();
		mst_store_url_ = in.readString();
		chirashi_api_domain_ = in.readString();
		barcode_desc_url_ = in.readString();
		terms_of_service_version_ = in.readString();
		terms_of_service_popup_msg_ = in.readString();
		online_store_title_ = in.readString();
		online_store_url_ = in.readString();
		ec_men_title_ = in.readString();
		ec_men_url_ = in.readString();
		ec_women_title_ = in.readString();
		ec_women_url_ = in.readString();
		ec_kids_title_ = in.readString();
		ec_kids_url_ = in.readString();
		ec_baby_title_ = in.readString();
		ec_baby_url_ = in.readString();
		ec_domain_ = in.readString();
		style_dictionary_title_ = in.readString();
		style_dictionary_url_ = in.readString();
		uniqlo_calendar_title_ = in.readString();
		uniqlo_calendar_url_ = in.readString();
		uniqlock_title_ = in.readString();
		uniqlock_url_ = in.readString();
		uniqlo_sns_list_title_ = in.readString();
		uniqlo_sns_list_url_ = in.readString();
		life_tools_title_ = in.readString();
		life_tools_url_ = in.readString();
		app_use_title_ = in.readString();
		app_use_url_ = in.readString();
		privacy_policy_title_ = in.readString();
		privacy_policy_url_ = in.readString();
		qa_title_ = in.readString();
		qa_url_ = in.readString();
		conditions_title_ = in.readString();
		conditions_url_ = in.readString();
		job_information_title_ = in.readString();
		job_information_url_ = in.readString();
		uniqlo_news_title_ = in.readString();
		uniqlo_news_url_ = in.readString();
		mystore_news_url_ = in.readString();
		enews_letter_title_ = in.readString();
		mystore_popup_msg_ = in.readString();
		mystore_popup_start_msg_ = in.readString();
		mystore_popup_icon_ = in.readString();
	}
	/**
	 * There are 44 writeString calls, one per field, each in the same position as its read in the
	 * Parcel constructor. Adding a field means adding a write here and a read at the same position
	 * there.
	 */
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(img_base_url_);
		out.writeString(mst_store_url_);
		out.writeString(chirashi_api_domain_);
		out.writeString(barcode_desc_url_);
		out.writeString(terms_of_service_version_);
		out.writeString(terms_of_service_popup_msg_);
		out.writeString(online_store_title_);
		out.writeString(online_store_url_);
		out.writeString(ec_men_title_);
		out.writeString(ec_men_url_);
		out.writeString(ec_women_title_);
		out.writeString(ec_women_url_);
		out.writeString(ec_kids_title_);
		out.writeString(ec_kids_url_);
		out.writeString(ec_baby_title_);
		out.writeString(ec_baby_url_);
		out.writeString(ec_domain_);
		out.writeString(style_dictionary_title_);
		out.writeString(style_dictionary_url_);
		out.writeString(uniqlo_calendar_title_);
		out.writeString(uniqlo_calendar_url_);
		out.writeString(uniqlock_title_);
		out.writeString(uniqlock_url_);
		out.writeString(uniqlo_sns_list_title_);
		out.writeString(uniqlo_sns_list_url_);
		out.writeString(life_tools_title_);
		out.writeString(life_tools_url_);
		out.writeString(app_use_title_);
		out.writeString(app_use_url_);
		out.writeString(privacy_policy_title_);
		out.writeString(privacy_policy_url_);
		out.writeString(qa_title_);
		out.writeString(qa_url_);
		out.writeString(conditions_title_);
		out.writeString(conditions_url_);
		out.writeString(job_information_title_);
		out.writeString(job_information_url_);
		out.writeString(uniqlo_news_title_);
		out.writeString(uniqlo_news_url_);
		out.writeString(mystore_news_url_);
		out.writeString(enews_letter_title_);
		out.writeString(mystore_popup_msg_);
		out.writeString(mystore_popup_start_msg_);
		out.writeString(mystore_popup_icon_);
	}
	/**
	 * Returns 0 because the object holds only Strings and no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
	/**
	 * Android looks up this CREATOR by name to rebuild a Start; createFromParcel delegates to the
	 * Parcel constructor.
	 */
	public static final Creator<Start> CREATOR
	 = new Creator<Start>() {
		public Start createFromParcel(Parcel in) {
			return new Start(in);
		}
		public Start[] newArray(int size) {
			return new Start[size];
		}
	};
	/**
	 * Each getter returns the stored reference as is, so the result is null whenever null was
	 * passed in or read from the Parcel.
	 */
	public String getImgBaseUrl() {
		return img_base_url_;
	}
	public String getMstStoreUrl() {
		return mst_store_url_;
	}
	public String getChirashiApiDomain() {
		return chirashi_api_domain_;
	}
	public String getBarcodeDescUrl() {
		return barcode_desc_url_;
	}
	/**
	 * Returns the String exactly as stored, with no parsing or formatting.
	 */
	public String getTermsOfServiceVersion() {
		return terms_of_service_version_;
	}
	public String getTermsOfServicePopupMsg() {
		return terms_of_service_popup_msg_;
	}
	public String getOnlineStoreTitle() {
		return online_store_title_;
	}
	public String getOnlineStoreUrl() {
		return online_store_url_;
	}
	public String getEcMenTitle() {
		return ec_men_title_;
	}
	public String getEcMenUrl() {
		return ec_men_url_;
	}
	public String getEcWomenTitle() {
		return ec_women_title_;
	}
	public String getEcWomenUrl() {
		return ec_women_url_;
	}
	public String getEcKidsTitle() {
		return ec_kids_title_;
	}
	public String getEcKidsUrl() {
		return ec_kids_url_;
	}
	public String getEcBabyTitle() {
		return ec_baby_title_;
	}
	public String getEcBabyUrl() {
		return ec_baby_url_;
	}
	public String getEcDomain() {
		return ec_domain_;
	}
	public String getStyleDictionaryTitle() {
		return style_dictionary_title_;
	}
	public String getStyleDictionaryUrl() {
		return style_dictionary_url_;
	}
	public String getUniqloCalendarTitle() {
		return uniqlo_calendar_title_;
	}
	public String getUniqloCalendarUrl() {
		return uniqlo_calendar_url_;
	}
	public String getUniqlockTitle() {
		return uniqlock_title_;
	}
	public String getUniqlockUrl() {
		return uniqlock_url_;
	}
	public String getUniqloSnsListTitle() {
		return uniqlo_sns_list_title_;
	}
	public String getUniqloSnsListUrl() {
		return uniqlo_sns_list_url_;
	}
	public String getLifeToolsTitle() {
		return life_tools_title_;
	}
	public String getLifeToolsUrl() {
		return life_tools_url_;
	}
	public String getAppUseTitle() {
		return app_use_title_;
	}
	public String getAppUseUrl() {
		return app_use_url_;
	}
	public String getPrivacyPolicyTitle() {
		return privacy_policy_title_;
	}
	public String getPrivacyPolicyUrl() {
		return privacy_policy_url_;
	}
	public String getQaTitle() {
		return qa_title_;
	}
	public String getQaUrl() {
		return qa_url_;
	}
	public String getConditionsTitle() {
		return conditions_title_;
	}
	public String getConditionsUrl() {
		return conditions_url_;
	}
	public String getJobInformationTitle() {
		return job_information_title_;
	}
	public String getJobInformationUrl() {
		return job_information_url_;
	}
	public String getUniqloNewsTitle() {
		return uniqlo_news_title_;
	}
	public String getUniqloNewsUrl() {
		return uniqlo_news_url_;
	}
	public String getMystoreNewsUrl() {
		return mystore_news_url_;
	}
	public String getEnewsLetterTitle() {
		return enews_letter_title_;
	}
	/**
	 * The last three getters match the last three fields of the Parcel order.
	 */
	public String getMystorePopupMsg() {
		return mystore_popup_msg_;
	}
	public String getMystorePopupStartMsg() {
		return mystore_popup_start_msg_;
	}
	public String getMystorePopupIcon() {
		return mystore_popup_icon_;
	}
}
