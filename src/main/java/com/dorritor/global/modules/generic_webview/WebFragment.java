/*
 * Shows a web page in an Html5WebViewWithUI inside a fragment. newInstance packs the title, URL
 * and toolbar flag into arguments, and onCustomCreateView reads them back, sets up the web view
 * and loads the URL through loadWithUrl. loadWithUrl also decides toolbar visibility from the
 * URL's navhide query. WebViewClientEx drives the progress bar and falls back to an offline page
 * on errors. On EC-domain pages it pulls a member id from cookies and hands it to the shared
 * EcInfoModel, whose results reach observer_ only between onResume and onPause. contentsView_
 * exists from onCustomCreateView until onDestroyView, and the lifecycle callbacks in between
 * assume it is set.
 */
package com.dorritor.global.modules.generic_webview;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.dorritor.global.GlobalConfig;
import com.dorritor.global.R;
import com.dorritor.global.analytics.AnalyticsManager;
import com.dorritor.global.analytics.AnalyticsParams;
import com.dorritor.global.common.DebugLogger;
import com.dorritor.global.common.dialog.alert_dialog.UQAlertDialogFragment;
import com.dorritor.global.fragments.DisableMultiTouchPreventation;
import com.dorritor.global.fragments.FragmentFactory;
import com.dorritor.global.fragments.TransitionContext;
import com.dorritor.global.fragments.UQFragment;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.global.StartModel;
import com.dorritor.global.story.StoryManager;

import java.io.File;
import java.util.Observable;
import java.util.Observer;

@DisableMultiTouchPreventation
public class WebFragment extends UQFragment {

	private static final String TAG = "WebFragment";

	/** ContentsView */
	protected Html5WebViewWithUI contentsView_;

	protected String loadUrl_;
	protected String title_;
	protected boolean toolbarDisable_;

	/**
	 * Path prefix read from resources in onCreate; linkEcMemberId only looks at cookies for
	 * EC-domain URLs whose path starts with it.
	 */
	private String ecMemberCookiePath_;

	/** モデル */
	private final EcInfoModel model_ = (EcInfoModel)ModelManager.getInstance().get(ModelKey.EC_INFO);

	/**
	 * Dialog texts are loaded in onCreate so they are ready before any toolbar action can call
	 * openBrowserAlertDialog.
	 */
	private CharSequence ecMemberAlertDialogMessage_;
	private CharSequence ecMemberAlertDialogOkButton_;
	private CharSequence ecMemberAlertDialogCancelButton_;

	/** デバッグ用ロガー */
	private DebugLogger logger_ = new DebugLogger(getClass(), TAG);

	/** 同期結果受信用オブザーバ */
	private final Observer observer_ = new Observer() {
		// The cast assumes the model always notifies with a Message. Only msg_api_result does
		// anything: its obj must be the String shown in the dialog, and msg_item is ignored.
		public void update(Observable observable, Object data) {
			Message msg = (Message) data;
			if (msg.what == R.id.msg_api_result) {	// API結果をダイアログで表示
				String message = (String) msg.obj;
				UQAlertDialogFragment f = UQAlertDialogFragment.newInstance(
						FragmentFactory.getInstance(), null, message);
				StoryManager.getInstance().openDialogFragment(f);

			} else if (msg.what == R.id.msg_item) {
			}
		}
	};

	/** WEBView のキー制御リスナ */
	protected Html5WebViewWithUI.WebUIEventHandleListener webUIEventHandleListener_ = new Html5WebViewWithUI.WebUIEventHandleListener() {

		// Back, forward and reload need no extra work here; only the action button reacts.
		@Override
		public void onWebBackPressed() {
		}

		@Override
		public void onWebForwardPressed() {
		}

		@Override
		public void onWebReloadPressed() {
		}

		@Override
		public void onWebActionPressed(String urlString) {
			// The URL is not opened directly; the user must first confirm in the dialog.
			openBrowserAlertDialog(urlString);
		}

	};

	/**
	 * タイトル、URL、ツールバー無効設定を引数に持つフラグメントを生成する.<br>
	 */
	public static WebFragment newInstance(FragmentFactory factory, String title,
			String url, boolean toolbarDisable) {
		// These keys must match those read in onCustomCreateView, which rebuilds the state from
		// the arguments on every view creation.
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		bundle.putString("url", url);
		bundle.putBoolean("toolbar_disable", toolbarDisable);
		return factory.createFragment(WebFragment.class, bundle);
	}

	@Override
	protected void writeActionLog() {
		super.writeActionLog();
		TransitionContext tc = getTransitionContext();
		// Logs only for transitions whose destination starts with the static-web scheme prefix.
		// The action path joins the vertical axis, so an axis of "home" gives "/home/url/".
		if (tc != null && tc.getDestinationUrl().startsWith("uniqloapp://web?")) {
            // 静的WEBの場合にログ収集する
        	final String action = "/" + tc.getVerticalAxis() + "/url/";
            final AnalyticsParams param = AnalyticsParams.create();
            param.add("url", getArguments().getString("url"));
            // Gadget id and contents type are added only when the transition carries a layout
            // item.
            if(tc.getLayoutItem() != null){
                param.add("gadget_id", tc.getLayoutItem().getGadgetId());
                param.add("id", tc.getLayoutItem().getContentsType());
            }
            AnalyticsManager.getInstance().setSimpleAction(action, param);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ecMemberCookiePath_ = getString(GenericWebviewModule.ResourceConfig.generic_webview_ec_member_cookie_path);

		// ダイアログメッセージの取得
		ecMemberAlertDialogMessage_ = getString(GenericWebviewModule.ResourceConfig.generic_webview_ec_member_alert_dialog_message);
		ecMemberAlertDialogOkButton_ = getString(GenericWebviewModule.ResourceConfig.generic_webview_ec_member_alert_dialog_ok_button);
		ecMemberAlertDialogCancelButton_ = getString(GenericWebviewModule.ResourceConfig.generic_webview_ec_member_alert_dialog_cancel_button);

	}

	/**
	 * Nothing extra is saved; after recreation the URL and title come again from the arguments.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public View onCustomCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		logger_.log("onCustomCreateView");
		//////////////////////////////////////////////////////////////////////////////////////////////////////
		// コンテンツの生成
		//////////////////////////////////////////////////////////////////////////////////////////////////////
		Bundle args = getArguments();
		loadUrl_ = args.getString("url");
		title_ = args.getString("title");
		toolbarDisable_ = args.getBoolean("toolbar_disable");

		ViewGroup view = (ViewGroup) inflater.inflate(GenericWebviewModule.ResourceConfig.generic_wabview_fragment, null);
		contentsView_ = (Html5WebViewWithUI) view.findViewById(R.id.webView);
		final Html5WebView webView = contentsView_.getWebView();

		// The fragment itself is exposed to page scripts as "activity", and only on API 17 and
		// later. There, only methods marked @JavascriptInterface, here reloadWebView, are
		// callable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			webView.addJavascriptInterface(this, "activity");
		}
		webView.setVerticalScrollbarOverlay(true);
		webView.setWebViewClient(new WebViewClientEx());
		// An initial scale of 1 percent makes the page start zoomed out as far as its viewport
		// allows.
		webView.setInitialScale(1);
		webView.getSettings().setDomStorageEnabled(true); // LocalStorageを使えるようにする

		// localStorage対応
		Context ctx = getParentFragment().getActivity().getApplicationContext();
		// Uses the app-specific external directory when it exists. getExternalFilesDir returns
		// null when external storage is unavailable, so the code then falls back to a private
		// internal directory. This needs a parent fragment with an attached activity.
		File localStorage = ctx.getExternalFilesDir("localstorage");
		if (localStorage != null) {
			localStorage.mkdir();
		} else {
			localStorage = ctx.getApplicationContext().getDir("localstorage", Context.MODE_PRIVATE);
		}
		webView.getSettings().setDatabasePath(localStorage.getAbsolutePath());

		// Lets full-screen video views replace the web view; the listener is detached again in
		// onDestroyView.
		webView.setVideoPlayingListener(videoPlayingListener);

		contentsView_.setWebUIEventHandleListener(webUIEventHandleListener_);

		//////////////////////////////////////////////////////////////////////////////////////////////////////
		// コンテンツの読み込み
		//////////////////////////////////////////////////////////////////////////////////////////////////////
		loadWithUrl(loadUrl_);

		return view;
	}

	@Override
	public void onDestroyView() {
		logger_.log("onDestroyView");
		// Listeners are detached before destroy so no callback reaches a destroyed view. Nulling
		// the field afterwards makes loadWithUrl a no-op.
		if(contentsView_ != null){
			contentsView_.setWebUIEventHandleListener(null);

			final Html5WebView webView = contentsView_.getWebView();
			webView.setVideoPlayingListener(null);

			contentsView_.destroy();

			contentsView_ = null;
		}

		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();

		logger_.log("onResume");

		setNavigationTitle(title_);

		contentsView_.onResume();

        // Registered here and removed in onPause, so model results produce dialogs only while the
        // fragment is in the foreground.
        model_.addObserver(getObserver());
	}

	@Override
	public void onPause() {
		super.onPause();

		logger_.log("onPause");

        model_.deleteObserver(getObserver());
		contentsView_.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();

		contentsView_.onStop();
	}


	/**
	 * Does nothing for a null URL or before the view exists. The toolbar state is set before
	 * loading. loadUrl_ is stored so reloadWebView and onReceivedError can reuse it.
	 */
	public void loadWithUrl(String url) {
		if(url == null){
			return;
		}
		if(contentsView_ == null){
			return;
		}
		contentsView_.setToolBarHidden(checkHideToolBar(url));
		contentsView_.updateToolbarButtonState();

		loadUrl_ = url;
		contentsView_.loadUrl(url);
	}

	/**
	 * With toolbarDisable_ set, the result is always true. Otherwise the toolbar hides only when
	 * navhide is exactly "1": "?navhide=1" gives true, while "?navhide=0" or no parameter gives
	 * false. Parse failures also give false; for example, getQueryParameter throws on opaque URIs
	 * like "mailto:x".
	 */
	protected boolean checkHideToolBar(String urlString){
		boolean hideToolBar = true;
		// toolBar_の表示、非表示設定
		if(!toolbarDisable_){
			try {
				Uri baseUri = Uri.parse(urlString) ;

				// クエリセクションを抽出
				String navHide = baseUri.getQueryParameter("navhide");
				if(navHide != null && navHide.equals("1")){
					hideToolBar = true;
				}else{
					hideToolBar = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				hideToolBar = false;
			}
		}

		return hideToolBar;
	}


	/**
	 * EC OMNI外部ブラウザ起動時の確認ダイアログ
	 * @param urlString
	 */
	protected void  openBrowserAlertDialog(String urlString){
		// A null URL shows no dialog.
		if(urlString != null){
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

			alertDialogBuilder.setMessage(ecMemberAlertDialogMessage_);
			alertDialogBuilder.setPositiveButton(ecMemberAlertDialogOkButton_, new OpenExternalBrowserConfimationDialogOnclickListener(urlString));
			// The empty handler relies on AlertDialog dismissing itself when a button is pressed.
			alertDialogBuilder.setNegativeButton(ecMemberAlertDialogCancelButton_,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {

					}
				});

			AlertDialog alertDialog = alertDialogBuilder.create();

			StoryManager.getInstance().openDialog(alertDialog);
		}
	}

	/**
	 * OmniページからJSを使用してreloadを行う
	 */
	@JavascriptInterface
	public void reloadWebView(String url) {
		// 現在のURLを再読み込みする
		if( this.loadUrl_ != null) {
			// Script calls arrive on a WebView thread rather than the UI thread, so the reload is
			// posted to handler_. The url argument is ignored; loadUrl_ is read again when the
			// runnable runs.
			try {
				handler_.post(new Runnable() {
					public void run() {
						logger_.log("Received Reload message from JS. url : " + loadUrl_);
						loadWithUrl(loadUrl_);
					}
				});
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * EC OMNI外部ブラウザ起動時の確認ダイアログのイベントリスナ
	 */
	protected class OpenExternalBrowserConfimationDialogOnclickListener implements
		DialogInterface.OnClickListener {

		private String urlString_;

		public OpenExternalBrowserConfimationDialogOnclickListener(String urlString) {
			urlString_ = urlString;
		}

		/**
		 * Hands the URL to any app that handles ACTION_VIEW. If none exists, the exception is
		 * logged and nothing opens.
		 */
		public void onClick(DialogInterface dialog, int id) {
		    try {
				Uri uri = Uri.parse(urlString_);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			} catch (ActivityNotFoundException ex) {
				ex.printStackTrace();
			}
		}
	}

	protected class WebViewClientEx extends WebViewClient {

		public  WebViewClientEx() {
		}

		/**
		 * URLs that GlobalConfig claims are consumed here; everything else follows the default
		 * WebView behaviour.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// 共通設定で処理するURLかどうかの判断を行う
			if (GlobalConfig.shouldOverrideUrlLoading(view, url)) {
				return true;
			}else{
				return super.shouldOverrideUrlLoading(view, url);
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

			contentsView_.showProgressBar();

			// Runs on every page start, so each navigation into the member path can trigger a new
			// model request.
			linkEcMemberId(url);
		}

		protected void linkEcMemberId(String url) {

			logger_.log("WebViewClientEx#onPageStarted [url]" + url);

			StartModel startModel  = (StartModel) ModelManager.getInstance().get(ModelKey.START);
			String ecDomain = startModel.getResult().getEcDomain();

			logger_.log("WebViewClientEx#onPageStarted [ecDomain]" + ecDomain);

			// Without a configured EC domain, no cookie is ever examined.
			if (ecDomain == null || "".equals(ecDomain)) {
				return;
			}

			Uri uri = Uri.parse(url);
			logger_.log("WebViewClientEx#onPageStarted [host]" + uri.getHost() + " [path]" + uri.getPath() + " [ecMemberCookiePath]" + ecMemberCookiePath_ );

			// The host must equal the EC domain or be a subdomain of it, and the path must start
			// with ecMemberCookiePath_. Both checks must pass before cookies are read.
			if (uri.getHost() == null || !isHostInDomain(uri.getHost(), ecDomain)) {
				return;
			}
			if (uri.getPath() == null || !uri.getPath().startsWith(ecMemberCookiePath_)) {
				return;
			}

			String cookie = CookieManager.getInstance().getCookie(url);

			logger_.log("WebViewClientEx#onPageStarted [cookie]" + (cookie != null ? "present" : "null"));
			if (cookie != null) {

				String ecMemberId = EcInfoModel.getEcMemberId(cookie);
				logger_.log("WebViewClientEx#onPageStarted [ecMemberId]" + ecMemberId);

				// A request is sent only when the linking resource flag is on and the extracted id
				// is non-empty.
				if(getResources().getBoolean(GenericWebviewModule.ResourceConfig.generic_webview_ec_member_linked) &&
						ecMemberId != null){
					if(!"".equals(ecMemberId)){
						model_.asyncRequest(ecMemberId);
					}
				}
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// The toolbar is re-evaluated after the load because redirects can change the final
			// URL and its query.
			if(url != null && contentsView_ != null) {
				contentsView_.setToolBarHidden(checkHideToolBar(url));
			}
			contentsView_.hideProgressBar();
		}

		@Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			if(failingUrl != null && contentsView_ != null) {
				contentsView_.setToolBarHidden(checkHideToolBar(failingUrl));
			}

			try {
				// Loads the offline page unless loadUrl_ already names it. loadUrl_ is set to the
				// failing URL first, so a later reloadWebView retries that page rather than the
				// offline one.
				String offlinePageUrl = getString(R.string.offline_page_url);
				if(!offlinePageUrl.equals(loadUrl_)) {
					loadUrl_ = failingUrl;
					view.loadUrl(offlinePageUrl);
				}
			} catch (Exception e) {
				// If the offline URL cannot be read, for example because the fragment is detached,
				// the view is cleared with empty content.
				view.loadData("", "", "");
				e.printStackTrace();
			}

			contentsView_.hideProgressBar();
        }

		@Override
		public void onLoadResource(WebView webview, String url) {
			// For video-info requests, the video_id query value is sent to an external player
			// through the vnd.youtube scheme, and the web load is stopped.
			if (url.startsWith("http://www.youtube.com/get_video_info")) {
				Uri uri = Uri.parse(url);
				Intent youtubeIntent = new Intent(Intent.ACTION_VIEW);
				youtubeIntent.setData(Uri.parse("vnd.youtube:" + uri.getQueryParameter("video_id")));
				startActivity(youtubeIntent);
				webview.stopLoading();
				super.onLoadResource(webview, url);
			}
		}
	}

	/**
	 * 動画再生についてのListener
	 */
	protected Html5WebView.Html5WebViewVideoPlayingListener videoPlayingListener = new Html5WebView.Html5WebViewVideoPlayingListener() {

		@Override
		public void showVideoView(View customView) {
			logger_.log("showVideoView");
			// The custom view fills the FrameLayout that holds contentsView_. The casts assume
			// contentsView_ sits in a FrameLayout whose parent is a FrameLayout inside a
			// RelativeLayout.
			setFullScreenMode(true);
			FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
	                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
			FrameLayout frameLayout = (FrameLayout)contentsView_.getParent();
			frameLayout.addView(customView,lp1);
			RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
	                ViewGroup.LayoutParams.MATCH_PARENT);
			lp2.addRule(RelativeLayout.CENTER_IN_PARENT);
			((FrameLayout)frameLayout.getParent()).setLayoutParams(lp2);
			frameLayout.requestLayout();
		}

		@Override
		public void hideVideoView(View customView) {
			logger_.log("hideVideoView");
			setFullScreenMode(false);
			// Removing the custom view leaves the web view to be shown again by
			// setFullScreenMode(false).
			FrameLayout frameLayout = (FrameLayout)contentsView_.getParent();
			frameLayout.removeView(customView);
			frameLayout.requestLayout();
		}

		/**
		 * フルスクリーンモードの切り替え
		 * @param fullScreenMode
		 */
		private void setFullScreenMode(boolean fullScreenMode) {

			// Entering: the force-not-fullscreen flag is cleared before the fullscreen flag is
			// added, orientation is locked to landscape, and the web view and navigation bar are
			// hidden. Leaving reverses the flags and sets portrait explicitly.
			if (fullScreenMode) {
				getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
				getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				contentsView_.setVisibility(View.GONE);

				getParentNavigationFragment().setNavigationBarHidden(true,true);

			} else {

				getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
				getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				contentsView_.setVisibility(View.VISIBLE);
				getParentNavigationFragment().setNavigationBarHidden(false,true);
			}
		}
	};

	/** handler for reload */
	private Handler handler_ = new Handler();

	protected Observer getObserver() {
		return observer_;
	}

	/**
	 * ホストが指定ドメインまたはそのサブドメインかどうかを判定する
	 */
	private static boolean isHostInDomain(String host, String domain) {
		// A leading dot allows the bare domain and any subdomain: for ".example.com", both
		// "shop.example.com" and "example.com" match.
		if (domain.startsWith(".")) {
			return host.endsWith(domain) || host.equals(domain.substring(1));
		}
		// Requiring the dot before the domain rejects look-alikes: for "example.com",
		// "a.example.com" matches but "badexample.com" does not.
		return host.equals(domain) || host.endsWith("." + domain);
	}
}
