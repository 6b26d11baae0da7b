package com.dorritor.global.analytics;

import android.util.SparseArray;

import com.dorritor.global.GlobalConfig;
import com.dorritor.global.googleanalytics.GoogleAnalyticsManager;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * Google Analytics 共通クラス
 */
public class AnalyticsGAUtility {
	public static final String GA_SCREEN_START = "/start/";
	public static final String GA_ACTION_PUSH = "/push/";

	/**
	 * Googleのアナリスト解析に送るトラッキングキーかどうかを判断するための文字列配列
	 * <p>
	 * containsSendList でチェックを行う
	 * </p>
	 */
	private static final String[] GA_ACTION_SEND_LIST = {
			"/login/",
			"/init/", 
			"/start/",
			"/user/insert/",
			"/user/skip/",
			"/user/edit/",
			"/user/update/",
			"/uniqlo/",
			"/life_tools/",
			"/stores/",
			"/store_locator/",
			"/store_detail/",
			"/store_detail/call/",
			"/store_detail/route/",
			"/banner/",
			"/chirashi/",
			"/chirashi/url/",
			"/store_news/",
			"/uniqlo_news/",
			"/coupon/",
			"/coupon/url/",
			"/coupon/user/",
			"/barcode/tutorial/",
			"/barcode/",
			"/barcode/scan/",
			"/barcode/camera/",
			"/barcode/input/",
			"/barcode/history/",
			"/barcode/history/url/",
			"/favorite_store/list/",
			"/favorite_store/insert/",
			"/favorite_store/edit/",
			"/favorite_store/delete/",
			"/sidemenu/",
			"/settings/",
			"/settings/info/",
			"/settings/push/",
			"/ar/",
			"/store_locator/search/",
			"/enewsletter/",
			// プッシュイベント送信
			"/push/" };

	// カスタムディメンション DimensionType を追加した場合はこちらに追加
	private static final GACustomDimensionTypes[] GA_CUSTOM_DIMENSIONS = {
			new GACustomDimensionTypes(1, "device_hash"),
			new GACustomDimensionTypes(2, "transition"),
			new GACustomDimensionTypes(3, "store_no"),
			new GACustomDimensionTypes(4, "info"),
			new GACustomDimensionTypes(5, "id"),
			new GACustomDimensionTypes(6, "type"),
			new GACustomDimensionTypes(7, "url"),
			new GACustomDimensionTypes(8, "gadget_id"),
			new GACustomDimensionTypes(9, "vote_type"),
			new GACustomDimensionTypes(10, "status"),
            new GACustomDimensionTypes(11, "push_id") };

	/**
	 * Action path list Getter メソッド
	 * 
	 * @return Googleのアナリスト解析に送るトラッキングキーを返す
	 */
	public static String[] getGaActionSendList() {
		// This returns the shared array, so changing its elements changes what gets tracked.
		return GA_ACTION_SEND_LIST;
	}

	/**
	 * GA に送る Category/Action の定義を定義したクラスを返す
	 * @return Category/Action の定義の配列
	 */
	public GAActionCategory[] getGaActionCategory() {
		return GA_ACTION_CATEGORY;
	}

	/**
	 * カスタムディメンションの定義を定義したクラスを返す
	 * @return カスタムディメンションの定義の配列
	 */
	public GACustomDimensionTypes[] getGaCustomDimensions() {
		return GA_CUSTOM_DIMENSIONS;
	}

	/**
	 * GA にリクエストを送る。
	 * @param trackingPath String track する path
	 * @param analyticsParams AnalyticsParams request param
	 * @return boolean trueの場合 track されている。
	 */
	public boolean sendGoogleAnalytics(String trackingPath, AnalyticsParams analyticsParams) {
		return sendGoogleAnalytics(trackingPath, analyticsParams, null);
	}

	/**
	 * GA にリクエストを送る。
	 *
	 * @param trackingPath String track する path
	 * @param analyticsParams AnalyticsParams request param
	 * @param label イベントで使う Label
	 * @return boolean trueの場合 track されている。
	 */
	public boolean sendGoogleAnalytics(String trackingPath, AnalyticsParams analyticsParams, String label) {
		// 計測しているかどうか
		boolean isTrack = false;

        // A null path or disabled analytics returns false and sends nothing.
        if ((GlobalConfig.isGoogleAnalyticsEnable()) && (trackingPath != null)) {
            if (containsSendList(trackingPath)) {

				// True means the path was handed to GoogleAnalyticsManager. The result of the send
				// itself is not checked.
				isTrack = true;

				// カスタムディメンション（インデックスと値）
				SparseArray<String> actionCategories = new SparseArray<String>();
				// 定義していないカスタムディメンションには null を入れるようにする。
				for (GACustomDimensionTypes customDimension : getGaCustomDimensions()) {
					// Every defined dimension index is first put in with null so each send carries
					// all eleven indices; indices already present with a value are then replaced
					// by the params loop.
					actionCategories.append(customDimension.index_, null);
				}
				// analyticsParams must not be null once the path passes both checks.
				for (NameValuePair pair : analyticsParams.get()) {
					// カスタムディメンションに定義されているかどうか
					int customDimensionIndex = customDimensionNamed(pair.getName());
					if(customDimensionIndex != -1) {
						// SparseArray.append on an index already present acts like put, so this
						// overwrites the null placeholder. If the params repeat a name, the last
						// value wins.
						actionCategories.append(customDimensionIndex, pair.getValue());
					}
				}

				// label が指定されていない場合、全パラメータから label 用の文字列を生成
				if(label == null) {
					// The label holds every parameter, including those already sent as dimensions.
					// For example, params type=a and id=5 give "type=a&id=5".
					label = URLEncodedUtils.format(analyticsParams.get(), "UTF-8");
				}

				// A path becomes an event only if it is also in the send list. Listed paths
				// without a Category/Action entry are sent as screens.
				GAActionCategory gaCategory = isEvent(trackingPath);
				if(gaCategory != null) {
					// Push events are sent with category APP_UI and the action "/start/", not
					// "/push/".
					if(gaCategory.action_.equals(GA_ACTION_PUSH)) {
						// プッシュイベントの場合、 action に GA_SCREEN_START を設定して送る。
						GoogleAnalyticsManager.sendEventActionAndCustomDimensions(gaCategory.category_, GA_SCREEN_START, label, actionCategories);
					} else {
						// イベントとして GA に送る
						GoogleAnalyticsManager.sendEventActionAndCustomDimensions(gaCategory.category_, gaCategory.action_, label, actionCategories);
					}
                } else {
					// 画面として GA に送る
					GoogleAnalyticsManager.sendScreenAndCustomDimensions(trackingPath, actionCategories);
				}
            }
        }
		return isTrack;
	}

	/**
	 * 文字列配列 GA_ACTION_SEND_LIST に渡された trackingPath があるかチェックを行う。
	 * 
	 * @param trackingPath
	 * @return boolean Googleのアナリスト解析に送る場合は true を返す。
	 */
	private boolean containsSendList(String trackingPath) {

		boolean ret = false;
		for (String container : AnalyticsGAUtility.getGaActionSendList()) {
			// Matching is exact, so sub-paths such as "/store_detail/call/" need their own
			// entries.
			if (container.equals(trackingPath)) {
				ret = true;
				break;
			}
		}
		
		return ret;
	}

	/**
	 * 渡された matchKey が、カスタムディメンションに定義されているかチェックを行い、
	 * 存在している場合、インデックス番号を返す
	 * @param matchKey String
	 * @return int 存在しない場合は -1 が返される
	 */
	private int customDimensionNamed(String matchKey) {
		for (GACustomDimensionTypes customDimension : getGaCustomDimensions()) {
			// matchKey_ is never null in the table, so a null parameter name simply yields -1.
			if(customDimension.matchKey_.equals(matchKey)) {
				return customDimension.index_;
			}
		}
		// -1 cannot clash with a real index because dimension indices start at 1.
		return -1;
	}

	/**
	 * Category/Action の定義を行う
	 */
	private static final GAActionCategory[] GA_ACTION_CATEGORY = {
			new GAActionCategory("/user/skip/", "SKIP_BUTTON"),
			new GAActionCategory("/store_detail/call/", "CALL"),
			new GAActionCategory("/store_detail/route/", "ROUTE"),
			new GAActionCategory("/coupon/user/", "COUPON"),
			new GAActionCategory("/barcode/scan/", "BARCODE"),
			new GAActionCategory("/favorite_store/insert/", "MYSTORE"),
			new GAActionCategory("/favorite_store/delete/", "MYSTORE"),
			new GAActionCategory("/settings/info/", "INFO"),
			new GAActionCategory("/settings/push/", "PUSH"),
			// Push event
            new GAActionCategory(GA_ACTION_PUSH, "APP_UI")};

	/**
	 * Category/Action の定義で使うクラス
	 */

	protected static class GAActionCategory {
		/**
		 * category
		 */
		private String category_;
		/**
		 * action
		 */
		private String action_;

		/**
		 * コンストラクタ
		 * @param action action
		 * @param category category
		 */
		public GAActionCategory(String action, String category) {
			// The first argument is the tracking path (the action) and the second is the category,
			// which is the reverse of the field order.
			action_ = action;
			category_ = category;
		}
	}

	/**
	 * カスタムディメンションの定義で使うクラス
	 */
	protected static class GACustomDimensionTypes {
		/**
		 * カスタムディメンション：インデックス
		 */
		private int index_;
		/**
		 *  請求元のクラス内の、カスタムディメンションとして設定を行うパラメータの key
		 */
		private String matchKey_;

		/**
		 * コンストラクタ
		 * @param index カスタムディメンションのインデックス
		 * @param matchKey 請求元のクラス内の、カスタムディメンションとして設定を行うパラメータの key
		 */
		public GACustomDimensionTypes(int index, String matchKey) {
			this.index_ = index;
			this.matchKey_ = matchKey;
		}
	}

	/**
	 * 渡された action を Category/Action の定義の action と比較して、
	 * 一致する定義を返す。イベントとして送るか画面として送るかの判定に使う。
	 * @param action Google Analytics action
	 * @return 一致する定義。存在しない場合は null
	 */
	private GAActionCategory isEvent(String action) {
		for (GAActionCategory gaActionCategory : getGaActionCategory()) {
			if(gaActionCategory.action_.equals(action)) {
				return gaActionCategory;
			}
		}
		return null;
	}
}
