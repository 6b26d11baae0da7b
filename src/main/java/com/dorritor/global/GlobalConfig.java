/*
 * Serves as the app's single place for shared configuration: fixed names for preference keys,
 * bundle extras, JSON fields and in-app link schemes, plus static helpers that other code calls
 * instead of touching settings directly. Most helpers do nothing themselves and forward to the
 * LocalConfiguration object stored by setCurrentConfiguration, so each deployment can plug in its
 * own hosts, database files, limits and URL rules. setCurrentConfiguration must run before any
 * forwarding method; until then the stored configuration is null and every forwarding call throws
 * NullPointerException. A few helpers work on their own through the Android Context,
 * PackageManager, resources and Build. shouldOverrideUrlLoading chains the configuration's URL
 * hook with a fallback that opens the system browser.
 */
package com.dorritor.global;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebView;

import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.gen.Start;
import com.dorritor.global.models.global.UserSettingsModel;
import com.dorritor.global.modules.ModuleManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.Locale;

/**
 * アプリ全体の共通の設定を</br> ### ここ以外には一切定義しないこと ###
 * 
 */
public class GlobalConfig
{
	// pre-defined data information. change value at each environment
	public static String API_URL_BASE = "http://api.apparel.example/de/api/200/";

	/**
	 * Public static and never set in this class, so it stays null until some caller assigns a
	 * location provider.
	 */
	public static UQLocationHandler defaultLocation;
	// -------------------------------------------------------------------

	// data depend on each server
	public static final String MOBILE_API_GET_USER_INFO = API_URL_BASE;
	/**
	 * These constants copy API_URL_BASE once, when the class is initialised; assigning
	 * API_URL_BASE afterwards does not change them, because they hold the old string.
	 */
	public static final String MOBILE_API_LOGIN = API_URL_BASE;
	public static final String MOBILE_API_INIT_APP = API_URL_BASE;
	public static final String MOBILE_API_GET_SESSION_ID = API_URL_BASE;
	public static final String MOBILE_API_START = API_URL_BASE;

	/**
	 * A method despite its constant-like name: the URL depends on the Start data, so the
	 * configuration builds it on every call rather than once at class load.
	 */
	public static final String API_GET_CHIRASHI(Start start)
	{
		return getCurrentConfiguration().getChirashiApiUrl(start);
	}

	public static final String MOBILE_API_GET_ICON_INFO = API_URL_BASE;
	
	public static final String MOBILE_API_GET_LAYOUT_INFO = API_URL_BASE;

	// -------------------------------------------------------------------

	public static String getApiHost()
	{
		return "";
	}

	public static String getApiPort()
	{
		return "";
	}

	/**
	 * The timeout comes from the configuration, so each deployment can set its own limit; the
	 * value is in seconds, not milliseconds.
	 */
	public static int getApiTimeoutInSeconds()
	{
		return getCurrentConfiguration().getApiTimeoutInSeconds();
	}

	/**
	 * ストアロケーター用のDBファイルのパスを生成し、返します。<br>
	 * @return ファイルパス
	 */
	public static File getStoreLocatorDatabaseFile(Context context)
	{
		return getCurrentConfiguration().getStoreLocatorDatabaseFile();
	}

	public static String getWeatherApiHost()
	{
		return getCurrentConfiguration()
			.getWeatherApiHost();
	}

	public static String getWeatherApiPort()
	{
		return getCurrentConfiguration()
			.getWeatherApiPort();
	}

	public static String getUtCameraPakage()
	{
		return getCurrentConfiguration()
			.getUtCameraPakage();
	}

	public static String getUtCameraClassName()
	{
		return getCurrentConfiguration()
			.getUtCameraClassName();
	}

	/**
	 * A fixed host literal kept apart from API_URL_BASE, so changing the base URL leaves this
	 * value as it is.
	 */
	public static final String MOBILE_APP_REMOTE_HOST = "api.apparel.example";

	// Sanjiku tutorial preference key per page.
	public static String getPrefKeySanjikuTutorial( int page_num )
	{
		// Builds one preference key per tutorial page, e.g. page 3 gives "sanjiku-3". Locale.US
		// keeps the digits in ASCII whatever the device locale is.
		return String.format(Locale.US, "sanjiku-%d", page_num);
	}

	// Tutorial
	public static SharedPreferences getTutorialUserSetting(Context context)
	{
		// The file name contains the current locale string, so each locale keeps its own tutorial
		// flags; for a locale string L the file is "local-L-tutorial-v1". Changing the "-v1"
		// suffix starts from an empty file, and values saved under the old name are no longer
		// read.
		return context.getSharedPreferences("local-" + ModelManager.getInstance()
			.getLocaleString() + "-tutorial-v1", Context.MODE_PRIVATE);
	}

	// Push Notification
	public static SharedPreferences getPushUserSetting(Context context)
	{
		// Same naming scheme as the tutorial file but with a "-push-v1" suffix, so push settings
		// are stored per locale and apart from tutorial flags.
		return context.getSharedPreferences("local-" + ModelManager.getInstance()
			.getLocaleString() + "-push-v1", Context.MODE_PRIVATE);
	}

	// Preference Key ############################
	public static final String PREF_USER_CONFIG = "uniqlo-app-v3";
	/**
	 * These strings are the names under which values are stored. Renaming one leaves data saved
	 * under the old name unreachable through the constant, so keep the values as they are.
	 */
	public static final String PREF_KEY_USER_ID = "user_id";
	public static final String PREF_KEY_DISPLAY_USER_ID = "disp_user_id";
	public static final String PREF_KEY_USER_SECRET = "user_secret";
	public static final String PREF_KEY_USER_STATUS = "user_status";
	public static final String PREF_KEY_EC_MEMBER_ID = "ec_member_id";
	public static final String PREF_KEY_SESSION_ID = "session_id";
	public static final String PREF_KEY_DEVICE_ID = "device_id";
	public static final String PREF_KEY_DEVICE_INFO_HASH = "device_info_hash";
	public static final String PREF_KEY_USER_REGISTRATION_FINISHED = "user_registration_finished";
	public static final String PREF_KEY_TERMS_OF_SERVICE_VERSION = "terms_of_service_version";
	public static final String PREF_KEY_COUNTRY = "country";
	public static final String PREF_KEY_ZIP_CODE = "zip_code";
	public static final String PREF_KEY_SEX = "sex";
	public static final String PREF_KEY_BIRTHDAY = "birthday";
	public static final String PREF_KEY_INIT_STATE = "init_state";
	public static final String PREF_KEY_AREA1_CODE = "area1_code";
	public static final String PREF_KEY_AREA2_CODE = "area2_code";
	public static final String PREF_KEY_LONGITUDE = "user_longitude";
	public static final String PREF_KEY_LATITUDE = "user_latitude";
	public static final String PREF_KEY_LOG_INDEX = "log_index";
	public static final String PREF_KEY_TUTORIAL_SEEN = "tutorial_seen";
	public static final String PREF_KEY_BARCODE_TUTORIAL_SEEN = "barcode_tutorial_seen";
	public static final String PREF_KEY_ARCAMERA_BROWSE_FLAG = "browse_flag";
	public static final String PREF_KEY_APP_DESCRIPTION = "app_description";
	public static final String PREF_PUSH_LAST_PUSH_ID = "last_push_id";

	// ChirashiNews
	public static final String PREF_KEY_CHIRASHI_LASTID_LARGE = "chirashi_lastid_large";
	/**
	 * The large and normal variants keep separate last-seen IDs, alongside a timestamp of the last
	 * update.
	 */
	public static final String PREF_KEY_CHIRASHI_LASTID_NORMAL = "chirashi_lastid_normal";
	public static final String PREF_KEY_CHIRASHI_UPDATE_TIMESTAMP = "chirashi_update_timestamp";

	// UqLinkStoreLocator
	public static final String PREF_KEY_MYSTORE_NEWS_NEW_DATA = "mystore_news_new_data";
	public static final String PREF_KEY_MYSTORE_NEWS_POPUP_SETTINGS = "mystore_news_popup_settings";
	
	// マイストアニュース最新ID記録
	public static final String PREF_KEY_MYSTORE_NEWS_LAST_NEWS_ID = "mystore_news_last_news_id";

	// UQLinkUniqloNews
	public static final String PREF_KEY_IS_UNIQLO_NEWS_NEW = "is_uniqlo_news_new";
	public static final String PREF_KEY_IS_UNIQLO_NEWS_NEW_LAST_NEWS_ID = "is_uniqlo_news_new_last_news_id";

	/**
	 * These two flag keys are separate from the news keys above, so each section can show its own
	 * unread state.
	 */
	public static final String PREF_KEY_IS_CHIRASHI_NEW = "is_chirashi_new";
	public static final String PREF_KEY_IS_COUPON_NEW = "is_coupon_new";

	public static final String PREF_KEY_UQWAKEUP_API_LAST_REQUEST_DATETIME = "uqwakeup_api_last_request_datetime";
	public static final String PREF_KEY_UQWAKEUP_API_LAST_WEATHER_ID = "uqwakeup_api_last_weather";

	// 強制アップデートダイアログ表示済み
	public static final String PREF_KEY_MANUAL_UPDATE_DIALOG_DISPLAYED = "manual_update_dialog_displayed";
	/**
	 * The last check time and the version code checked at that time are stored side by side, so a
	 * check can be repeated when either one changes.
	 */
	public static final String PREF_KEY_MANUAL_UPDATE_LAST_CHECKED = "manual_update_last_checked";
	public static final String PREF_KEY_MANUAL_UPDATE_LAST_CHECKED_VERSION_CODE = "manual_update_last_checked_version_code";

	// Preference Key ############################

	// Bundle Key ############################
	public static final String BUNDLE_KEY_BARCODE_IMAGE_URL = "barcode_image_url";
	/**
	 * Bundle keys are extra names shared by whoever puts a value into an Intent or Bundle and
	 * whoever reads it back; both sides must use the same constant or the reader gets nothing.
	 */
	public static final String BUNDLE_KEY_ARCAMERA_MARKER = "armarker_item";
	public static final String BUNDLE_KEY_STORE_MASTER_ITEM_LIST = "BUNDLE_KEY_STORE_MASTER_ITEM_LIST";
	public static final String BUNDLE_KEY_STORE_MASTER_ITEM = "StoreMasterItem";
	public static final String BUNDLE_KEY_COUPON_DELIVER_EVENT_ID = "coupon_deliver_event_id";
	public static final String BUNDLE_KEY_MAP_STATE = "BUNDLE_KEY_MAP_STATE";
	public static final String BUNDLE_KEY_LINK_DATA = "link-data";
	
	// Push
	public static final String BUNDLE_KEY_PUSH_ID = "push_id";
	public static final String BUNDLE_KEY_PUSH_TRANSITION_URL = "transition_url";
	public static final String BUNDLE_KEY_PUSH_MESSAGE = "push_message";
	public static final String BUNDLE_KEY_SELECTED_NEWS_TYPE = "news_type";
	public static final String BUNDLE_KEY_STORE_NO = "store_no";
	public static final String BUNDLE_KEY_NEED_USER_REGISTRATION = "needUserRegistration";
	public static final String BUNDLE_KEY_STORE_LOCATOR_SEARCH_CHECKLIST = "checklist";
	public static final String BUNDLE_KEY_STORE_LOCATOR_SEARCH_PREFECTURE = "prefecture";
	public static final String BUNDLE_KEY_STORE_LOCATOR_SEARCH_FREETEXT = "freetext";
	public static final String BUNDLE_KEY_STORE_LOCATOR_PREFECTURE_ITEM = "PrefectureItem";
	public static final String BUNDLE_KEY_STORE_COUPON_ITEM = "coupon_item";
	
	// Webview
	public static final String BUNDLE_KEY_TRANSITION_TYPE = "transition_type";
	public static final String BUNDLE_KEY_POP_UP_TITLE = "pop_up_title";
	public static final String BUNDLE_KEY_BANNER_ID = "banner_id";
	public static final String BUNDLE_KEY_TITLE = "title";
	public static final String BUNDLE_KEY_MESSAGE = "message";
	public static final String BUNDLE_KEY_TAG_FLAG = "tag_frag";
	public static final String BUNDLE_KEY_OUT_RESULT = "out_result";
	// Bundle Key ############################

	// JSON Key ############################
	public static final String JSON_KEY_RESULT = "result";
	/**
	 * Field names as they appear in API request and response JSON, so a value here must match the
	 * server's spelling exactly.
	 */
	public static final String JSON_KEY_CODE = "code";
	public static final String JSON_KEY_MESSAGE = "message";
	public static final String JSON_KEY_API = "api";
	public static final String JSON_KEY_API_ID = "api_id";
	public static final String JSON_KEY_API_RESPONSE = "api_response";
	public static final String JSON_KEY_USED_DATETIME = "used_datetime";
	public static final String JSON_KEY_DATA_HASH = "data_hash";
	public static final String JSON_KEY_DEVICE_HASH = "device_hash";
	public static final String JSON_KEY_COUNTRY = "country";
	public static final String JSON_KEY_SEX = "sex";
	public static final String JSON_KEY_BIRTHDAY = "birthday";
	public static final String JSON_KEY_ZIP_CODE = "zip_code";
	public static final String JSON_KEY_EC_MEMBER_ID = "ec_member_id";
	public static final String JSON_KEY_NEW_RELEASE_URL = "new_release_url";
	public static final String JSON_KEY_BARCODE = "barcode";
	public static final String JSON_KEY_ARCAMERA = "arcamera";
	public static final String JSON_KEY_STORE_NO = "store_no";
	public static final String JSON_KEY_LIMIT = "limit";
	public static final String JSON_KEY_COUPON_DELIVER_EVENT_ID = "coupon_deliver_event_id";
	public static final String JSON_KEY_LOG_ID = "log_id";
	public static final String JSON_KEY_COMMON_HEADER = "common_header";
	// JSON Key ############################

	// Date ############################
	public static final int BIRTHDAY_DEFAULT_YEAR = 1990;
	public static final int BIRTHDAY_DEFAULT_MONTH_OF_YEAR = 0; // CAUTION:
																// months start
																// at 0 (January).
	public static final int BIRTHDAY_DEFAULT_DAY_OF_MONTH = 1;
	// Date ############################

	// Common ############################
	public static final int API_RESPONSE_CODE_01 = 1;
	/**
	 * Upper-case tags that are separate from the lower-case JSON and preference keys for the same
	 * fields; do not swap one set for the other.
	 */
	public static final String BIRTHDAY = "BIRTHDAY";
	public static final String SEX = "SEX";
	public static final String ZIP_CODE = "ZIP_CODE";
	// Common ############################

	public static final String APP_SCHEMA_UQLinkBarcode = "uniqloapp://barcode";
	public static final String APP_SCHEMA_THREE_AXIS_LIFETOOLS = "uniqloapp://lifetools";
	public static final String APP_SCHEMA_THREE_AXIS_STORES = "uniqloapp://stores";
	public static final String APP_SCHEMA_THREE_AXIS_UNIQLO = "uniqloapp://uniqlo";
	public static final String APP_SCHEMA_UQLinkStoreLocator = "uniqloapp://storelocator";
	public static final String APP_SCHEMA_MY_STORE_LIST = "uniqloapp://mystore";
	public static final String APP_SCHEMA_MYSTORE_NEWS = "uniqloapp://mystore_news";
	public static final String APP_SCHEMA_ENEWS_LETTER = "uniqloapp://enewsletter";
	public static final String APP_SCHEMA_UNIQLO_NEWS = "uniqloapp://uniqlo_news";
	public static final String APP_SCHEMA_UNIQLO_COMMUNITY = "uniqloapp://community";

	public static final String APP_SCHEMA_UQLinkChirashi = "uniqloapp://chirashi";
	public static final String APP_SCHEMA_UQLinkCoupon = "uniqloapp://coupon";
	public static final String APP_SCHEMA_UQLinkCoupons = "uniqloapp://coupons";
	public static final String APP_SCHEMA_UQLinkArCamera = "uniqloapp://arcamera";
	public static final String APP_SCHEMA_UQLinkApps = "uniqloapp://apps";

	public static final String APP_SCHEMA_UQLinkSettings = "uniqloapp://settings";
	public static final String APP_SCHEMA_UQLinkNews = "uniqloapp://news";


	public static final String APP_SCHEMA_UQLinkUserRegistration = "uniqloapp://user_registration";

	/**
	 * The mapping from scheme to URL is left entirely to the configuration, so different
	 * deployments can send the same scheme to different pages.
	 */
	public static String getUrlFromScheme(String schema)
	{
		return getCurrentConfiguration()
				.getUrlFromScheme(schema);
	}

	/**
	 * This builder and the ones that follow share one pattern: take a title and URL string from
	 * Start, parse the URL with URI.create and hand both to the URI overload of
	 * APP_SCHEMA_WebSchema. URI.create throws IllegalArgumentException on a malformed URL string,
	 * so bad server data surfaces here.
	 */
	public static final String APP_SCHEMA_UQLinkOnlineStore(Start start) throws UnsupportedEncodingException
	{
		return APP_SCHEMA_WebSchema(start.getOnlineStoreTitle(), URI.create(start.getOnlineStoreUrl()));
	}

	public static final String APP_SCHEMA_UQLinkOnlineStoreMen(Start start) throws UnsupportedEncodingException
	{
		return APP_SCHEMA_WebSchema(start.getEcMenTitle(), URI.create(start.getEcMenUrl()));
	}
	public static final String APP_SCHEMA_UQLinkOnlineStoreWomen(Start start) throws UnsupportedEncodingException
	{
		return APP_SCHEMA_WebSchema(start.getEcWomenTitle(), URI.create(start.getEcWomenUrl()));
	}
	public static final String APP_SCHEMA_UQLinkOnlineStoreKids(Start start) throws UnsupportedEncodingException
	{
		return APP_SCHEMA_WebSchema(start.getEcKidsTitle(), URI.create(start.getEcKidsUrl()));
	}
	public static final String APP_SCHEMA_UQLinkOnlineStoreBaby(Start start) throws UnsupportedEncodingException
	{
		return APP_SCHEMA_WebSchema(start.getEcBabyTitle(), URI.create(start.getEcBabyUrl()));
	}

	public static final String APP_SCHEMA_UQLinkStyleDictionary(Start start) throws UnsupportedEncodingException
	{
		return APP_SCHEMA_WebSchema(start.getStyleDictionaryTitle(), URI.create(start.getStyleDictionaryUrl()));
	}

	public static final String APP_SCHEMA_UQLinkUniqloCalendar(Start start) throws UnsupportedEncodingException
	{
		return APP_SCHEMA_WebSchema(start.getUniqloCalendarTitle(), URI.create(start.getUniqloCalendarUrl()));
	}

	public static final String APP_SCHEMA_UQLinkUniqlock(Start start) throws UnsupportedEncodingException
	{
		return APP_SCHEMA_WebSchema(start.getUniqlockTitle(), URI.create(start.getUniqlockUrl()));
	}

	public static final String APP_SCHEMA_UQLinkCommunity(Start start) throws UnsupportedEncodingException
	{
		return APP_SCHEMA_WebSchema(start.getUniqloSnsListTitle(), URI.create(start.getUniqloSnsListUrl()));
	}

	public static String APP_SCHEMA_UQLinkLifeTools(Start start) throws UnsupportedEncodingException
	{
		return APP_SCHEMA_WebSchema(start.getLifeToolsTitle(), URI.create(start.getLifeToolsUrl()));	
	}

	public static final String APP_SCHEMA_APP_USE(Start start) throws UnsupportedEncodingException
	{
		return APP_SCHEMA_WebSchema(start.getAppUseTitle(), URI.create(start.getAppUseUrl()));
	}

	public static final String APP_SCHEMA_PRIVACY_POLICY(Start start) throws UnsupportedEncodingException
	{
		return APP_SCHEMA_WebSchema(start.getPrivacyPolicyTitle(), URI.create(start.getPrivacyPolicyUrl()));
	}
	
	public static final String APP_SCHEMA_QA(Start start) throws UnsupportedEncodingException
	{
		return APP_SCHEMA_WebSchema(start.getQaTitle(), URI.create(start.getQaUrl()));
	}

	public static final String APP_SCHEMA_CONDITIONS(Start start) throws UnsupportedEncodingException
	{
		return APP_SCHEMA_WebSchema(start.getConditionsTitle(), URI.create(start.getConditionsUrl()));
	}

	/**
	 * The String overload passes the URL through untouched and declares no checked exception.
	 */
	public static String APP_SCHEMA_WebSchema(String title, String url)
	{
		return getCurrentConfiguration()
				.APP_SCHEMA_WebSchema(title, url);
	}
	/**
	 * Only this URI overload declares UnsupportedEncodingException, which is why every Start-based
	 * builder above declares it too.
	 */
	public static String APP_SCHEMA_WebSchema(String title, URI url) throws UnsupportedEncodingException
	{
		return getCurrentConfiguration()
				.APP_SCHEMA_WebSchema(title, url);
	}

	/**
	 * Aliases that point at the same string as the UQLink constants, so a comparison with either
	 * name matches the same link.
	 */
	public static final String APP_SCHEMA_BARCODE = APP_SCHEMA_UQLinkBarcode;
	public static final String APP_SCHEMA_ARCAMERA = APP_SCHEMA_UQLinkArCamera;
	public static final String APP_SCHEMA_SHOP_LOCATOR_ITEM = "uniqloapp://store-locator-item";

	public static final String APP_SCHEMA_ONLINESTORE = "uniqloapp://onlinestore";
	public static final String APP_SCHEMA_ONLINESTORE_MEN = "uniqloapp://onlinestore_men";
	public static final String APP_SCHEMA_ONLINESTORE_WOMEN = "uniqloapp://onlinestore_women";
	public static final String APP_SCHEMA_ONLINESTORE_KIDS = "uniqloapp://onlinestore_kids";
	public static final String APP_SCHEMA_ONLINESTORE_BABY = "uniqloapp://onlinestore_baby";
	public static final String APP_SCHEMA_STYLE_DICTINARY = "uniqloapp://style_dictionary";
	public static final String APP_SCHEMA_UQLinkUniqloCalendar = "uniqlocalendar:";
	public static final String APP_SCHEMA_UQLinkUniqloWakeUp = "uniqlowakeup:";
	public static final String APP_SCHEMA_UQLinkUniqlock= "uniqlock:";
	public static final String APP_SCHEMA_UQLinkUniqlooks= "uniqlooks:";
	public static final String APP_SCHEMA_UQLinkUTCamera= "utcamera:";
	public static final String APP_SCHEMA_UNIQLO_APPSERIES = "uniqloapp://app_series";

	/**
	 * Holds the one active configuration that every forwarding method reads; it is null until
	 * setCurrentConfiguration is called.
	 */
	private static LocalConfiguration currentConfiguration_;

	public static boolean checkExternalAppUrl(String urlString)
	{
		return getCurrentConfiguration()
				.checkExternalAppUrl(urlString);
	}

	/**
	 * Meant for a WebView client: returning true means the URL has been dealt with here and the
	 * WebView should not load it.
	 */
	public static boolean shouldOverrideUrlLoading(WebView view, String urlString)
	{
		// The configuration gets the first chance, so its own handling takes priority over the
		// browser fallback.
		if (getCurrentConfiguration()
				.shouldOverrideUrlLoading(view, urlString))
		{
			return true;
		}
		// If the configuration says the URL belongs in a browser, it is opened outside the app.
		// true is returned even if opening fails, because openBrowser catches the error.
		if (checkLaunchBrowser(urlString))
		{
			openBrowser(urlString);
			return true;
		}
		// Neither rule matched, so the WebView goes on and loads the URL itself.
		return false;
	}

	/**
	 * Public so callers can ask the question without opening anything; shouldOverrideUrlLoading
	 * uses the same test before it calls openBrowser.
	 */
	public static boolean checkLaunchBrowser(String urlString)
	{
		return getCurrentConfiguration()
				.checkLaunchBrowser(urlString);
	}

	// ######################################################
	// external function
	// ######################################################

	public static final String FACEBOOK_SHARE_URL = "https://www.facebook.com/dialog/feed?app_id=YOUR_FACEBOOK_APP_ID&link=http://api.apparel.example/app/";

	/**
	 * The share URL ends with an empty text parameter, so callers append the message text straight
	 * after it.
	 */
	public static final String TWITTER_SHARE_URL = "http://twitter.com/intent/tweet?hashtags=uniqlo_app&text=";

	// headers
	public static final String X_UNQ_APP_TYPE = "1";
	public static final String X_UNQ_OS_TYPE = "1";

	public static String getAppliVersion(Context context)
	{
		// Stays null when the package lookup fails, so callers must allow for a null result.
		String versionName = null;
		try
		{
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// Combines the name and the code, e.g. versionName "3.1.0" and versionCode 42 give
			// "3.1.0(42)"; Locale.US keeps the digits in ASCII.
			versionName = String.format(Locale.US, "%s(%d)", packageInfo.versionName, packageInfo.versionCode);

		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * ユーザーに見せるバージョン名を返す
	 * 
	 * @param context
	 * @throws PackageManager.NameNotFoundException
	 */
	public static String getAppliVersionForUser(Context context) throws PackageManager.NameNotFoundException
	{
		// Unlike getAppliVersion, this method does not catch the lookup failure;
		// NameNotFoundException goes to the caller, and the result has no version code appended.
		String versionName = null;

		PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		versionName = packageInfo.versionName;

		return versionName;
	}

	/**
	 * バージョンコードを返す
	 */
	public static int getVersionCode(Context context) {
		PackageInfo packageInfo;
		PackageManager packageManager = context.getPackageManager();
		// Falls back to 0 when the package lookup fails, so a 0 result means the code could not be
		// read.
		int ret = 0;
		try {
			packageInfo = packageManager.getPackageInfo(context.getPackageName(),0);
			ret = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return ret;
	}

	public static String getStringOK(Context ctx)
	{
		// The platform's own "OK" text is the default; an "ok" entry in the configuration's string
		// array overrides it. Cancel, Yes and No below work the same way with their own keys.
		return getString(ctx, "ok", ctx.getString(android.R.string.ok));
	}

	public static String getStringCancel(Context ctx)
	{
		return getString(ctx, "cancel", ctx.getString(android.R.string.cancel));
	}

	public static String getStringYes(Context ctx)
	{
		return getString(ctx, "yes", ctx.getString(android.R.string.yes));
	}

	public static String getStringNo(Context ctx)
	{
		return getString(ctx, "no", ctx.getString(android.R.string.no));
	}

	/**
	 * Looks up a text by key in an array resource chosen by the configuration, and falls back to
	 * defaultValue when no array is set, no key matches, or reading fails.
	 */
	public static String getString(Context ctx, String id, String defaultValue)
	{
		String result = defaultValue;
		TypedArray strings = null;

		int resId = getCurrentConfiguration()
				.getStringArrayId();
		// A resource id of 0 means the configuration supplies no array, so the resources are never
		// touched and the default is returned.
		if (resId != 0)
		{

			try
			{
				// Each item of this array must itself be a text array of at least two entries: the
				// key first, then the text.
				strings = ctx.getResources().obtainTypedArray(resId);
				for (int i = 0; i < strings.length(); ++i)
				{
					// A linear scan in array order; e.g. for id "ok" and an item {"ok", "Okay"},
					// the method returns "Okay".
					String searchKey = (String) strings.getTextArray(i)[0];
					if (id.equals(searchKey))
					{
						// break keeps the first match, so if a key appears twice the earlier item
						// wins.
						result = (String) strings.getTextArray(i)[1];
						break;
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				// The TypedArray is recycled in finally, so it is released on every path once it
				// has been obtained.
				if (strings != null)
				{
					strings.recycle();
				}
			}
		}
		return result;
	}

	public static String getDeviceModel()
	{
		// Joins three Build fields with single spaces, in the order brand, model, manufacturer.
		return Build.BRAND + " " + Build.MODEL + " " + Build.MANUFACTURER;
	}

	public static File getDatabaseFileBarcode(Context applicationContext)
	{
		return getCurrentConfiguration()
				.getDatabaseFileBarcode();
	}

	public static File getDatabaseFileArcamera(Context applicationContext)
	{
		return getCurrentConfiguration()
				.getDatabaseFileArcamera();
	}

	public static File getDatabaseFileCoupon(Context applicationContext)
	{
		return getCurrentConfiguration()
				.getDatabaseFileCoupon();
	}

	public static int getBarcodeHistoryCount()
	{
		return getCurrentConfiguration()
				.getBarcodeHistoryCount();
	}

	public static int getARCameraHistoryCount()
	{
		return getCurrentConfiguration()
				.getARCameraHistoryCount();
	}

	/**
	 * Together with isPushDeviceLogEnable, this lets the configuration turn the push device log on
	 * or off and set how many entries it keeps.
	 */
	public static int getPushDeviceLogHoldCount()
	{
		return getCurrentConfiguration()
				.getPushDeviceLogHoldCount();
	}

	public static boolean isPushDeviceLogEnable()
	{
		return getCurrentConfiguration()
				.isPushDeviceLogEnable();
	}

	public static boolean isGoogleAnalyticsEnable()
	{
		return getCurrentConfiguration()
				.isGoogleAnalyticsEnable();
	}

	/**
	 * Supplies a position as float latitude and longitude; it is the type of the public
	 * defaultLocation field.
	 */
	public static interface UQLocationHandler
	{
		public float getLatitude();
		public float getLongitude();
	}

	/**
	 * Passes the stored user settings and the destination coordinates unchanged to the
	 * configuration, which decides how the route is shown.
	 */
	public static void openRouteFinder(UserSettingsModel pref, float latitude, float longitude)
	{
		LocalConfiguration config = getCurrentConfiguration();
		config.openRouteFinder(pref, latitude, longitude);

	}

	/**
	 * ブラウザーを起動
	 * 
	 * @param urlString
	 */
	public static void openBrowser(String urlString)
	{
		// Starts the activity from the application context taken from ModuleManager, so the caller
		// does not need an Activity.
		try
		{
			Uri uri = Uri.parse(urlString);

			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			// Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context
			// that is not an Activity, such as the application context used here.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ModuleManager.getInstance().getApplicationContext().startActivity(intent);
		}
		catch (NullPointerException e)
		{
			e.printStackTrace();
		}
		catch (ActivityNotFoundException e)
		{
			// 端末にブラウザアプリが無い場合
			e.printStackTrace();
		}
	}

	public static String getExternalAppNavDialogText()
	{
		return getCurrentConfiguration()
				.getExternalAppNavDialogText();
	}

	public static String getExternalAppNavDialogOk()
	{
		return getCurrentConfiguration()
				.getExternalAppNavDialogOk();
	}

	public static String getExternalAppNavDialogCancel()
	{
		return getCurrentConfiguration()
				.getExternalAppNavDialogCancel();
	}

	public static String getDistanceDisplayType()
	{
		return getCurrentConfiguration()
				.getDistanceDisplayType();
	}

	public static String getLocaleCode()
	{
		return getCurrentConfiguration()
				.getLocaleCode();
	}

	public static int getStoreLocatorSearchLimit()
	{
		return getCurrentConfiguration()
				.getStoreLocatorSearchLimit();
	}

	/**
	 * Returns the field as it is with no null check; every forwarding method relies on the
	 * configuration having been set already.
	 */
	public static LocalConfiguration getCurrentConfiguration()
	{
		return currentConfiguration_;
	}

	/**
	 * Replaces the active configuration for all later calls; calls already in progress keep the
	 * object they fetched.
	 */
	public static void setCurrentConfiguration(LocalConfiguration currentConfiguration)
	{
		currentConfiguration_ = currentConfiguration;
	}

	public static boolean isStoreNewsAvailable()
	{
		return getCurrentConfiguration()
				.isStoreNewsAvailable();
	}

	/**
	 * The set of values and behaviours that change between deployments; each forwarding static
	 * method in this class calls exactly one method of this interface.
	 */
	public static interface LocalConfiguration
	{

		File getDatabaseFileCoupon();
		
		String getWeatherApiHost();

		String getWeatherApiPort();

		String getUtCameraPakage();

		String getUtCameraClassName();

		String getUrlFromScheme(String schema);

		int getBarcodeHistoryCount();

		int getARCameraHistoryCount();

		File getDatabaseFileBarcode();

		File getDatabaseFileArcamera();

		boolean isGoogleAnalyticsEnable();

		/**
		 * Returns true when the implementation has handled the URL itself; the outer
		 * shouldOverrideUrlLoading then returns true at once and skips the browser check.
		 */
		boolean shouldOverrideUrlLoading(WebView view, String urlString);

		boolean checkExternalAppUrl(String urlString);

		boolean checkLaunchBrowser(String urlString);

		void openRouteFinder(UserSettingsModel pref, float latitude, float longitude);

		String getExternalAppNavDialogCancel();

		String getExternalAppNavDialogOk();

		String getExternalAppNavDialogText();

		/**
		 * May return 0, which getString treats as meaning there is no override array.
		 */
		int getStringArrayId();

		String getDistanceDisplayType();

		boolean isPushDeviceLogEnable();

		int getPushDeviceLogHoldCount();

		String getLocaleCode();

		int getStoreLocatorSearchLimit();

		boolean isStoreNewsAvailable();

		/**
		 * The two overloads differ in their checked exception: only the URI version may throw
		 * UnsupportedEncodingException.
		 */
		String APP_SCHEMA_WebSchema(String title, String url);

		String APP_SCHEMA_WebSchema(String title, URI uri) throws UnsupportedEncodingException;

		int getApiTimeoutInSeconds();

		File getStoreLocatorDatabaseFile();

		/**
		 * Receives the same Start object that API_GET_CHIRASHI is given, so the URL can vary with
		 * the data the server returned at start-up.
		 */
		String getChirashiApiUrl(Start start);
	}
}
