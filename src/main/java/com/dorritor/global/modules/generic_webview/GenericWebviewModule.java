/*
 * Plugs the generic web view feature into the module system. On load it registers an EcInfoModel
 * under EC_INFO and adds a URL lookup handler to StoryManager. That handler turns the app's own
 * web-scheme URLs and plain http(s) URLs into WebFragments, or opens them in an external browser
 * instead. The other lifecycle callbacks do nothing.
 */
package com.dorritor.global.modules.generic_webview;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.dorritor.global.GlobalConfig;
import com.dorritor.global.fragments.FragmentFactory;
import com.dorritor.global.fragments.UQFragment;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.modules.Module;
import com.dorritor.global.modules.ModuleManager;
import com.dorritor.global.story.StoryManager;

public class GenericWebviewModule implements Module {

	@Override
	public void onLoadModule(ModuleManager moduleManager) {
		// 会員の登録情報変更通知モデルの登録
		ModelManager.getInstance().register(ModelKey.EC_INFO, new EcInfoModel());

		// 特殊なURLの振り分け
		StoryManager.getInstance().getUrlLookupHandlers().add(new StoryManager.UrlLookupHandler() {

			@Override
			public UQFragment queryUrl(StoryManager self, String title, String url) {
				UQFragment targetFragment = null;
				FragmentFactory factory = FragmentFactory.getInstance();
				// For the custom scheme, the page URL, title and toolbar flag come from query
				// parameters rather than from the link itself.
				if (url.startsWith("uniqloapp://web?")) {
					Uri uri = null;
					// Before parsing on older platforms, every '+' in the whole link becomes a
					// space, so for example title=a+b yields the title "a b".
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) { // Jelly Bean より前では '+' を空白に置き換えてから解析する
						url = url.replace("+", " ");
					}
					uri = Uri.parse(url);
					String argUrl = uri.getQueryParameter("url");
					String argTitle = uri.getQueryParameter("title");
					String toolbarDisableFlag = uri.getQueryParameter("disable_toolbar");

					if(!checkAndLaunchBrowser(argUrl)){
						// Fragmentの作成
						targetFragment = WebFragment.newInstance(factory, argTitle, argUrl, (toolbarDisableFlag != null && toolbarDisableFlag.equals("1")));
					} else {
						targetFragment = null;
					}
				} else if (url.startsWith("http://") || url.startsWith("https://")) {
					// Plain http(s) links use the link itself as the page URL and the caller's
					// title; only disable_toolbar is read from the query.
					Uri uri = Uri.parse(url);
					String toolbarDisableFlag = uri.getQueryParameter("disable_toolbar");

					if(!checkAndLaunchBrowser(url)){
						// Fragmentの作成
						targetFragment = WebFragment.newInstance(factory, title, url, (toolbarDisableFlag != null && toolbarDisableFlag.equals("1")));
					} else {
						targetFragment = null;
					}
				}

				// A null result means the URL has neither prefix or was handed to an external
				// browser.
				return targetFragment;
			}

		});
	}

	/**
	 * Checks to see if web browser is supposed to be launched for given URL.  if true, a web browser is launched immediately
	 * @param url Desired target URL 
	 * @return TRUE if launched
	 */
	private boolean checkAndLaunchBrowser(String url){
		boolean launched = false;
		
		Uri uri = Uri.parse(url);
		String browserFlag = uri.getQueryParameter("browser_flg");
		boolean launchBrowser = browserFlag != null && browserFlag.equals("1");
		
		if(launchBrowser || GlobalConfig.checkLaunchBrowser(url)){
			GlobalConfig.openBrowser(url);
			launched = true;
		}
		return launched;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	}

	@Override
	public boolean onNewIntent(Intent intent) {
		// Intents are never consumed here.
		return false;
	}

	@Override
	public boolean onPushNotificationReceived(Bundle notification) {
		return false;
	}

	/**
	 * Static slots for resource ids used by this feature; each is 0 until set.
	 */
	public static class ResourceConfig {
		public static int generic_webview_ec_member_linked;
		public static int generic_webview_ec_member_cookie_path;
		public static int generic_wabview_fragment;
		public static int generic_webview_ec_member_alert_dialog_ok_button;
		public static int generic_webview_ec_member_alert_dialog_cancel_button;
		public static int generic_webview_ec_member_alert_dialog_message;
	}

}
