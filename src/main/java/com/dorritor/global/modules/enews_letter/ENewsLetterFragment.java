package com.dorritor.global.modules.enews_letter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.dorritor.global.R;
import com.dorritor.global.analytics.AnalyticsManager;
import com.dorritor.global.common.UQFragmentManager;
import com.dorritor.global.fragments.FragmentFactory;
import com.dorritor.global.fragments.TransitionContext;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.gen.Start;
import com.dorritor.global.models.global.StartModel;
import com.dorritor.global.modules.generic_webview.Html5WebView;
import com.dorritor.global.modules.generic_webview.Html5WebViewWithUI;
import com.dorritor.global.modules.generic_webview.WebFragment;
import com.dorritor.global.modules.generic_webview.WebViewUIView;
import com.dorritor.global.common.DebugLogger;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class ENewsLetterFragment extends WebFragment
{
	public static final String TAG = "ENEWS_LETTER";
	
	private static final String ENEWS_BASE_HTML_FILE_NAME = "enews_letter_base.html";

    /**
     * Logs page starts and forced reloads.
     */
    private DebugLogger logger_ = new DebugLogger(getClass(), "ENewsLetterFragment");
    public Map<String, String> extraHeaders;
    
	private final StartModel startModel_;
    private final ENewsLetterApiModel apiModel_;
    
    /**
     * Set only by a back press before API 11, and cleared at the next page start.
     */
    private boolean reloadFlag_;
    /**
     * Caches the title so it is taken from the start model only once.
     */
    private String navigationTitle_;
    
    public static ENewsLetterFragment newInstance(final FragmentFactory factory) {
        return factory.createFragment(
        		ENewsLetterFragment.class, null);
    }
    
    /**
     * Both models are looked up once here; the observers are attached in onResume, not here.
     */
    public ENewsLetterFragment()
    {
    	startModel_ = (StartModel)ModelManager.getInstance().get(ModelKey.START);
    	apiModel_ = (ENewsLetterApiModel)ModelManager.getInstance().get(ModelKey.GetENewsLetter);
    	reloadFlag_ = false;
    	navigationTitle_ = null;
    }

	@Override
	protected void writeActionLog() {
		TransitionContext tc = (TransitionContext)this.getTransitionContext();
		AnalyticsManager.ALOG("/enewsletter/", null, tc);
	}

	@Override
	public View onCustomCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{        
        View view = inflater.inflate(R.layout.view_enews_letter,
                container, false);
        
        UQFragmentManager.getInstance().setCurrentNavigation(getParentNavigationFragment());
        contentsView_ = (Html5WebViewWithUI)view.findViewById(R.id.sb_webview);
        Html5WebView webView = contentsView_.getWebView();
        webView.setWebChromeClient(new GeoClient());
        webView.setVerticalScrollbarOverlay(true);
        // This fragment is exposed to page scripts as "activity" on API 17 and later only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.addJavascriptInterface(this, "activity");
        }
        webView.setVerticalScrollbarOverlay(true);
        webView.setInitialScale(1);

        webView.setWebViewClient(new WebViewClientEx() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
        		logger_.log("onPageStarted : " + url);
        		
        		// When a forced reload happens, super is skipped for this page start.
        		if(reloadWebViewWorkGingerBread(url) == false ) {
        			super.onPageStarted(view, url, favicon);
        		}
            }
        });
        
        webView.setVideoPlayingListener(videoPlayingListener);
        // The third toolbar button is hidden for this screen.
        contentsView_.getUIView().setButton3State(WebViewUIView.BTN_STATE.INVISIBLE);
        contentsView_.setWebUIEventHandleListener(new Html5WebViewWithUI.WebUIEventHandleListener()
		{
			public void onWebBackPressed()
			{
				// API Level 11未満では「戻る」押下後の基本HTML読み込み時に再読み込みさせる
				if( Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB )
				{
					reloadFlag_ = true;
				}
			}
	
			public void onWebForwardPressed() {
			}

			public void onWebReloadPressed() {
			}

			public void onWebActionPressed(String url) {
			}
		});
       
        return view;
	}

	// reloadFlag_が立っていて基本HTMLの読み込みが始まった場合はWebViewを再読み込みする
	private boolean reloadWebViewWorkGingerBread(String url) {
		// The flag is cleared before the URL check, so it is one-shot. If the back press lands on
		// another URL, the flag is dropped without a reload.
		boolean isReload = false;
		if(reloadFlag_)
		{
			reloadFlag_ = false;
			String filePath = getEnewsBaseHtmlFilePath();
			if(filePath.equals(url)) {
				logger_.log("reloadWebViewWorkGingerBread " + url);
				contentsView_.getWebView().reload();
				isReload = true;
			}
		}
		return isReload;
	}
	
	private void reloadFirstContents() {
		// With loadUrl_ null, loadErrorPage's comparison always fails, so the offline page does
		// load.
		loadUrl_ = null;
		contentsView_.getWebView().clearHistory();
		contentsView_.getWebView().clearCache(true);
		// The result is false when there is no network, no start result, or no API HTML.
		boolean result = reloadContents();
		if(result == false) {
			loadErrorPage();
		}
	}

	/**
	 * It returns true once a load is attempted. A failed file write is handled inside
	 * setRequestAndCookie and still returns true here.
	 */
	private boolean reloadContents() {
		boolean result = false;
		if(isNetworkConnected()) {
			Start temp = startModel_.getResult();
			if(temp != null) {
				if(navigationTitle_ == null) {
					if(temp.getEnewsLetterTitle() != null) {
						navigationTitle_ = temp.getEnewsLetterTitle();
						setNavigationTitle(navigationTitle_);
					}
				}
				if(apiModel_.getResult() != null && !TextUtils.isEmpty(apiModel_.getResult().getHtml())) {
					loadUrl_ = apiModel_.getResult().getHtml();
					setRequestAndCookie();
					result = true;
				}
			}
		}
		return result;
	}

	private void setRequestAndCookie() {
		loadUrl_ = apiModel_.getResult().getHtml();
		writeFile(getActivity().getApplicationContext(), ENEWS_BASE_HTML_FILE_NAME, apiModel_.getResult().getHtml());
		// writeFile deletes the file on any failure, so a missing file means this write failed.
		if (!new File(getActivity().getApplicationContext().getFilesDir(), ENEWS_BASE_HTML_FILE_NAME).exists()) {
			loadErrorPage();
			return;
		}
		contentsView_.getWebView().clearHistory();
		contentsView_.getWebView().loadUrl(getEnewsBaseHtmlFilePath());
	}
	
	private String getEnewsBaseHtmlFilePath() {
		File dir = getActivity().getApplicationContext().getFilesDir();
		File filePath = new File(dir, ENEWS_BASE_HTML_FILE_NAME);
		return "file://" + filePath;

	}
	
	private void writeFile(Context context, String fileName, String htmlStr) {
		OutputStream out = null;
		try {
			// MODE_PRIVATE replaces any earlier content of the file.
			out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			PrintWriter pw = new PrintWriter(new OutputStreamWriter(out, "UTF-8"));
			pw.append(htmlStr);
			// PrintWriter hides I/O errors; checkError flushes and reports them, and the
			// IOException sends control to the delete.
			if (pw.checkError()) {
				throw new IOException("write failed: " + fileName);
			}
			pw.close();
		} catch (Exception e) {
			e.printStackTrace();
			context.deleteFile(fileName);
		} finally {
			try {
				if(out != null) {
					// An exception can skip pw.close(), so the underlying stream is closed here as
					// well.
					out.close();
				}
			} catch (Exception e) { 
			}
		}
	}
	
	private void removeContentsFile() {
		File dir = getActivity().getApplicationContext().getFilesDir();
		File filePath = new File(dir, ENEWS_BASE_HTML_FILE_NAME);
		removeRecursionFile(filePath);
	}

	/**
	 * Deletes regular files, descending into directories, but does not delete the directories
	 * themselves.
	 */
	private void removeRecursionFile(File file) {
		if (file.exists()) {
			if (file.isDirectory()) {
				File[] files = file.listFiles();
				for (File f : files) {
					removeRecursionFile(f);
				}
			} else {
				file.delete();
			}
		}
	}
	
	private boolean isNetworkConnected() {
		boolean result = false;
		// The activity context is used, so the fragment must be attached when this runs.
		ConnectivityManager cm = (ConnectivityManager)getActivity().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = null;
		networkInfo = cm.getActiveNetworkInfo();
		if(networkInfo != null) {
			result =  cm.getActiveNetworkInfo().isConnected();
		}
		return result;
	}
    
    /**
     * Any msg_item notification rebuilds the page from scratch; other message codes are ignored.
     */
    private final Observer startModelObserver_ = new Observer() {
        public void update(final Observable observable, final Object data) {
            final Message msg = (Message) data;
            if (msg.what == R.id.msg_item) {
            	reloadFirstContents();
            }
        }
    };
    
    private final Observer apiModelObserver_ = new Observer() {
        public void update(final Observable observable, final Object data) {
            final Message msg = (Message) data;
            if (msg.what == R.id.msg_item) {
            	reloadFirstContents();
            }
        }
    };
    
    private final class GeoClient extends WebChromeClient	{
	    @Override
		public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
			super.onGeolocationPermissionsShowPrompt(origin, callback);
			// When the fragment is detached, geolocation is denied and the denial is not
			// remembered.
			if (getActivity() == null) {
				callback.invoke(origin, false, false);
				return;
			}
			Html5WebView.askGeolocationPermission(getActivity(), origin, callback);
		}
    }

    private void loadErrorPage() {
		String offlinePageUrl = getString(R.string.offline_page_url);
    	// Skips the load when the current URL is already the offline page; the progress bar is
    	// hidden in either case.
    	if(offlinePageUrl.equals(loadUrl_) == false) {
			contentsView_.getWebView().loadUrl(offlinePageUrl);
		}
		contentsView_.hideProgressBar();
    }
    @Override
    public void reloadWebView( String message ){
		// 最新のメールURL取得（取得に失敗しても webview は reload する）
    	try {
	        // The reload below uses whatever result the model holds now. A newer result reaches
	        // the page later through apiModelObserver_, and only while the fragment is resumed.
	        final ENewsLetterApiModel m = 
	            (ENewsLetterApiModel)ModelManager.getInstance().get(
	                ModelKey.GetENewsLetter);
	        m.startRequest();
    	} catch(Exception ex) {
    		ex.printStackTrace();
    	}

        reloadFirstContents();
    }
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // The page is built before the observers are attached, so notifications only arrive after
        // this first load.
        reloadFirstContents();
        startModel_.addObserver(startModelObserver_);
        apiModel_.addObserver(apiModelObserver_);
    }
    
    @Override
    public void onPause() {
    	// The observers are detached first, so no reload runs while the fragment is paused.
    	startModel_.deleteObserver(startModelObserver_);
    	apiModel_.deleteObserver(apiModelObserver_);
        super.onPause();
    }
}
