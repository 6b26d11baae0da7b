/*
 * Supplies the locale-specific values that GlobalConfig.LocalConfiguration asks for, mostly
 * integers, booleans and strings read from this app's resources. It also decides where the
 * barcode, coupon, camera and store-locator database files live, and handles app-scheme URLs:
 * checkExternalAppUrl launches another app or falls back to a confirm dialog,
 * shouldOverrideUrlLoading routes in-app links through StoryManager, and getUrlFromScheme wraps
 * web links in the app's web scheme. All lookups go through the application context taken at
 * construction.
 */
package com.dorritor.de.catalogue;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.WebView;

import com.dorritor.global.GlobalConfig;
import com.dorritor.global.common.dialog.alert_dialog.UQAlertDialogFragment;
import com.dorritor.global.fragments.FragmentFactory;
import com.dorritor.global.fragments.UQFragment;
import com.dorritor.global.models.gen.Start;
import com.dorritor.global.models.global.UserSettingsModel;
import com.dorritor.global.story.StoryManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URI;

public class LocalConfigurationHandler implements GlobalConfig.LocalConfiguration {

	private final Context context_;

	public LocalConfigurationHandler(Context context) {
		// Keeping the application context rather than the caller's means this handler holds no
		// activity alive.
		this.context_ = context.getApplicationContext();
	}

	@Override
	public int getBarcodeHistoryCount() {
		return context_.getResources().getInteger(R.integer.barcode_history_count);
	}

	@Override
	public int getARCameraHistoryCount() {
		return context_.getResources().getInteger(R.integer.ar_camera_history_count);
	}

	@Override
	public int getPushDeviceLogHoldCount() {
		return context_.getResources().getInteger(R.integer.push_device_log_hold_count);
	}

	@Override
	public boolean isPushDeviceLogEnable() {
		return context_.getResources().getBoolean(R.bool.push_device_log_enable);
	}

	/**
	 * Returns false for every URL in this build.
	 */
	@Override
	public boolean checkLaunchBrowser(final String url) {
		// URLがラッチするブラウザを起動するかどうか。
		// Returns:
		// ラッチする場合はtrue

		return false;
	}

	@Override
	public boolean checkExternalAppUrl(String url) {
		// Only the two external-app schemes are handled here; null or any other URL returns false.
		if (url != null
				&& (url.startsWith("utcamera:") || url.startsWith("uniqlowakeup:"))) {
			
			// Below API 16 a '+' in the link is turned into a space before parsing; newer releases
			// parse the URL unchanged.
			Uri uri = Uri.parse((Build.VERSION.SDK_INT < 16) ? url.replace("+", " ") : url);
			
			try {
				final String appSheme = uri.getScheme() + "://";
				final Uri appShemeUri = Uri.parse(appSheme);
				final Intent intent = new Intent(Intent.ACTION_VIEW, appShemeUri);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				StoryManager.getInstance().openExternalApp(intent);
			} catch (ActivityNotFoundException e) {
				String alertTitle = context_
						.getString(R.string.external_app_nav_dialog_text,
								uri.getQueryParameter("title"));
				final UQAlertDialogFragment dialogFragment = UQAlertDialogFragment
						.newInstance(FragmentFactory.getInstance(), null,
								alertTitle);
				dialogFragment.setPositiveButtonClickListener(context_
						.getString(R.string.external_app_nav_dialog_ok),
						new ExternalAppDialogOkButtonHandler(dialogFragment,
								uri));
				dialogFragment.setNegativeButtonClickListener(context_
						.getString(R.string.external_app_nav_dialog_cancel),
						new View.OnClickListener() {
							@Override
							public void onClick(View arg) {
								dialogFragment.dismiss();
							}
						});
				StoryManager.getInstance().openDialogFragment(dialogFragment);
			}
			// true is returned for both handled schemes, whether the app opened or the dialog was
			// shown.
			return true;
		}
		return false;
	}

	@Override
	public String getUrlFromScheme(String schema) {
		if (schema == null) {
			return null;
		}

		String url = null;
		// Links already in the app's web scheme pass through unchanged, http and https links are
		// wrapped with the title "web", and any other input yields null.
		if (schema.startsWith("uniqloapp://web?")) {
			// そのまま
			url = schema;
		}
		if (schema.startsWith("http://") || schema.startsWith("https://")) {
			url = GlobalConfig.APP_SCHEMA_WebSchema("web", schema);
		}

		return url;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Five app schemes are caught; the matching fragment is shown as a modal window and true
		// stops the WebView from loading the URL itself. Any other URL returns false and loads in
		// the WebView.
		if (url != null
				&& (url.startsWith("uniqloapp:") || url.startsWith("uniqlock:")
						|| url.startsWith("uniqlocalendar:") || url.startsWith("utcamera:") || url
							.startsWith("uniqlowakeup:"))) {
			final StoryManager sm = StoryManager.getInstance();
			final UQFragment fragment = sm.queryUrl(url);
			sm.swapModalWindow(fragment);
			return true;
		}
		return false;
	}

	@Override
	public File getDatabaseFileArcamera() {
		File appdir = context_.getExternalFilesDir("arcamera");
		if (appdir == null) {
			// 外部ストレージがマウントされていない状況
			// 内部ストレージにも保存したい
			appdir = context_.getDir("arcamera", Context.MODE_PRIVATE);
		}
		return new File(appdir,
				context_.getString(R.string.db_file_name_ar_camera));
	}

	@Override
	public String APP_SCHEMA_WebSchema(String title, URI url)
			throws UnsupportedEncodingException {
		// The format resource receives the encoded URL first and the encoded title second; this
		// overload converts the URI to ASCII before encoding.
		final String encoded = Uri.encode(url.toASCIIString(), "UTF-8");
		final String viewTitle = Uri.encode(title, "UTF-8");
		return context_.getString(R.string.app_schema_web_schema, encoded,
				viewTitle);
	}

	@Override
	public String APP_SCHEMA_WebSchema(String title, String url) {
		final String encoded = Uri.encode(url, "UTF-8");
		final String viewTitle = Uri.encode(title, "UTF-8");
		return context_.getString(R.string.app_schema_web_schema, encoded,
				viewTitle);
	}

	@Override
	public int getApiTimeoutInSeconds() {
		return context_.getResources().getInteger(R.integer.api_timeout_in_seconds);
	}

	@Override
	public boolean isGoogleAnalyticsEnable() {
		return true;	
	}

	@Override
	public String getWeatherApiHost() {
		return context_.getString(R.string.weather_api_host);
	}

	@Override
	public String getWeatherApiPort() {
		return context_.getString(R.string.weather_api_port);
	}

	@Override
	public String getLocaleCode() {
		return context_.getString(R.string.locale_code);
	}

	@Override
	public String getUtCameraPakage() {
		return context_.getString(R.string.ut_camera_pakage);
	}

	@Override
	public String getUtCameraClassName() {
		return context_.getString(R.string.ut_camera_class_name);
	}

	@Override
	public String getExternalAppNavDialogText() {
		return context_.getString(R.string.external_app_nav_dialog_text);
	}

	@Override
	public String getExternalAppNavDialogOk() {
		return context_.getString(R.string.external_app_nav_dialog_ok);
	}

	@Override
	public String getExternalAppNavDialogCancel() {
		return context_.getString(R.string.external_app_nav_dialog_cancel);
	}

	@Override
	public String getChirashiApiUrl(Start model) {
		if (model == null) {
			return null;
		} else {
			return model.getChirashiApiDomain() + context_.getString(R.string.get_chirashi_api_path);
		}
	}

	@Override
	public int getStringArrayId() {
		return 0;
	}

	@Override
	public String getDistanceDisplayType() {
		return context_.getString(R.string.distance_display_type);
	}

	@Override
	public File getDatabaseFileBarcode() {
		// Unlike the camera and store-locator files, the barcode database always sits in internal
		// app storage, with no external option.
		File appdir = context_.getDir("barcode", Context.MODE_PRIVATE);
		return new File(appdir,
				context_.getString(R.string.db_file_name_barcode));
	}

	@Override
	public boolean isStoreNewsAvailable() {
		return false;
	}

	@Override
	public File getStoreLocatorDatabaseFile() {
		// ファイル保存先を決める。
		File appdir = context_.getExternalCacheDir();
		if (appdir == null) {
			// 外部ストレージがマウントされていない状況
			// 内部ストレージにも保存したい
			appdir = context_.getCacheDir();
		}

		// The store-locator file lives in a cache directory, which the system may clear when space
		// runs low, so it can be gone between runs.
		return new File(appdir,
				context_.getString(R.string.db_file_name_store_locator));
	}

	@Override
	public int getStoreLocatorSearchLimit() {
		return context_.getResources().getInteger(R.integer.store_locator_search_limit);
	}

	@Override
	public File getDatabaseFileCoupon() {
		File appdir = context_.getDir(context_.getString(R.string.db_name_coupon), Context.MODE_PRIVATE);
		return new File(appdir,
				context_.getString(R.string.db_file_name_coupon));
	}

	@Override
	public void openRouteFinder(UserSettingsModel settings, float lat, float lon) {
		try {
			final float lat_from = settings.getLatitude();
			final float lon_from = settings.getLongitude();
			final float lat_to = lat;
			final float lon_to = lon;
			// The route format resource takes four floats in this order: start latitude, start
			// longitude, end latitude, end longitude; the start is the user's saved position.
			String url = context_
					.getString(R.string.google_maps_rout_url_format, lat_from,
							lon_from, lat_to, lon_to);
			final Uri uri = Uri.parse(url);
			final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			StoryManager.getInstance().openExternalApp(intent);
		} catch (ActivityNotFoundException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Holds the dialog and the parsed link so the OK tap can close the one and follow the other.
	 */
	private static class ExternalAppDialogOkButtonHandler implements
			View.OnClickListener {
		private UQAlertDialogFragment dialogFragment_;
		private Uri uri_;

		ExternalAppDialogOkButtonHandler(
				UQAlertDialogFragment dialogFragment, Uri uri) {
			this.dialogFragment_ = dialogFragment;
			this.uri_ = uri;
		}

		@Override
		public void onClick(View arg) {
			dialogFragment_.dismiss();
			// The url parameter, already decoded by getQueryParameter, is decoded once more before
			// parsing; without it the tap only closes the dialog.
			String appSchema = uri_.getQueryParameter("url");
			if (appSchema != null) {
				try {
					appSchema = Uri.decode(appSchema);
					final Uri appShemeUri = Uri.parse(appSchema);
					final Intent intent = new Intent(Intent.ACTION_VIEW,
							appShemeUri);
					StoryManager.getInstance().openExternalApp(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

}
