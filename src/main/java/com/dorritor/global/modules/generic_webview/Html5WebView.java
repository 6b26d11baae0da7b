/*
 * Configures a WebView for script-heavy pages and handles HTML5 full-screen video. init installs
 * MyWebChromeClient and sets zoom, layout, form saving, JavaScript, plugins and DOM storage. The
 * chrome client accepts one full-screen video at a time, keeps it in customView_ with its callback
 * and fullScreenMovieMode_, and notifies the optional videoPlayingListener. Hiding the video
 * clears that state and reloads the page. destroy and stopFullScreenMovie both run that hide path,
 * and the back key walks page history before the default handling.
 */
package com.dorritor.global.modules.generic_webview;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.dorritor.global.common.DebugLogger;

import java.lang.reflect.Field;

/**
 * This is a Webview extension, which has HTML5/javascript support
 */

public class Html5WebView extends WebView {

	/**
	 * Asks the user whether the page's origin may use the device's location, and answers the
	 * callback with the choice, which is not remembered.
	 */
	public static void askGeolocationPermission(Context context, final String origin,
			final GeolocationPermissions.Callback callback) {
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Permission is granted only for the positive button, and the final false asks the
				// platform not to remember the answer.
				callback.invoke(origin, which == DialogInterface.BUTTON_POSITIVE, false);
			}
		};
		// The dialog cannot be cancelled, so the back key cannot close it without a button
		// answering the callback.
		new AlertDialog.Builder(context)
				.setMessage("Allow " + origin + " to access your location?")
				.setPositiveButton(android.R.string.ok, listener)
				.setNegativeButton(android.R.string.cancel, listener)
				.setCancelable(false)
				.show();
	}

	// --------------------------------------------------------------------------------
	// CONSTANTS and MEMBER VARIABLES
	// --------------------------------------------------------------------------------

	private static final String TAG = "Html5WebView";

	static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
			FrameLayout.LayoutParams.MATCH_PARENT);

	/**
	 * Callback of the shown video, used when it is hidden; null while no video is shown.
	 */
	private WebChromeClient.CustomViewCallback mCustomViewCallback;
	private MyWebChromeClient mWebChromeClient;
	/**
	 * Container of the video being shown; non-null means a video is on screen and any other is
	 * refused.
	 */
	private FrameLayout customView_;
	private boolean fullScreenMovieMode_;
	private View videoLoadingProgressView_;
	private DebugLogger logger_ = new DebugLogger(getClass(), TAG);
	private Html5WebViewVideoPlayingListener videoPlayingListener;

	// --------------------------------------------------------------------------------
	// INNER CLASSES
	// --------------------------------------------------------------------------------
	/**
	 * Interface which notifies Video playing event to any widgets which need to adjust any other views attached to WebView when VideoView showing/hiding.
	 */
	public interface Html5WebViewVideoPlayingListener {
		/**
		 * A method which is fired when VideoView message is sent
		 * 
		 * @param v
		 *            A videoview
		 */
		public void showVideoView(View v);

		/**
		 * A method which is fired when VideoView hiding message is sent
		 * 
		 * @param v
		 *            A videoview
		 */
		public void hideVideoView(View v);
	}

	/**
	 * Extension of WebChromeClient, which has own onShowCustomView event handler for Video.
	 */
	private class MyWebChromeClient extends WebChromeClient {

		@Override
		public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
			// The orientation request is ignored; both overloads share one path.
			onShowCustomView(view, callback);
		}

		@Override
		@SuppressWarnings("deprecation")
		public void onShowCustomView(View view, CustomViewCallback callback) {
			super.onShowCustomView(view, callback);
			logger_.log("MyWebChromeClient::onShowCustomView()");

			// Only a single video playback is allowed at a time
			if (customView_ != null) {
				// Stop the video
				callback.onCustomViewHidden();
			} else if (checkVideoView(view)) {
				fullScreenMovieMode_ = true;

				// Center the video view and close it with the back key
				FrameLayout frame = (FrameLayout) view;
				View firstChild = frame.getChildAt(0);
				// Stretches the frame to fill its parent and centres its content.
				frame.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));

				// The key listener sits on the first child, so a back key press reaching that
				// child closes the video.
				firstChild.setOnKeyListener(new OnKeyListener() {

					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
							onHideCustomView();
							return true;
						}
						return false;
					}
				});
				customView_ = (FrameLayout) view;
				customView_.setBackgroundColor(Color.BLACK);
				customView_.bringToFront();

				customView_.setVisibility(View.VISIBLE);

				mCustomViewCallback = callback;

				// Fire video playing event
				if (videoPlayingListener != null) {
					videoPlayingListener.showVideoView(customView_);
				}
			}

		}

		@Override
		@SuppressWarnings("deprecation")
		public void onHideCustomView() {
			super.onHideCustomView();
			logger_.log("MyWebChromeClient::onHideCustomView()");

			if (customView_ == null) {
				return;
			}

			// The stored callback is not invoked when its class name contains ".chromium.".
			if (mCustomViewCallback != null && !mCustomViewCallback.getClass().getName().contains(".chromium.")) {
				mCustomViewCallback.onCustomViewHidden();
			}

			// Fire video playing event
			if (videoPlayingListener != null) {
				videoPlayingListener.hideVideoView(customView_);
			}

			// Visibility is restored and state cleared before reload, so isFullScreenMovieMode
			// reads false from here on.
			Html5WebView.this.setVisibility(View.VISIBLE);
			customView_ = null;
			fullScreenMovieMode_ = false;

			reload();
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {

		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			logger_.log("MyWebChromeClient::onReceivedTitle() title=\"" + title + "\"");
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
			askGeolocationPermission(getContext(), origin, callback);
		}

		@Override
		public View getVideoLoadingProgressView() {

			// Falls back to the platform default when no progress view was set.
			return videoLoadingProgressView_ != null ? videoLoadingProgressView_ : super.getVideoLoadingProgressView();
		}

		private boolean checkVideoView(View customView) {
			boolean er = false;

			if (customView != null && customView instanceof FrameLayout) {
				FrameLayout frame = (FrameLayout) customView;

				View firstView = frame.getChildAt(0);

				if (firstView != null) {
					er = true;
				}

			}

			return er;

		}

	}

	// --------------------------------------------------------------------------------
	// CONSTRUCTORS
	// --------------------------------------------------------------------------------
	public Html5WebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);

	}

	public Html5WebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);

	}

	public Html5WebView(Context context) {
		super(context);
		init(context.getApplicationContext());

	}

	// --------------------------------------------------------------------------------
	// PUBLIC METHODS
	// --------------------------------------------------------------------------------

	/**
	 * Initialise the view.
	 * 
	 * @param context
	 *            the context to use for this view
	 */
	private void init(Context context) {
		mWebChromeClient = new MyWebChromeClient();
		setWebChromeClient(mWebChromeClient);

		WebSettings ws = this.getSettings();
		// Built-in zoom is enabled here, and the reflection below then sets the private
		// mBuiltInZoomControls field to false. If that field does not exist the exception is
		// printed and built-in zoom stays on.
		ws.setBuiltInZoomControls(true);
		ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		ws.setUseWideViewPort(true);
		ws.setLoadWithOverviewMode(true);

		ws.setSavePassword(true);
		ws.setSaveFormData(true);

		ws.setSupportZoom(true);
		ws.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);

		try {
			Field zoomControls = ws.getClass().getDeclaredField("mBuiltInZoomControls");
			zoomControls.setAccessible(true);
			zoomControls.set(ws, false);
		} catch (Exception e) {
			e.printStackTrace();
		}

		enableJavaScriptPlugins(ws);

		// for HTML5
		ws.setDomStorageEnabled(true);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void enableJavaScriptPlugins(WebSettings ws) {
		// Plugins are switched on together with JavaScript.
		ws.setJavaScriptEnabled(true);
		ws.setPluginState(WebSettings.PluginState.ON);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retVal = false;

		// The back key moves back through page history while there is history, and the key is
		// consumed; otherwise default handling applies.
		if (keyCode == KeyEvent.KEYCODE_BACK && Html5WebView.this.canGoBack()) {
			// Custom back
			Html5WebView.this.goBack();

			retVal = true;

		} else {
			retVal = super.onKeyDown(keyCode, event);

		}

		return retVal;
	}

	@Override
	public void destroy() {
		logger_.log("destroy()");

		if (mWebChromeClient != null) {
			// Any shown video is closed first, which notifies the listener before the view is
			// detached.
			mWebChromeClient.onHideCustomView();
		}

		mCustomViewCallback = null;

		// The view is removed from its parent before super.destroy.
		ViewGroup parent = (ViewGroup) this.getParent();

		if (parent != null) {
			parent.removeView(this);

		}

		super.destroy();
	}

	/**
	 * @return the customView_
	 */
	public FrameLayout getCustomView() {
		// Returns the container of the shown video, or null when none is shown.
		return customView_;
	}

	/**
	 * Stop full screen movie.
	 */
	public void stopFullScreenMovie() {
		if (mWebChromeClient != null) {
			mWebChromeClient.onHideCustomView();
		}
	}

	public boolean isFullScreenMovieMode() {
		return fullScreenMovieMode_;
	}

	/**
	 * @return the videoLoadingProgressView_
	 */
	public View getVideoLoadingProgressView() {
		// Returns only the view set here, or null; it does not fall back to the platform default
		// used by the chrome client.
		return videoLoadingProgressView_;
	}

	/**
	 * @param videoLoadingProgressView
	 *            the videoLoadingProgressView_ to set
	 */
	public void setVideoLoadingProgressView(View videoLoadingProgressView) {
		videoLoadingProgressView_ = videoLoadingProgressView;
	}

	/**
	 * @return the videoPlayingListener
	 */
	public Html5WebViewVideoPlayingListener getVideoPlayingListener() {
		return videoPlayingListener;
	}

	/**
	 * @param videoPlayingListener
	 *            the videoPlayingListener to set
	 */
	public void setVideoPlayingListener(Html5WebViewVideoPlayingListener videoPlayingListener) {
		this.videoPlayingListener = videoPlayingListener;
	}
}
