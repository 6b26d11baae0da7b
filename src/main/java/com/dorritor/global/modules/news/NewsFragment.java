/*
 * Shows one of two news web pages in an embedded WebView, optionally with tab buttons that switch
 * between them. Arguments from newInstance select the news type, the store number and whether tabs
 * show. onResume calls reloadContent, which takes the page URL from the start model's result, sets
 * a user_id cookie for its host and loads it. While resumed, the fragment observes the start
 * model, so a msg_item notification reloads the current type; page script can trigger the same
 * reload through the reloadWebView bridge. Link taps go to the story manager instead of navigating
 * inside the WebView, and load errors switch to an offline page.
 */
package com.dorritor.global.modules.news;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.dorritor.global.R;
import com.dorritor.global.analytics.AnalyticsManager;
import com.dorritor.global.analytics.AnalyticsParams;
import com.dorritor.global.common.UQFragmentManager;
import com.dorritor.global.common.UserInterfaceUtils;
import com.dorritor.global.common.navigation_bar.NavigationBarSpacer;
import com.dorritor.global.fragments.FragmentFactory;
import com.dorritor.global.fragments.TransitionContext;
import com.dorritor.global.fragments.UQFragment;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.gen.Start;
import com.dorritor.global.models.global.StartModel;
import com.dorritor.global.models.global.UserSettingsModel;
import com.dorritor.global.modules.generic_webview.Html5WebView;
import com.dorritor.global.story.StoryManager;
import com.dorritor.global.views.NewsTabButtonsView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.apache.http.impl.cookie.BasicClientCookie;

public class NewsFragment extends UQFragment {
    public static final String TAG = "NEWS";
    private static final String LOG_TAG = "News Fragment";
    public Map<String, String> extraHeaders;
    public static final String NEWS_TYPE = "newsType";
    public static final String STORE_NO = "storeNo";
    public static final String TAB_FLAG = "tabFlag";
    public static final int NEWS_TYPE_UNIQLO = 1;
    public static final int NEWS_TYPE_MYSTORE = 2;
    
    /**
     * Taken from the global model registry when the fragment is constructed. Its result supplies
     * the page URLs and the title, and it is observed only between onResume and onPause.
     */
    private final StartModel startModel_ = (StartModel) ModelManager.getInstance().get(ModelKey.START);
    /**
     * Holds the last URL loaded or, after an error, the URL that failed. reloadWebView acts only
     * once this is set, and onReceivedError compares it with the offline page URL.
     */
    private String previousUrl_ = null;
    private ProgressBar progressBar; 
    private NavigationBarSpacer newsTabSpacer_;
    private NewsTabButtonsView newsTabButtons;
    /**
     * Starts as type 1 and is overwritten from the arguments in onCustomCreateView and by each
     * successful reloadContent, so reloads from the observer or from script keep the current tab.
     */
    private int selectedNewsType = 1;
    private long store_no = 0;
    private boolean tabFlag_ = false;
    private String WebViewTitle_ ;
    private Html5WebView webview;
    
    
    /**
     * Packs the three values into the fragment arguments so they survive re-creation;
     * onCustomCreateView and writeActionLog read them back.
     */
    public static NewsFragment newInstance(FragmentFactory factory, int newsType, long storeNo, boolean tabFlag) {
        Bundle args = new Bundle(3);
        args.putInt(NEWS_TYPE, newsType);
        args.putLong(STORE_NO, storeNo);
        args.putBoolean(TAB_FLAG, tabFlag);
        return factory.createFragment(NewsFragment.class, args);
    }
    
    @Override
    protected void writeActionLog() {
        super.writeActionLog();
        // The default of -1 means nothing is logged when the type argument is missing. Only types
        // 1 and 2 log a page, and the store-news entry also carries the store number.
        int newsType = getArguments().getInt(NEWS_TYPE, -1);
        long storeNo = getArguments().getLong(STORE_NO);
        
        TransitionContext tc = getTransitionContext();
        
        if (newsType == NEWS_TYPE_UNIQLO) {
            AnalyticsManager.ALOG("/uniqlo_news/", null, tc);
            AnalyticsManager.ATSN("news");
        } else if (newsType == NEWS_TYPE_MYSTORE) {
            AnalyticsManager.ALOG("/store_news/", AnalyticsParams.create().add("store_no", storeNo), tc);
            AnalyticsManager.ATSN("news");
        }
    }
    
    @Override
    public View onCustomCreateView(LayoutInflater inflater,
    		ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(NewsModule.ResourceConfig.view_news, container, false);

        Bundle args = getArguments();
        this.selectedNewsType = args.getInt(NEWS_TYPE);
        this.store_no = args.getLong(STORE_NO);
        this.tabFlag_ = args.getBoolean(TAB_FLAG);
        // Windows opened from links in this page take their title from the tag on the inflated
        // layout root.
        WebViewTitle_ = (String) view.getTag();
        findIds(view);

        UQFragmentManager.getInstance().setCurrentNavigation(getParentNavigationFragment());
        
        // Shown right away; the WebView client hides it when a page finishes or fails to load.
        progressBar.setVisibility(View.VISIBLE);
        
        // The tab buttons and their spacer are always switched together.
        if (tabFlag_) {
        	newsTabButtons.setVisibility(View.VISIBLE);
        	newsTabSpacer_.setVisibility(View.VISIBLE);
        } else {
        	newsTabButtons.setVisibility(View.GONE);
        	newsTabSpacer_.setVisibility(View.GONE);
        }

        WebSettings ws = webview.getSettings();
        webview.setWebChromeClient(new GeoClient());
        webview.setWebViewClient(new WebViewClientEx());
        webview.setVerticalScrollbarOverlay(true);
        enableJavaScriptPlugins(ws);
        ws.setLoadWithOverviewMode(true);
        ws.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        // The bridge is added only from API 17, where the @JavascriptInterface annotation
        // restricts page access to annotated methods such as reloadWebView. Page script sees this
        // fragment under the name activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webview.addJavascriptInterface(this , "activity");
        }
        // Each tab tap logs the page view and reloads with the chosen type. reloadContent moves
        // the tab state only when a URL exists for that type.
        newsTabButtons.setOnclickButtonUniqloNewsEventListener(new NewsTabButtonsView.OnClickButtonEventListener() {
            
            @Override
            public void onClick() {
                AnalyticsManager.ALOG("/uniqlo_news/", null);
                AnalyticsManager.ATSN("news");
                reloadContent(NEWS_TYPE_UNIQLO);
            }
        });
        newsTabButtons.setOnclickButtonMyStoreNewsEventListener(new NewsTabButtonsView.OnClickButtonEventListener() {
            
            @Override
            public void onClick() {
                AnalyticsManager.ALOG("/store_news/", AnalyticsParams.create().add("store_no", store_no));
                AnalyticsManager.ATSN("news");
                reloadContent(NEWS_TYPE_MYSTORE);
            }
        });
        
        // Restores the WebView history saved in onSaveInstanceState. onResume still calls
        // reloadContent afterwards.
        if (savedInstanceState != null) {
            webview.restoreState(savedInstanceState);
            Log.d(LOG_TAG, "restore");
        }
        
        return view;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void enableJavaScriptPlugins(WebSettings ws) {
        ws.setJavaScriptEnabled(true);
        ws.setPluginState(WebSettings.PluginState.ON);
    }
    
    @Override
    public void onDestroyView() {
        // Clearing the reference lets onSaveInstanceState, which can run after this, skip saving
        // WebView state.
        UserInterfaceUtils.releaseWebView(webview);
        webview = null;
        super.onDestroyView();
    }

    /**
     * Types other than 1 and 2 leave the tab index unchanged.
     */
    private void setButtonStateWithType(int newsType) {
        if (newsType == NEWS_TYPE_UNIQLO) {
                        newsTabButtons.setTabIndex(NewsTabButtonsView.TAB_INDEX.UNIQLO_NEWS);
        }
        if (newsType == NEWS_TYPE_MYSTORE) {
                        newsTabButtons.setTabIndex(NewsTabButtonsView.TAB_INDEX.MYSTORE_NEWS);
        }
    }
    
    /**
     * Does nothing until the start model has a result, so the first load can come from the
     * observer once the start data arrives.
     */
    private void reloadContent(int newsType) {
    	String url = null;

        final Start startResult = this.startModel_.getResult();

        if (startResult != null) {
        	
            if (startResult.getUniqloNewsTitle() != null) {
            	this.setNavigationTitle(startResult.getUniqloNewsTitle());
            }

        	if (newsType == NEWS_TYPE_UNIQLO) {
                url = startResult.getUniqloNewsUrl();

                // Opening type 1 clears the new-news flag that NewsApiModel.setResult raises when
                // a newer item id appears.
                final UserSettingsModel pref = ModelManager.getInstance().getUserPreferences();
                final UserSettingsModel.Editor editor = pref.edit();
                pref.setUniqloNewsNew(false, editor);
                editor.commit();                        
        	}

        	if (newsType == NEWS_TYPE_MYSTORE) {
                url = startResult.getMystoreNewsUrl();
                // A store number of 0 means no store. For base URL b and store 123 the result is
                // b?store_no=123, while 0 leaves b unchanged. The parameter is joined with '?', so
                // the base URL should carry no query of its own.
                if (url != null && this.store_no != 0) {
                	url = url + "?store_no=" + this.store_no;
                }
            }

        	// With no URL for the requested type, the selected type, the tab state and the page
        	// all stay as they were.
        	if (url != null) {
        		this.selectedNewsType = newsType;
        			setButtonStateWithType(newsType);
        			setRequestAndCookie(url);
        	}
        }
    }
    
    private void setRequestAndCookie(String url) {
        // A malformed URL only skips the cookie step; loadUrl is still called with the same
        // string.
        try {
            setRequestCookieWithUrl(new URL(url));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        webview.loadUrl(url);
        previousUrl_ = url;
        
    }

    private void findIds(View v) {
    	progressBar = (ProgressBar)v.findViewById(R.id.progressBar);
        webview = (Html5WebView)v.findViewById(R.id.sb_webview);
        newsTabButtons = (NewsTabButtonsView)v.findViewById(R.id.news_tabs_view);
        newsTabSpacer_ = (NavigationBarSpacer)v.findViewById(R.id.news_tabs_spacer);
    }
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
    		super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (webview != null) {
            webview.saveState(outState);
        }
    }
    
    public void onResume() {
        super.onResume();
        reloadContent(selectedNewsType);
        startModel_.addObserver(startModelObserver_);
    }
    
    public void onPause() {
        startModel_.deleteObserver(startModelObserver_);
        super.onPause();
    }
    
    public void onDestroy() {
        super.onDestroy();
    }
    
    /**
     * Error pages and URLs on the my-store path count as not modal. For other URLs, only a real
     * tra key in the query changes the result: a?x=1&tra=2 gives false and a?tra=1 gives true. A
     * URL without '?', or a pair without '=', throws inside the try block; the exception is caught
     * and the value set so far is kept.
     */
    private boolean isNotModalPages(String url) {
    	boolean ret  = false;
    	
        if ((-1 != url.indexOf("web/forbidden.html")) ||
        	(-1 != url.indexOf("web/notfound.html")) ||
        	(-1 != url.indexOf("web/sorry.html")) ||
        	(-1 != url.indexOf("web/nosupport.html"))) {
            ret = true;
        } else {
            if (-1 != url.indexOf("web/mystore/")) {
                ret = true;
            }

            // The "tra" query parameter overrides: 1 = not modal, 2 = modal
            if(-1 != url.indexOf("tra")) {
            	try {
            		String[] pars = url.split("\\?")[1].split("&");
            		for(int i = 0 ; i < pars.length ; i++) {
            			String pair[] = pars[i].split("=");
            			if(pair[0].equals("tra")) {
            				if(pair[1].equals("1"))
            					ret = true;
            				if(pair[1].equals("2"))
            					ret = false;
            			}
            		}
            	}catch(Exception e) { e.printStackTrace(); }
            }
        }
        return ret;
    }
    
    /**
     * Only msg_item messages trigger a reload; the cast expects every notification to carry a
     * Message.
     */
    private final Observer startModelObserver_ = new Observer() {

        @Override
        public void update(Observable observable, Object data) {
            final Message msg = (Message) data;
            if (msg.what == R.id.msg_item) {
              reloadContent(selectedNewsType);
            }
        }
    };
    
    /**
     * Page script calls this on a thread other than the UI thread, so the reload is posted through
     * handler_, which is bound to the thread that created the fragment. The url argument is not
     * used; the current type is reloaded instead.
     */
    @JavascriptInterface
    public void reloadWebView(String url) {
        if (previousUrl_ != null) {
            try {
                handler_.post(new Runnable() {
                    @Override
                    public void run() {
                        reloadContent(selectedNewsType);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    private Handler handler_ = new Handler();
    private final class WebViewClientEx extends WebViewClient {
    	
        /**
         * Each non-null link opens as a new pushed window titled WebViewTitle_, and returning true
         * means the WebView itself never navigates on a tap. A null URL falls back to default
         * handling.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean ret = false;
            Log.d(LOG_TAG, "shouldOverrideUrlLoading : " + url);
            if (url != null) {
                StoryManager.getInstance().openPushWindow(WebViewTitle_, url);
                ret = true;
            }
            return ret;
        }
        
        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
        String failingUrl) {
        	Log.d(LOG_TAG, "failingUrl : " + failingUrl);
        	// Loads the offline page unless the last URL already is that page, which keeps a
        	// failing offline page from reloading itself. previousUrl_ then holds the failing URL.
        	// Any exception here, including a null previousUrl_, loads empty data instead. The
        	// progress bar is hidden either way.
        	try {
        		final String url = getString(R.string.offline_page_url);
	        	if(!previousUrl_.equals(url)) {
                    previousUrl_ = failingUrl;
	                view.loadUrl(url);
	        	}
        	}catch(Exception ex) { view.loadData("", "", ""); ex.printStackTrace();}
        	progressBar.setVisibility(View.GONE);
        }
        
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.d(LOG_TAG, "onPageStarted : " + url);
            progressBar.setVisibility(View.VISIBLE);
        }
        
        @Override
        public void onPageFinished(WebView view, String url) {
          super.onPageFinished(view, url);
          Log.d(LOG_TAG, "onPageFinished : " + url);
          progressBar.setVisibility(View.GONE);
        }
    }
    
    /**
     * Sets the user_id from preferences as a cookie for the URL's host, with a leading-dot domain
     * so subdomains receive it too. For host a.b.com the cookie string is user_id=ID;
     * domain=.a.b.com. It runs before loadUrl so that the first request carries it.
     */
    private void setRequestCookieWithUrl(URL url) {
        // 　Cookie登録
        CookieManager manager = CookieManager.getInstance();
        
        final UserSettingsModel pref = ModelManager.getInstance().getUserPreferences();
        
        BasicClientCookie bCookie = new BasicClientCookie("user_id", pref.getUserId());
        bCookie.setDomain(url.getHost()); // 重要
        bCookie.setPath("/");
        String cookie = bCookie.getName() + "=" + bCookie.getValue() + "; "
                + "domain=." + bCookie.getDomain();

        manager.setCookie(url.getHost(), cookie);

        // CookieSyncManager.sync flushes the cookie to persistent storage on platforms that still
        // need the sync manager.
        CookieSyncManager.getInstance().sync();

        Log.d(LOG_TAG, "set cookie for : " + url.getHost());
    }
    
    private final class GeoClient extends WebChromeClient {

        /**
         * The permission request is handed to Html5WebView.askGeolocationPermission, together with
         * the hosting activity and the callback that must be answered.
         */
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            super.onGeolocationPermissionsShowPrompt(origin, callback);
            Html5WebView.askGeolocationPermission(getActivity(), origin, callback);
        }
    }
}
