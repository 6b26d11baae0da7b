/*
 * A ViewGroup that stacks an Html5WebView above a toolbar (WebViewUIView) and centres a
 * ProgressBar over both, finding all three children by id in onFinishInflate, so inflation must
 * finish before any other method runs. onMeasure and onLayout give the toolbar 88 units of a
 * 640-wide base, scaled to the real width, and give the web view the rest of the height, or all of
 * it when the toolbar is hidden. Toolbar clicks go through an internal listener that drives
 * navigation, then notifies an optional WebUIEventHandleListener. destroy nulls the child
 * references, so it must be the last call.
 */
package com.dorritor.global.modules.generic_webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.dorritor.global.R;
import com.dorritor.global.common.UserInterfaceUtils;

/**
 * WebViewUIViewを含むことが前提となるHtml5WebViewのラッパー
 *
 */
public class Html5WebViewWithUI extends ViewGroup {
	/**
	 * Reference width for scaling: ratio_ = measured width / 640, so a 1080 px wide view gets
	 * ratio 1.6875 and a toolbar of (int)(88 * 1.6875) = 148 px.
	 */
	private static final float BASE_WIDTH = 640f;

	private Html5WebView webView_;
	private WebViewUIView webUI_;
	private ProgressBar videoLoadingProgressBar_;
	private ProgressBar progressBar_;

	/**
	 * Recomputed on every onMeasure and read by onLayout and setToolBarHidden. Before the first
	 * measure it stays 1.0, giving an 88 px margin.
	 */
	private float ratio_ = 1.0f;
	/**
	 * Read by both onMeasure and onLayout, so the web view height they compute always agrees.
	 */
	private boolean toolBarHidden_ = false;

	// 再利用フィールド
	private final Rect progressBarRect_ = new Rect();
	private final Rect webUiRect_ = new Rect();
	private final Rect webViewRect_ = new Rect();

	/**
	 * Maps toolbar button ids 0 to 3 to back, forward, action and reload; other ids are ignored.
	 * Back and forward notify the listener only when that navigation was possible.
	 */
	private WebViewUIView.OnClickButtonEventListener onClickButtonEventListener = new WebViewUIView.OnClickButtonEventListener() {
		@Override
		public void onClick(int btnId) {
			switch (btnId) {
			case 0:
				// 戻る
				if (webView_.canGoBack()) {
					webView_.goBack();
					if(webUIEventHandleListener != null){
						webUIEventHandleListener.onWebBackPressed();
					}
				}
				break;
			case 1:
				// 進む
				if (webView_.canGoForward()) {
					webView_.goForward();
					if(webUIEventHandleListener != null){
						webUIEventHandleListener.onWebForwardPressed();
					}
				}
				break;
			case 2:
				if(webUIEventHandleListener != null){
					// No navigation happens here; the listener just receives the current URL.
					webUIEventHandleListener.onWebActionPressed(webView_.getUrl());
				}
				break;
			case 3:
				// 再読込
				webView_.stopLoading();
				webView_.reload();
				if(webUIEventHandleListener != null){
					webUIEventHandleListener.onWebReloadPressed();
				}
				break;
			default:
				break;
			}

		}
	};

	private WebUIEventHandleListener webUIEventHandleListener;



	public interface WebUIEventHandleListener {
		void onWebBackPressed();
		void onWebForwardPressed();
		void onWebActionPressed(String url);
		void onWebReloadPressed();
	}

	public Html5WebViewWithUI(Context context) {
		super(context);
		init(context);
	}

	public Html5WebViewWithUI(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public Html5WebViewWithUI(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		webView_ = (Html5WebView) findViewById(R.id.generic_webview_html5webview);
		// Gives the web view focus on touch-down if it lacks it. Returning false leaves the event
		// for the web view to handle as usual.
		webView_.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (!v.hasFocus()) {
						v.requestFocus();
					}
				}
				return false;
			}
		});

		// video loading
		videoLoadingProgressBar_ = new ProgressBar(getContext());
		// This bar is handed to the web view as its video-loading view and is not added as a child
		// of this group.
		webView_.setVideoLoadingProgressView(videoLoadingProgressBar_);

		webUI_ = (WebViewUIView) findViewById(R.id.generic_webview_webview_ui_view);
		webUI_.setOnClickButtonEventListener(onClickButtonEventListener);
		progressBar_ = (ProgressBar) findViewById(R.id.generic_webview_progress_bar);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		ratio_ = (float) widthSize / BASE_WIDTH;
		final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		// WebViewUIView
		{
			final int size_width = widthSize;
			// The float product is truncated to whole pixels; the same expression is repeated in
			// onMeasure and onLayout so the sizes match.
			final int size_height = (int) (88f * ratio_); // ratioを使う

			final int widthSpec = MeasureSpec.makeMeasureSpec(size_width, MeasureSpec.EXACTLY);
			final int heightSpec = MeasureSpec.makeMeasureSpec(size_height, MeasureSpec.EXACTLY);
			webUI_.measure(widthSpec, heightSpec);
		}

		// WebView
		{
			final int size_width = widthSize;
			final int size_height = toolBarHidden_ ? heightSize : heightSize - (int) (88f * ratio_); // ratioを使う

			final int widthSpec = MeasureSpec.makeMeasureSpec(size_width, MeasureSpec.EXACTLY);
			final int heightSpec = MeasureSpec.makeMeasureSpec(size_height, MeasureSpec.EXACTLY);
			webView_.measure(widthSpec, heightSpec);
		}

		// Progress Bar
		{
			// UNSPECIFIED lets the progress bar pick its own natural size, which onLayout then
			// centres.
			final int widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			final int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			progressBar_.measure(widthSpec, heightSpec);
		}

		setMeasuredDimension(widthSize, heightSize);

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// WebView
		{
			// Uses the same toolbar-height formula as onMeasure instead of the web view's measured
			// height.
			final int height = toolBarHidden_ ? getMeasuredHeight() : getMeasuredHeight()
					- (int) (88f * ratio_); // ratioを使う

			webViewRect_.left = 0;
			webViewRect_.top = 0;
			webViewRect_.right = webViewRect_.left + webView_.getMeasuredWidth();
			webViewRect_.bottom = webViewRect_.top + height;
			webView_.layout(webViewRect_.left, webViewRect_.top, webViewRect_.right, webViewRect_.bottom);
		}

		// WebViewUIView
		{
			webUiRect_.left = 0;
			// Pins the toolbar to the bottom edge; when hidden it is still laid out there but is
			// INVISIBLE.
			webUiRect_.top = getMeasuredHeight() - webUI_.getMeasuredHeight();
			webUiRect_.right = webUiRect_.left + webUI_.getMeasuredWidth();
			webUiRect_.bottom = webUiRect_.top + webUI_.getMeasuredHeight();
			webUI_.layout(webUiRect_.left, webUiRect_.top, webUiRect_.right, webUiRect_.bottom);
		}

		// Progress Bar
		{
			// Centres the bar over the whole group, e.g. width 1080 and bar width 96 give left =
			// 492.
			progressBarRect_.left = (getMeasuredWidth() - progressBar_.getMeasuredWidth()) / 2;
			progressBarRect_.top = (getMeasuredHeight() - progressBar_.getMeasuredHeight()) / 2;
			progressBarRect_.right = progressBarRect_.left + progressBar_.getMeasuredWidth();
			progressBarRect_.bottom = progressBarRect_.top + progressBar_.getMeasuredHeight();
			progressBar_.layout(progressBarRect_.left, progressBarRect_.top, progressBarRect_.right,
					progressBarRect_.bottom);
		}

	}

	public Html5WebView getWebView() {
		return webView_;
	}

	public WebViewUIView getUIView() {
		return webUI_;
	}

	public ProgressBar getProgressBar() {
		return progressBar_;
	}

	/**
	 * A custom view from the web view takes focus when present, otherwise the web view does.
	 * WebView.onResume exists only from Honeycomb on.
	 */
	@SuppressLint("NewApi")
	public void onResume() {
		if (webView_.getCustomView() != null) {
			webView_.getCustomView().requestFocus();
		} else {
			webView_.requestFocus();
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webView_.onResume();
		}
	}

	@SuppressLint("NewApi")
	public void onPause() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webView_.onPause();
		}
		// Loading is stopped on every pause, whatever the API level.
		webView_.stopLoading();
	}

	public void onStop() {
		// Leaving full-screen video also reloads the page.
		if (webView_.isFullScreenMovieMode()) {
			webView_.stopFullScreenMovie();
			webView_.reload();
		}
	}

	/**
	 * Does nothing when the state is unchanged. setLayoutParams requests a new layout, so
	 * onMeasure and onLayout run again with the new toolBarHidden_.
	 */
	public void setToolBarHidden(boolean hidden) {
		if (toolBarHidden_ != hidden) {
			toolBarHidden_ = hidden;
			if (hidden) {
				RelativeLayout.LayoutParams lpw = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT);
				lpw.setMargins(0, 0, 0, 0);
				webView_.setLayoutParams(lpw);
				webUI_.setVisibility(INVISIBLE);
			} else {
				RelativeLayout.LayoutParams lpw = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT);
				lpw.setMargins(0, 0, 0, (int) (88 * ratio_));
				webView_.setLayoutParams(lpw);
				webUI_.setVisibility(VISIBLE);
			}
		}
	}

	/**
	 * Buttons 1 and 2 follow the back/forward history; button 4 is inactive while the progress bar
	 * is visible.
	 */
	public void updateToolbarButtonState() {
		webUI_.setButton1State(webView_.canGoBack() ? WebViewUIView.BTN_STATE.ACTIVE : WebViewUIView.BTN_STATE.INACTIVE);
		webUI_.setButton2State(webView_.canGoForward() ? WebViewUIView.BTN_STATE.ACTIVE
				: WebViewUIView.BTN_STATE.INACTIVE);
		webUI_.setButton4State(progressBar_.getVisibility() == View.VISIBLE ? WebViewUIView.BTN_STATE.INACTIVE
				: WebViewUIView.BTN_STATE.ACTIVE);
	}

	public void destroy() {
		// The web view is released before its reference is cleared. Detaching the click listener
		// keeps toolbar taps from reaching the cleared web view.
		UserInterfaceUtils.releaseWebView(webView_);

		if (onClickButtonEventListener != null) {
			webUI_.setOnClickButtonEventListener(null);
			onClickButtonEventListener = null;
		}
		webView_ = null;
		if (progressBar_ != null) {
			progressBar_.setVisibility(View.GONE);
			progressBar_ = null;
		}
		if (webUI_ != null) {
			webUI_.setVisibility(View.GONE);
			webUI_ = null;
		}
	}

	public void showProgressBar() {
		// Changing visibility first matters because updateToolbarButtonState reads it to set
		// button 4.
		progressBar_.setVisibility(View.VISIBLE);
		updateToolbarButtonState();
	}

	public void hideProgressBar() {
		progressBar_.setVisibility(View.INVISIBLE);
		updateToolbarButtonState();
	}

	public void loadUrl(String url) {
		webView_.loadUrl(url);
	}


	public WebUIEventHandleListener getWebUIEventHandleListener() {
		return webUIEventHandleListener;
	}


	public void setWebUIEventHandleListener(
			WebUIEventHandleListener webUIEventHandleListener) {
		// May be null; every click branch checks for null before calling it.
		this.webUIEventHandleListener = webUIEventHandleListener;
	}
}
