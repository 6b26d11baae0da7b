/*
 * Records user actions as tab-separated lines (time in seconds, action path, URL-encoded params).
 * Each line is appended through native methods to a log file and its index in the app's files
 * directory, and the same action is also passed to the GA utility. initialize must create the
 * singleton before getInstance or the static ALOG, ALOGS and ATSN shortcuts run; otherwise they
 * throw IllegalStateException. Once the native count reaches the configured hold count,
 * sendToServer renames the files to ".sending" names and starts an AsyncTask that posts them. A
 * busy flag and the last transition name are state shared across these calls.
 */
package com.dorritor.global.analytics;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.dorritor.global.GlobalConfig;
import com.dorritor.global.common.DebugLogger;
import com.dorritor.global.fragments.TransitionContext;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.ModelUtils;
import com.dorritor.global.models.gen.JniHelper;
import com.dorritor.global.models.global.UserSettingsModel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsManager {

	/**
	 * Posts one batch off the main thread and deletes the sending files only on a server code of
	 * 0. On a network error, a parse error or a non-zero code the files stay, and the next
	 * sendToServer sends that leftover sending file again instead of renaming a new log.
	 */
	public class AnalyticsSenderTask extends AsyncTask<Void, Void, Void> {

		private final File logFile_;
		private final File indexFile_;
		private final String body_;
		private final HttpPost request_;
		private final DebugLogger logger_;
		private final String requestParams_;

		public AnalyticsSenderTask(File logFile, File indexFile, String body, HttpPost request, String requestParams) {
			logger_ = new DebugLogger(this.getClass(), "AnalyticsSenderTask");

			logFile_ = logFile;
			indexFile_ = indexFile;
			body_ = body;
			request_ = request;
			requestParams_ = requestParams;
		}

		@Override
		protected Void doInBackground(Void... params) {
			DefaultHttpClient client = new DefaultHttpClient();
			try {
				ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
				// request_params carries the JSON array built in sendToServer; log_params carries
				// the log text read natively from the sending file.
				parameters.add(new BasicNameValuePair("request_params", requestParams_));
				parameters.add(new BasicNameValuePair("log_params", body_));
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(parameters);
				request_.setEntity(entity);

				HttpResponse response = client.execute(request_);
				String ret = EntityUtils.toString(response.getEntity());
				logger_.log("------------------------------------");
				logger_.log("request_params=" + requestParams_);
				logger_.log("------------- log_params -----------\n" + body_);
				logger_.log("------------- RESPONSE -------------");
				logger_.log(ret);
				logger_.log("------------------------------------");
				JSONObject obj = new JSONObject(ret);
				// A response without common_header or code throws JSONException, which is caught
				// below, so such a reply also leaves both files for a retry.
				if (obj.getJSONObject("common_header").getInt("code") == 0) {
					logFile_.delete();
					indexFile_.delete();
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				// Runs on every path, including the caught exceptions, so the client's connections
				// are released either way.
				client.getConnectionManager().shutdown();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Clearing the flag reopens doSendToServer; without this no later upload would ever
			// start.
			setBusy(false);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// A cancelled task also clears the flag, since onPostExecute does not run after
			// cancellation.
			setBusy(false);
		}

	}

	private static final String API_NAME = "pushDeviceLog";
	private static final String TAG = "AnalyticsManager";

	public static final String ANALYTICS_ACTION_EVENT_FILE_NAME = "uniqlo_action.dat";

	public static final String A_ACTION_START = "/start/";
	public static final String A_ACTION_INIT = "/init/";

	public static final String A_ACTION_DEVICE_UPDATE = "/device/update";
	public static final String A_ACTION_USER_INSERT = "/user/insert/";
	public static final String A_ACTION_USER_UPDATE = "/user/update/";
	public static final String A_ACTION_USER_EDIT = "/user/edit/";
	public static final String A_ACTION_USER_SKIP = "/user/skip/";
	public static final String A_ACTION_LOGIN = "/login/";
	public static final String A_ACTION_UNIQLO = "/uniqlo/";

	/**
	 * A_TRANSITION_* values are bare screen names. When no action is given, setAction wraps the
	 * current one in slashes, so "stores" becomes "/stores/", equal to A_ACTION_STORES.
	 */
	public static final String A_TRANSITION_UNIQLO = "uniqlo";
	public static final String A_TRANSITION_CHIRASHI = "chirashi";
	public static final String A_ACTION_CHIRASHI = "/chirashi/";
	public static final String A_ACTION_CHIRASHI_URL = "/chirashi/url/";
	public static final String A_TRANSITION_LEFTTOOLS = "life_tools";
	public static final String A_ACTION_LEFTTOOLS = "/life_tools/";

	public static final String A_TRANSITION_STORES = "stores";
	public static final String A_ACTION_STORES = "/stores/";

	public static final String A_TRANSITION_STOREDETAIL = "store_detail";
	public static final String A_ACTION_STOREDETAIL_CALL = "/store_detail/call/";
	public static final String A_ACTION_STOREDETAIL_ROUTE = "/store_detail/route/";
	public static final String A_ACTION_STOREDETAIL = "/store_detail/";

	public static final String A_ACTION_BANNER = "/banner/";

	public static final String A_ACTION_STORENEWS = "/store_news/";
	public static final String A_ACTION_STORENEWS_EVALUATE = "/store_news/evaluate/";

	public static final String A_TRANSITION_UNIQLONEWS = "news";
	public static final String A_ACTION_UNIQLONEWS = "/uniqlo_news/";
	public static final String A_ACTION_UNIQLONEWS_EVALUATE = "/uniqlo_news/evaluate/";

	public static final String A_ACTION_COUPON = "/coupon/";
	public static final String A_ACTION_COUPON_URL = "/coupon/url/";
	public static final String A_ACTION_COUPON_USE = "/coupon/user/";

	public static final String A_ACTION_BARCODE = "/barcode/";
	public static final String A_ACTION_BARCODE_SCAN = "/barcode/scan/";
	public static final String A_ACTION_BARCODE_CAMERA = "/barcode/camera/";
	public static final String A_ACTION_BARCODE_HISTORY = "/barcode/history/";
	public static final String A_ACTION_BARCODE_HISTORY_URL = "/barcode/history/url/";
	public static final String A_ACTION_BARCODE_INPUT = "/barcode/input/";
	public static final String A_ACTION_BARCODE_TUTORIAL = "/barcode/tutorial/";

	public static final String A_TRANSITION_STORELOCATOR = "store_locator";
	public static final String A_ACTION_STORELOCATOR = "/store_locator/";
	public static final String A_ACTION_STORELOCATOR_SEARCH = "/store_locator/search/";

	public static final String A_TRANSITION_FAVORITELIST = "favorite_store_list";
	public static final String A_ACTION_FAVORITESTORE_LIST = "/favorite_store/list/";
	public static final String A_ACTION_FAVORITESTORE_INSERT = "/favorite_store/insert/";
	public static final String A_ACTION_FAVORITESTORE_DELETE = "/favorite_store/delete/";
	public static final String A_ACTION_FAVORITESTORE_EDIT = "/favorite_store/edit/";

	public static final String A_TRANSITION_SIDEMENU = "sidemenu";
	public static final String A_ACTION_SIDEMENU = "/sidemenu/";

	public static final String A_ACTION_SETTINGS = "/settings/";
	public static final String A_ACTION_SETTINGS_PUSH = "/settings/push/";
	public static final String A_ACTION_SETTINGS_INFO = "/settings/info/";

	public static final String A_CHIRASHI_TYPE_FRONT = "front";
	public static final String A_CHIRASHI_TYPE_BACK = "back";
	public static final String A_CHIRASHI_INFO_NORMAL = "normal";
	public static final String A_CHIRASHI_INFO_BIG = "big";
	public static final String A_CHIRASHI_INFO_SHOP = "shop";

	public static final String A_ACTION_PUSH = "/push/";

	public static final String A_ACTION_ARCAMERA = "/ar/";
	public static final String A_ACTION_ARCAMERA_DETAIL = "/ar/tracked/";

	/**
	 * Has the same value as A_ACTION_ARCAMERA, so string comparisons cannot tell the two apart.
	 */
	public static final String A_ACTION_AR_START = "/ar/";

	public static final String A_ACTION_ENEWS_LETTER = "/enewsletter/";

	private static final String GA_CATEGORY_DEFAULT = "GA";

	/**
	 * Action paths with "url/" appended, the same suffix setAction adds when the supplied URL
	 * carries a url query parameter.
	 */
	private static final String GA_CATEGORY_EVENT[] = { A_ACTION_USER_SKIP, A_ACTION_DEVICE_UPDATE, A_ACTION_UNIQLO + "url/", A_ACTION_LEFTTOOLS + "url/",
			A_ACTION_STORES + "url/", A_ACTION_STOREDETAIL_CALL, A_ACTION_STOREDETAIL_ROUTE, A_ACTION_STOREDETAIL + "url/",
			A_ACTION_BANNER + "url/", A_ACTION_STORENEWS_EVALUATE, A_ACTION_UNIQLONEWS_EVALUATE, A_ACTION_COUPON_USE, A_ACTION_BARCODE_SCAN,
			A_ACTION_FAVORITESTORE_INSERT, A_ACTION_FAVORITESTORE_DELETE, A_ACTION_SIDEMENU + "url/", A_ACTION_SETTINGS + "url/",
			A_ACTION_SETTINGS_INFO, A_ACTION_SETTINGS_PUSH, A_ACTION_PUSH };

	private static final String GA_CATEGORY_PUSH_START = "APP_UI";

	/**
	 * Maps param keys to dimension indices 1 to 11. The array is static, so setCustomDimensions
	 * replaces it for every lookup through customDimensionNamed.
	 */
	private static GACustomDimensionTypes[] customDimensions = {
			
			// カスタムディメンション名称とカスタムディメンションIndexを設定する
			new GACustomDimensionTypes(1, "device_hash"),// デバイスID
			new GACustomDimensionTypes(2, "transition"),// 遷移名 (back_button_pressed対応)
			new GACustomDimensionTypes(3, "store_no"),// 店舗番号
			new GACustomDimensionTypes(4, "info"),// チラシ表示時に利用する情報（カテゴリ別など）（新規追加分）
			new GACustomDimensionTypes(5, "id"),// ID
			new GACustomDimensionTypes(6, "type"),// チラシ種別
			new GACustomDimensionTypes(7, "url"), // 各種クリックした際に飛ばすURL
			new GACustomDimensionTypes(8, "gadget_id"),// BARCODE:ID
			new GACustomDimensionTypes(9, "vote_type"),// NEWS:参照ごう
			new GACustomDimensionTypes(10, "status"),// キャンペーン状態
			new GACustomDimensionTypes(11, "push_id")// PUSH:ID

	};

	public static class GACustomDimensionTypes {
		private int index;
		private String matchKey;

		public GACustomDimensionTypes(int index, String matchKey) {
			this.index = index;
			this.matchKey = matchKey;
		}

		public int getIndex() {
			return index;
		}

		public String getMatchKey() {
			return matchKey;
		}
	}

	public void setCustomDimensions(GACustomDimensionTypes[] customDimensions) {
		AnalyticsManager.customDimensions = customDimensions;
	}

	/**
	 * Linear scan returning the index of the first entry whose key matches, or -1 when none does.
	 * For example, "store_no" gives 3, and an unknown or null key gives -1.
	 */
	private int customDimensionNamed(String key) {
		int ret = -1;

		for (GACustomDimensionTypes typeName : customDimensions) {
			if (typeName.getMatchKey().equals(key)) {
				ret = typeName.getIndex();
				break;
			}
		}
		return ret;
	}

	private final JniHelper helper_ = new JniHelper();

	private boolean isBusy_ = false;

	private AnalyticsSenderTask task_;

	/**
	 * Static, assigned by the constructor and replaceable through setGoogleAnalyticsUtil;
	 * setAction and setSimpleAction call whichever instance is current.
	 */
	private static AnalyticsGAUtility googleAnalyticsUtil_;

	/**
	 * Last screen name set through setTransition. It starts empty, so setAction with no action and
	 * no transition returns without logging anything.
	 */
	private String transitionFrom_ = "";

	private final Context context_;
	private final Handler handler_;
	/**
	 * Active log, its index, and the ".sending" pair currently being uploaded, all in getFilesDir
	 * and fixed at construction.
	 */
	private final File BEHAVIOUR_LOGGING_FILENAME;
	private final File BEHAVIOUR_LOGGING_INDEX;
	private final File BEHAVIOUR_LOGGING_FILENAME_SENDING;
	private final File BEHAVIOUR_LOGGING_INDEX_SENDING;

	private static AnalyticsManager inst_ = null;

	/**
	 * When the context has a vertical axis, it becomes the transition before logging, so
	 * isSetTransition paths get the new value as their "transition" param.
	 */
	public static final void ALOGS(String action, AnalyticsParams params, String url, TransitionContext context) {
		AnalyticsManager mgr = getInstance();
		if (context != null) {
			if (context.getVerticalAxis() != null) {
				mgr.setTransition(context.getVerticalAxis());
			}
		}
		mgr.setAction(action, params, url);
	}

	public static final void ALOG(String action, AnalyticsParams params, TransitionContext context) {
		AnalyticsManager mgr = getInstance();
		if (context != null) {
			if (context.getVerticalAxis() != null) {
				mgr.setTransition(context.getVerticalAxis());
			}
		}
		mgr.setAction(action, params);
	}

	public static final void ALOGS(String action, AnalyticsParams params, String url) {
		AnalyticsManager mgr = getInstance();
		mgr.setAction(action, params, url);
	}

	public static final void ALOG(String action, AnalyticsParams params) {
		AnalyticsManager mgr = getInstance();
		mgr.setAction(action, params);
	}

	/**
	 * Only stores the transition name; nothing is logged until a later setAction.
	 */
	public static final void ATSN(String from) {
		AnalyticsManager mgr = getInstance();
		mgr.setTransition(from);
	}

	private AnalyticsManager(Context context) {
		// Keeping the application context rather than the passed one means the long-lived
		// singleton does not hold the caller's component.
		context_ = context.getApplicationContext();
		handler_ = new Handler(context_.getMainLooper());
		googleAnalyticsUtil_ = new AnalyticsGAUtility();

		File dir = getAnalyticsLogDir();
		BEHAVIOUR_LOGGING_FILENAME = new File(dir, ANALYTICS_ACTION_EVENT_FILE_NAME);
		BEHAVIOUR_LOGGING_INDEX = new File(dir, ANALYTICS_ACTION_EVENT_FILE_NAME + ".index");
		BEHAVIOUR_LOGGING_FILENAME_SENDING = new File(dir, ANALYTICS_ACTION_EVENT_FILE_NAME + ".sending");
		BEHAVIOUR_LOGGING_INDEX_SENDING = new File(dir, ANALYTICS_ACTION_EVENT_FILE_NAME + ".index.sending");
	}

	public static AnalyticsGAUtility getGoogleAnalyticsUtil() {
		return googleAnalyticsUtil_;
	}

	public static void setGoogleAnalyticsUtil(AnalyticsGAUtility util) {
		googleAnalyticsUtil_ = util;
	}

	/**
	 * Throws until initialize has run once.
	 */
	public static AnalyticsManager getInstance() {
		if (inst_ == null) {
			throw new IllegalStateException();
		}
		return inst_;
	}

	/**
	 * A second call is ignored along with its context, so the first caller's configuration is the
	 * one kept.
	 */
	public static void initialize(Context context) {
		if (inst_ == null) {
			inst_ = new AnalyticsManager(context);
		}
	}

	public void setAction(final String action, AnalyticsParams params) {
		setAction(action, params, null);
	}

	/**
	 * Resolves the action path, adds url and transition params, writes the log line, then passes
	 * it to the GA utility. For example, with an empty action, transition "stores" and url
	 * "x?url=abc", the path becomes "/stores/url/" with url=abc added.
	 */
	public void setAction(final String action, AnalyticsParams params, String url) {

		if (params == null) {
			params = AnalyticsParams.create();
		}

		String tmp;

		tmp = action;
		if (action == null || action.length() == 0) {

			if (transitionFrom_ == null || transitionFrom_.length() == 0) {
				Log.d(TAG, "[setAction] action not found.");
				return;
			}

			// Falls back to the current transition as a path, since a missing action would
			// otherwise leave nothing to record.
			tmp = "/" + transitionFrom_ + "/";
		}

		// urlが設定されている場合、params パラメータに
		if (url != null && url.length() > 0) {
			// Only a non-empty url query parameter changes anything; a URL without one leaves the
			// path and params as they are.
			Uri uri = Uri.parse(url);
			String value = uri.getQueryParameter("url");
			if (value != null && value.length() > 0) {
				tmp += "url/";
				params.add("url", value);
			}
		}

		// Checked after any "url/" suffix is added, so "/coupon/url/" gets no transition param
		// while "/coupon/" does.
		if (isSetTransition(tmp)) {
			params.add("transition", transitionFrom_);
		}

		final String str = tmp;
		// Seconds since the epoch, not milliseconds.
		final long time = System.currentTimeMillis() / 1000L;

		String encodedParams = params != null ? URLEncodedUtils.format(params.get(), "UTF-8") : "";

		// For example, time 1000, path "/coupon/" and params transition=stores give
		// "1000\t/coupon/\ttransition=stores".
		final String log = time + "\t" + str + "\t" + encodedParams;

		if (!appendAction(log)) {
			Log.d(TAG, "[setAction] Failed append Log");
		}

		// 解析用のタグ送信をここで
		googleAnalyticsUtil_.sendGoogleAnalytics(str, params, encodedParams);

	}

	/**
	 * Logs the action exactly as given, with no empty-action fallback, no url handling and no
	 * transition param.
	 */
	public void setSimpleAction(String action, AnalyticsParams params) {
		if (params == null) {
			params = AnalyticsParams.create();
		}

		String encodedParams = URLEncodedUtils.format(params.get(), "UTF-8");
		final long time = System.currentTimeMillis() / 1000L;
		final String log = time + "\t" + action + "\t" + encodedParams;

		if (!appendAction(log)) {
			Log.d(TAG, "[setAction] Failed append Log");
		}

		// 解析用のタグ送信
		googleAnalyticsUtil_.sendGoogleAnalytics(action, params, encodedParams);
	}

	/**
	 * A null is ignored, so the stored name can be replaced or set to empty but never becomes
	 * null.
	 */
	public void setTransition(String action) {
		if (action != null) {
			transitionFrom_ = action;
		}
	}

	private File getAnalyticsLogDir() {
		return context_.getFilesDir();
	}

	private File getBehaviourLoggingFilename() {
		return BEHAVIOUR_LOGGING_FILENAME;
	}

	private File getIndexFilename() {
		return BEHAVIOUR_LOGGING_INDEX;
	}

	private File getBehaviourLoggingSendingFilename() {
		return BEHAVIOUR_LOGGING_FILENAME_SENDING;
	}

	private File getIndexSendingFilename() {
		return BEHAVIOUR_LOGGING_INDEX_SENDING;
	}

	public void sendToServer() throws IllegalStateException, JSONException, IOException {
		if (!GlobalConfig.isPushDeviceLogEnable()) {
			return;
		}
		// The busy check here is repeated under the lock in doSendToServer.
		if (isBusy()) {
			return;
		}
		File logFile = getBehaviourLoggingSendingFilename();
		File index = getIndexSendingFilename();
		// A leftover sending file is retried first; otherwise the current log is moved aside for sending
		if (!logFile.exists()) {
			File orgLog = getBehaviourLoggingFilename();
			// An absent or empty log means there is nothing to send, so no request or log index is
			// used.
			if (!orgLog.exists() || orgLog.length() == 0) {
				return;
			}
			File orgIndex = getIndexFilename();
			orgLog.renameTo(logFile);
			orgIndex.renameTo(index);
		}

		UserSettingsModel pref = ModelManager.getInstance().getUserPreferences();

		// A stored 0 is treated as 1. The stored value advances and is committed before sending,
		// so each attempt, retries included, gets a new log_id: for example, user "u" with index 0
		// gives "u-1" and stores 2.
		int logIndex = pref.getLogIndex();
		logIndex = (logIndex == 0) ? 1 : logIndex;
		String logId = pref.getUserId() + "-" + logIndex;

		UserSettingsModel.Editor editor = pref.edit();
		pref.setLogIndex(logIndex + 1, editor);
		editor.commit();

		JSONObject p = new JSONObject();
		p.put("api", API_NAME);
		// A fresh random api_id per request.
		p.put("api_id", UUID.randomUUID().toString());
		p.put("log_id", String.valueOf(logId));
		JSONArray logs = new JSONArray();
		logs.put(p);

		String reqParams = logs.toString();

		Context context = ModelManager.getInstance().getApplicationContext();
		HttpPost request = ModelUtils.getMobileAppApiRequest(context, API_NAME, null, pref, p);

		doSendToServer(logFile, index, request, reqParams);
	}

	/**
	 * Synchronized so that two callers passing sendToServer's unlocked busy check cannot both
	 * start a task.
	 */
	private synchronized void doSendToServer(File logFile, File index, HttpPost request, String reqParams) {
		if (isBusy()) {
			return;
		}
		// When the native read returns null, no task starts and busy stays false, so a later call
		// can try again.
		String log = nativeGetLog(logFile.getAbsolutePath(), index.getAbsolutePath());
		if (log != null) {
			setBusy(true);

			// Busy is set before execute, and only the task's onPostExecute or onCancelled clears
			// it.
			task_ = new AnalyticsSenderTask(logFile, index, log, request, reqParams);
			task_.execute();
		}
	}

	/**
	 * Exact string match against fourteen action paths. Any suffix, such as "url/", makes it
	 * false.
	 */
	private static boolean isSetTransition(String str) {
		if (str.equals(A_ACTION_STORELOCATOR) || str.equals(A_ACTION_UNIQLONEWS) || str.equals(A_ACTION_STORENEWS) || str.equals(A_ACTION_STOREDETAIL) || str.equals(A_ACTION_CHIRASHI)
				|| str.equals(A_ACTION_COUPON) || str.equals(A_ACTION_BARCODE) || str.equals(A_ACTION_BARCODE_TUTORIAL) || str.equals(A_ACTION_FAVORITESTORE_LIST)
				|| str.equals(A_ACTION_FAVORITESTORE_INSERT) || str.equals(A_ACTION_FAVORITESTORE_DELETE) || str.equals(A_ACTION_SETTINGS) || str.equals(A_ACTION_ARCAMERA)
				|| str.equals(A_ACTION_ENEWS_LETTER)) {
			return true;

		} else {
			return false;
		}
	}

	/**
	 * When device logging is disabled it writes nothing and still returns true.
	 */
	private boolean appendAction(String log) {
		if (!GlobalConfig.isPushDeviceLogEnable()) {
			return true;
		}
		File logFile = getBehaviourLoggingFilename();
		File index = getIndexFilename();
		nativeAppendAction(logFile.getAbsolutePath(), index.getAbsolutePath(), log);

		// For example, with a hold count of 50 the 50th append triggers a send. If the manager is
		// busy, the count stays at or above 50, so each later append tries again.
		if (nativeGetCount(logFile.getAbsolutePath(), index.getAbsolutePath()) >= GlobalConfig.getPushDeviceLogHoldCount()) {
			try {
				// Exceptions from the send are only printed, so a failed upload does not stop the
				// action being recorded or passed to the GA utility.
				sendToServer();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		return true;
	}

	public boolean isBusy() {
		return isBusy_;
	}

	public void setBusy(boolean isBusy) {
		isBusy_ = isBusy;
	}

	/**
	 * Native write of one log line, given the absolute paths of the log and its index.
	 */
	private native void nativeAppendAction(String logFilePath, String indexFilePath, String log);

	/**
	 * Native read of the batch text that is posted as log_params; null means no upload is started.
	 */
	private native String nativeGetLog(String logFilePath, String indexFilePath);

	/**
	 * Native entry count, compared with the hold count to decide when to upload.
	 */
	private native long nativeGetCount(String logFilePath, String indexFilePath);
}
