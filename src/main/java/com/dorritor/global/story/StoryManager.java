/*
 * Central singleton that turns URLs and link data into fragments and routes them to window, dialog
 * and app-level actions. Each URL is offered in turn to the registered UrlLookupHandlers, and the
 * first non-null fragment is handed to the NavigationHandler as a modal, push, swap or plain
 * window. App-wide actions and API-response hooks go to the GlobalApplicationEventHandler, and
 * analytics events go to the AnalyticsEventHandler; each call is skipped while its handler is
 * unset. FutureStory requests wait until the application state, the sequence state and the
 * main-fragment flag all match, and they are re-checked whenever one of these changes. newInstance
 * must run before getInstance.
 */
package com.dorritor.global.story;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.widget.Toast;

import com.dorritor.global.GlobalConfig;
import com.dorritor.global.common.DebugLogger;
import com.dorritor.global.fragments.TransitionContext;
import com.dorritor.global.fragments.UQFragment;
import com.dorritor.global.models.AsyncApiClient;
import com.dorritor.global.models.AsyncRequestHandler;
import com.dorritor.global.models.gen.LinkData;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.Header;

public class StoryManager {

	/**
	 * Implemented by the host that owns the window stack; isExecutePending is passed through
	 * unchanged from the callers here.
	 */
	public static interface NavigationHandler {
		void openWindow(UQFragment fragment, boolean isExecutePending);
		void swapWindow(final UQFragment fragment, boolean isExecutePending);
		void openPushWindow(UQFragment fragment, boolean isExecutePending);
		void openModalWindow(UQFragment fragment);
		void openPopUpWindow(UQFragment fragment);
		boolean closeWindow();
	}
	
	/**
	 * Returns a fragment for a URL it recognises, or null so the next registered handler is asked.
	 */
	public static interface UrlLookupHandler {
		UQFragment queryUrl(StoryManager sm, String title, String url);
	}
	
	public static interface GlobalApplicationEventHandler {
		void openDialog(Dialog dialog);
		void openDialogFragment(DialogFragment d);
		void replaceSplashScreen();
		void replaceUserRegistrationForm();
		void replaceMentenace();
		void replaceSanjikuFragment();
		void openLocationSourceSettings();
		void openTutorialFragment(boolean needUserRegistration);
		void showFatalError(String url, String responseCode);
		boolean hookApiResponseReceived(	
			AsyncApiClient asyncApiClient,
			int statusCode,
			String effectiveUrl,
			String newReleaseUrl,
			Object response,
			String ipAddress,
			String domain,
			String port,
			String UniqloApiType,
			String UniqloApiParameter,
			Header[] requestHeaders,
			String requestBody,
			Object metaData,
			AsyncRequestHandler callbackHandler);
		void openExternalApp(Intent intent);
	}
	
	public interface AnalyticsEventHandler {
		void writeExternalAppUrlActionLog(LinkData linkData, TransitionContext transitionContext);
		void writeGadgetWithUrlActionLog(LinkData linkData, TransitionContext transitionContext);
	}
	
	/**
	 * Creates the singleton on the first call; later calls keep the existing instance.
	 */
	public static void newInstance() {
		if(inst_ == null) {
			inst_ = new StoryManager();
		}
	}
	
	/**
	 * Throws IllegalStateException until newInstance has run; it never creates the instance
	 * itself.
	 */
	public static StoryManager getInstance() {
		if(inst_ == null) {
			throw new IllegalStateException();
		} else {
			return inst_;
		}
	}
	
	private StoryManager() {
	}
	
	private DebugLogger logger_ = new DebugLogger(getClass(), "StoryManager");
	
	public void openModalWindow(LinkData link) {
		
		logger_.log("void openModalWindow(LinkData link)");
		
		// A null link or an external-app link is ignored here without any analytics log; the
		// two-argument overload logs external-app links.
		if(link!=null && !GlobalConfig.checkExternalAppUrl(link.getLinkSchema())){
			openModalWindow(link.getWebViewTitle(), link.getLinkSchema(), null);
		}
	}
	
	public void openModalWindow(LinkData link, TransitionContext transitionContext) {
		
		logger_.log("void openModalWindow(LinkData link, TransitionContext transitionContext)");
		
		// A null link is ignored. An internal link logs a gadget action and then opens modally. An
		// external-app link only logs an external-app action and opens nothing here.
		if(link != null){
			if(!GlobalConfig.checkExternalAppUrl(link.getLinkSchema())){
				writeGadgetWithUrlActionLog(link, transitionContext);
				openModalWindow(link.getWebViewTitle(), link.getLinkSchema(), transitionContext);
			}else{
				writeExternalAppUrlActionLog(link, transitionContext);
			}
		}
	}
	
	private void writeExternalAppUrlActionLog(LinkData linkData, TransitionContext transitionContext){
		if(analyticsEventHandler_ != null){
			analyticsEventHandler_.writeExternalAppUrlActionLog(linkData, transitionContext);
		}
	}
	
	private void writeGadgetWithUrlActionLog(LinkData linkData, TransitionContext transitionContext){
		if(analyticsEventHandler_ != null){
			analyticsEventHandler_.writeGadgetWithUrlActionLog(linkData, transitionContext);
		}
	}
	
	public void openModalWindow(String url) {
		logger_.log("void openModalWindow(String url)");
		openModalWindow(null, url, null);
	}
	
	public void openModalWindow(String url, TransitionContext transitionContext) {
		logger_.log("void openModalWindow(String url, TransitionContext transitionContext)");
		openModalWindow(null, url, transitionContext);
	}
	
	public void openModalWindow(String title, String url) {
		openModalWindow(title, url, null);
	}
	/**
	 * A null URL does nothing. Example: with handlers [A, B], if A returns null and B returns a
	 * fragment, B's fragment opens, and any later handler is not asked.
	 */
	public void openModalWindow(String title, String url, TransitionContext transitionContext) {
		logger_.log("void openModalWindow(String title, String url, TransitionContext transitionContext)");
		if (url == null) {
			// TODO エラー処理をする。
		} else {
			UQFragment f = null;
			
			for (UrlLookupHandler h : getUrlLookupHandlers()) {
				f = h.queryUrl(this, title, url);
				if (f != null) break;
			}
			
			// No handler matched, so the error is only logged and nothing opens.
			if (f == null) {
				Log.e("StoryManager","Not found: " + url);
			} else {
				
				// The destination title and URL are written into the caller's own context object
				// before it is attached, so the caller sees them too.
				if(transitionContext != null){
					transitionContext.setDestinationTitle(title);
					transitionContext.setDestinationUrl(url);
					
					f.setTransitionContext(transitionContext);
				}
				
				if (navigationHandler_ != null) {
					navigationHandler_.openModalWindow(f);
				}
			}
		}
	}
	
	/**
	 * Opens the given fragment directly with no URL lookup and always requests pending execution.
	 */
	public void openSwapWindow(UQFragment fragment) {
		if (navigationHandler_ != null) {
			navigationHandler_.swapWindow(fragment , true);
		}
	}
	
	public void openPushWindow(String url) {
		logger_.log("void openPushWindow(String url)");
		openPushWindow(null, url);
	}
	
	public void openPushWindow(LinkData linkData) {
		logger_.log("void openPushWindow(LinkData linkData)");
		// linkData must not be null, since its getters are called directly. External-app links are
		// not filtered out here, unlike the modal LinkData overloads.
		openPushWindow(linkData.getWebViewTitle(), linkData.getLinkSchema());
	}
	
	public void openPushWindow(String title,final String url) {
		openPushWindow(title, url, null);
	}
	public void openPushWindow(String title,final String url, TransitionContext transitionContext) {
		
		logger_.log("void openPushWindow(String title, String url)");
		
		// Same first-match lookup as the modal path; a null title is passed through to the
		// handlers.
		UQFragment f = queryUrl(title, url);
		
		if (f == null) {
			// TODO エラー処理をする。
			Log.e("StoryManager","Not found: " + url);
		} else {
			
			if(transitionContext != null){
				transitionContext.setDestinationTitle(title);
				transitionContext.setDestinationUrl(url);
				
				f.setTransitionContext(transitionContext);
			}
			
			if (navigationHandler_ != null) {
				// Push windows opened from a URL always request pending execution.
				navigationHandler_.openPushWindow(f, true);
			}
		}
	}
	
	public void openSwapWindow(String url) {
		logger_.log("void openSwapWindow(String url)");
		openSwapWindow(url, true);
	}
	
	/**
	 * exeStory calls this with isExecutePending false for deferred stories; the public
	 * one-argument overload passes true.
	 */
	public void openSwapWindow(final String url, final boolean isExecutePending) {
		
		logger_.log("void openSwapWindow(String url, boolean isExecutePending)");
		
		UQFragment f = queryUrl(url);
		
		if (f == null) {
			// TODO エラー処理をする。
			Log.e("StoryManager","Not found: " + url);
		} else {
			if (navigationHandler_ != null) {
				navigationHandler_.swapWindow(f, isExecutePending);
			}
		}
	}
	
	public void openWindow(String url) {
		logger_.log("void openWindow(String url)");
		UQFragment f = queryUrl(url);
		
		if (f == null) {
			// TODO エラー処理をする。
			Log.e("StoryManager","Not found: " + url);
		} else {
			if (navigationHandler_ != null) {
				navigationHandler_.openWindow(f, true);
			}
		}
	}
	
	public UQFragment queryUrl(String url) {
		logger_.log("UQFragment queryUrl(String url)");
		return queryUrl(null, url);
	}
	
	/**
	 * Returns null when the handler list is empty or no handler recognises the URL.
	 */
	public UQFragment queryUrl(String title, String url) {
		logger_.log("UQFragment queryUrl(String title, String url)");
		UQFragment f = null;
		
		for (UrlLookupHandler h : getUrlLookupHandlers()) {
			f = h.queryUrl(this, title, url);
			if (f != null) break;
		}
		
		
		return f;
	}
	
	// アプリケーション全体に関わる指示のモーダル
	public void openDialog(Dialog d) {
		logger_.log("void openDialog(Dialog d)");
		// While popups are disabled the dialog is dropped, not queued for later.
		if(!popupDisabled_) {
			if (globalApplicationEventHandler_ != null) {
				getGlobalApplicationEventHandler().openDialog(d);
			}
		}
	}
	
	public void openDialogFragment(DialogFragment d) {
		logger_.log("void openDialogFragment(DialogFragment d)");
		if(!popupDisabled_) {
			if (globalApplicationEventHandler_ != null) {
				getGlobalApplicationEventHandler().openDialogFragment(d);
			}
		}
	}
	
	/**
	 * The fragment-based overloads below skip URL lookup and set no transition context.
	 */
	public void openModalWindow(UQFragment f) {
		logger_.log("void openModalWindow(UQFragment f)");
		if (navigationHandler_ != null) {
			navigationHandler_.openModalWindow(f);
		}
	}
	
	public void openPushWindow(UQFragment f) {
		logger_.log("void openPushWindow(UQFragment f)");
		if (navigationHandler_ != null) {
			navigationHandler_.openPushWindow(f, true);
		}
	}
	
	public void openPushWindow(UQFragment f, boolean isExecutePending) {
		logger_.log("void openPushWindow(UQFragment f, boolean isExecutePending)");
		if (navigationHandler_ != null) {
			navigationHandler_.openPushWindow(f, isExecutePending);
		}
	}
	
	public void openPopUpWindow(UQFragment f) {
		logger_.log("void openPopUpWindow(UQFragment f)");
		if (navigationHandler_ != null) {
			navigationHandler_.openPopUpWindow(f);
		}
	}
	
	public void swapModalWindow(UQFragment f) {
		logger_.log("void swapModalWindow(UQFragment f)");
		if (navigationHandler_ != null) {
			navigationHandler_.swapWindow(f, true);
		}
	}
	
	public void swapModalWindow(UQFragment f, boolean isExecutePending) {
		logger_.log("void swapModalWindow(UQFragment f, boolean isExecutePending)");
		if (navigationHandler_ != null) {
			navigationHandler_.swapWindow(f, isExecutePending);
		}
	}
		
	/**
	 * Returns whatever closeWindow reports, or false when no navigation handler is set.
	 */
	public boolean closeModalWindowIfExists() {
		logger_.log("boolean closeModalWindowIfExists()");
		if (navigationHandler_ != null) {
			return navigationHandler_.closeWindow();
		} else {
			return false;
		}
	}
	
	public void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}
	
	public NavigationHandler getNavigationHandler() {
		return navigationHandler_;
	}
	
	public void setNavigationHandler(NavigationHandler navigationHandler) {
		navigationHandler_ = navigationHandler;
	}
	
	/**
	 * Returns the live list, not a copy; modules add their handlers to it directly, and list order
	 * sets lookup priority.
	 */
	public ArrayList<UrlLookupHandler> getUrlLookupHandlers() {
		return urlLookupHandlers_;
	}
	
	private GlobalApplicationEventHandler getGlobalApplicationEventHandler() {
		return globalApplicationEventHandler_;
	}
	
	/**
	 * The new handler receives every later forwarded call; passing null turns those calls into
	 * no-ops.
	 */
	public void setGlobalApplicationEventHandler(
			GlobalApplicationEventHandler GlobalApplicationEventHandler) {
		globalApplicationEventHandler_ = GlobalApplicationEventHandler;
	}
	
	public void openLocationSourceSettings() {
		if (globalApplicationEventHandler_ != null) {
			globalApplicationEventHandler_.openLocationSourceSettings();
		}
	}
	
	public void replaceSplashScreen() {
		if (globalApplicationEventHandler_ != null) {
			getGlobalApplicationEventHandler().replaceSplashScreen();
		}
	}
	
	public void replaceUserRegistrationForm() {
		if (globalApplicationEventHandler_ != null) {
			getGlobalApplicationEventHandler().replaceUserRegistrationForm();
		}
	}

	public void replaceMentenace() {
		if (globalApplicationEventHandler_ != null) {
			getGlobalApplicationEventHandler().replaceMentenace();
		}
	}
	
	public void replaceSanjikuFragment() {
		if (globalApplicationEventHandler_ != null) {
			getGlobalApplicationEventHandler().replaceSanjikuFragment();
		}
	}
	
	public void openTutorialFragment(boolean needUserRegistration) {
		if (globalApplicationEventHandler_ != null) {
			getGlobalApplicationEventHandler().openTutorialFragment(needUserRegistration);
		}
	}
	
	/**
	 * An ActivityNotFoundException from the handler reaches the caller; with no handler nothing
	 * happens.
	 */
	public void openExternalApp(Intent intent) throws ActivityNotFoundException{
		if (globalApplicationEventHandler_ != null) {
			getGlobalApplicationEventHandler().openExternalApp(intent);
		}
	}
	
	public boolean hookApiResponseReceived(	
			AsyncApiClient asyncApiClient,
			int statusCode,
			String effectiveUrl,
			String newReleaseUrl,
			Object response,
			String ipAddress,
			String domain,
			String port,
			String UniqloApiType,
			String UniqloApiParameter,
			Header[] requestHeaders,
			String requestBody,
			Object metaData,
			AsyncRequestHandler callbackHandler)
	{
		// Without a handler the response counts as not hooked, and false is returned.
		if (globalApplicationEventHandler_ != null) {
			return getGlobalApplicationEventHandler().hookApiResponseReceived(
					asyncApiClient, statusCode, effectiveUrl, newReleaseUrl, response,
					ipAddress, domain, port, UniqloApiType, UniqloApiParameter, requestHeaders,
					requestBody, metaData, callbackHandler);
		}
		else
			return false;
	}
	
	/**
	 * A null story is ignored, and popupDisabled_ is not checked here. If all three conditions
	 * already match, the story runs at once through openSwapWindow. Otherwise it is queued and
	 * retried on each state change. The remove only has an effect if the same object was queued
	 * earlier.
	 */
	public void setFutureStory(FutureStory fstory) {
		if(fstory != null) {
			logger_.log("setFutureStory " + fstory.getLoadURLString() + " appState : " + fstory.getApplicationState() + " sequence : " + fstory.getSequenceState() + " mainFragmentCreated : " + fstory.getMainFragmentCreated());
			// すぐに実行できるなら
			if(applicationState_ == fstory.getApplicationState() &&
					sequenceState_ == fstory.getSequenceState() &&
					mainFragmentCreated_ == fstory.getMainFragmentCreated()) {
				
				boolean needDel = exeStoryWithFutureStory(fstory);
				if(needDel) {
					willExeStoryArray_.remove(fstory);
				}
			} else {
				//配列に入れるだけ入れて、今じゃない時に実行。
				willExeStoryArray_.add(fstory);
			}
		}
	}
	
	/**
	 * Removing through the iterator drops executed stories while the loop runs. Example: with the
	 * queue [S1, S2], where only S1's three conditions match the current state, S1 opens and is
	 * removed, and S2 stays for a later change.
	 */
	private void exeStory() {
		logger_.log("exeStory");
		if(willExeStoryArray_ != null) {
			for(Iterator<FutureStory> it = willExeStoryArray_.iterator(); it.hasNext();) {
				FutureStory fs = it.next();
				boolean needDel = exeStoryWithFutureStory(fs);
				if(needDel) {
					it.remove();
				}
			}
		}
	}
	
	// 実行に成功したらtrueを返す
	private boolean exeStoryWithFutureStory(FutureStory fs) {
		// All three fields must be equal. On a match the story's URL is swapped in with
		// isExecutePending false, and true is returned even if no handler produced a fragment for
		// that URL.
		boolean is_executed = false;
		if(applicationState_ == fs.getApplicationState() &&
				sequenceState_ == fs.getSequenceState() &&
				mainFragmentCreated_ == fs.getMainFragmentCreated()) {
			logger_.log("exeStoryWithFutureStory " + fs.getLoadURLString() + " appState : " + fs.getApplicationState() + " sequence : " + fs.getSequenceState() + " mainFragmentCreated : " + fs.getMainFragmentCreated());
			openSwapWindow(fs.getLoadURLString(), false);
			is_executed = true;
		}
		return is_executed;
	}
	
	/**
	 * Each setter changes one condition and then rescans the queue, so a story runs as soon as the
	 * last condition it needs is set.
	 */
	public void setApplicationState(FutureStory.ApplicationState applicationState) {
		logger_.log("setApplicationState state" + applicationState);
		applicationState_ = applicationState;
		exeStory();
	}

	

	
	public void setSequenceState(FutureStory.SequenceState sequenceState) {
		
		logger_.log("setSequenceState state=" + sequenceState);
		sequenceState_ = sequenceState;
		exeStory();
	}
	
	public FutureStory.SequenceState getSequenceState(){
		return sequenceState_;
	}
	
	public void setMainFragmentCreated(boolean created) {
		
		logger_.log("setMainFragmentCreated created=" + created);
		
		mainFragmentCreated_ = created;
		exeStory();
	}
	
	// setFutureStoryはdisabledを無視する。
	public boolean isPopupDisabled() {
		return popupDisabled_;
	}

	public void setPopupDisabled(boolean popupDisabled) {
		
		logger_.log("setPopupDisabled popupDisabled=" + popupDisabled);
		popupDisabled_ = popupDisabled;
	}
	
	private static StoryManager inst_ = null;
	
	private NavigationHandler navigationHandler_;
	
	private GlobalApplicationEventHandler globalApplicationEventHandler_;
	
	private AnalyticsEventHandler analyticsEventHandler_;
	
	private final ArrayList<UrlLookupHandler> urlLookupHandlers_ = new ArrayList<UrlLookupHandler>();
	
	/**
	 * Starting conditions: the sequence is INCOMPLETE, the application is INACTIVE and the main
	 * fragment is not created. A story that asks for exactly these runs immediately in
	 * setFutureStory.
	 */
	private FutureStory.SequenceState sequenceState_ = FutureStory.SequenceState.INCOMPLETE;
	private FutureStory.ApplicationState applicationState_ = FutureStory.ApplicationState.INACTIVE;
	private boolean mainFragmentCreated_ = false;
	
	/**
	 * Stories whose conditions have not matched yet. They stay in insertion order, which is the
	 * order exeStory tries them.
	 */
	private ArrayList<FutureStory> willExeStoryArray_ = new ArrayList<FutureStory>();
	
	/**
	 * Checked only by openDialog and openDialogFragment.
	 */
	private boolean popupDisabled_ = false;
	
	public AnalyticsEventHandler getAnalyticsEventHandler() {
		return analyticsEventHandler_;
	}

	public void setAnalyticsEventHandler(AnalyticsEventHandler analyticsEventHandler) {
		analyticsEventHandler_ = analyticsEventHandler;
	}
}
