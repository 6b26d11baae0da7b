/*
 * Decides whether to raise a pop-up for the newest store news item, and prepares its message and
 * image. When newsModel_ posts msg_item and the pop-up setting is on, checkForUpdate compares the
 * first item's id with the id last saved in user preferences. If the item is newer, it picks a
 * message, saves the id, and then either raises the pop-up at once or starts an image download. In
 * that second case the imageManager_ observer raises it once the matching drawable arrives.
 * Raising the pop-up notifies this model's observers with msg_item; they read the flag, message
 * and drawable, and clearDisplayPopUp resets the flag.
 */
package com.dorritor.global.modules.mystore_news;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.util.Log;

import com.dorritor.global.R;
import com.dorritor.global.common.DigestUtil;
import com.dorritor.global.models.ModelBase;
import com.dorritor.global.models.gen.StoreNews;
import com.dorritor.global.models.global.ImageManager;
import com.dorritor.global.models.global.StartModel;
import com.dorritor.global.models.global.UserSettingsModel;

import java.io.File;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class MyStoreNewsRestoreInfoModel extends ModelBase {
	private boolean displayPopUp_;
	private String popupMessage_ = "";
	private Drawable storeNewsDrawable_;
	private StoreNews storeNews_;
	private String TAG = MyStoreNewsRestoreInfoModel.class.getSimpleName();
	private StartModel startModel_;
	private GetMystoreNewsModel newsModel_;
	private ImageManager imageManager_;
	/**
	 * False when the pop-up uses the start message because no news id was saved yet, and true when
	 * it uses the regular pop-up message.
	 */
	private boolean firstNoticeFinished_;
	public MyStoreNewsRestoreInfoModel(StartModel startModel,
			GetMystoreNewsModel newsModel, ImageManager imageManager) {
		startModel_ = startModel;
		newsModel_ = newsModel;
		imageManager_ = imageManager;

		newsModel_.addObserver(new Observer() {
			public void update(Observable observable, Object data) {
				// The cast assumes newsModel_ always notifies with an android.os.Message.
				Message msg = (Message) data;
				if (msg.what == R.id.msg_item) {
					if(getPopupSettings()){
						checkForUpdate();
					}
				}
			}
		});
		
		imageManager_.addObserver(new Observer() {
			public void update(Observable observable, Object data) {
				Message msg = (Message) data;
				if ((msg.what == R.id.msg_drawable)
						&& (msg.arg1 == R.id.image_store_news)) {
					// arg2 carries the news id passed as the last argument to getOrCreate, so only
					// the image for the currently chosen news raises the pop-up; the null check
					// covers image messages that arrive before any news was chosen.
					if(storeNews_ != null&& msg.arg2 == storeNews_.getNewsId()){
						storeNewsDrawable_ = (Drawable) msg.obj;
						setDisplayPopUp(true);
					}
				
				}
			}
		});

	}

	protected void checkForUpdate() {
		List<StoreNews> newsList = newsModel_.getItems();
		// Only the first item is compared: with a first id of 12 and a saved id of 10 the pop-up
		// is prepared, and with a saved id of 12 nothing happens.
		if(!newsList.isEmpty()){
			StoreNews storeNews = newsList.get(0);
			int newsId = storeNews.getNewsId();
			int lastNewsId  = getLastNewsId();
			if(newsId > lastNewsId){
				storeNews_ = storeNews;
				setFirstNoticeFinished(true);
				setPopupMessage(startModel_.getResult().getMystorePopupMsg());
				// A saved id of 0 means no news was seen yet, so the start message replaces the
				// regular one just set.
				if(lastNewsId == 0){
					setPopupMessage(startModel_.getResult().getMystorePopupStartMsg());
					setFirstNoticeFinished(false);
				}
				
				// Returning here skips saving the id, so the same item is checked again on the
				// next update, although storeNews_ and the notice flag are already set.
				if (getPopupMessage() == null || getPopupMessage().length() == 0) {
					
					return;
				}
				// The id is saved before any image is fetched, so a repeated list update does not
				// trigger a second pop-up while a download is still pending.
				setLastNewsId(newsId);
				String storeNewsImageUrl = getStoreNewsImageUrl();
				if (storeNewsImageUrl == null || storeNewsImageUrl.length() == 0) {
					setDisplayPopUp(true);
					return;
				}
			
				File cachePath = getCachePath();
				ImageManager.ImageDescriptor imageDesc = imageManager_.getOrCreate(
						storeNewsImageUrl, 
						cachePath, 
						R.id.image_store_news,
						newsId);

				 storeNewsDrawable_ = imageDesc.getDrawable();
				// A drawable already held by the image manager shows the pop-up now; otherwise the
				// download is started and the image observer finishes the job.
				if (storeNewsDrawable_!=null) {
					setDisplayPopUp(true);
					return;
				}
				imageDesc.startDownload();
			}
            
			
		}
	}

	private File getCachePath() {
		Context context = getManager().getApplicationContext();
		// The file name holds a digest of the icon URL, so each URL gets its own cache file.
		return new File(context.getCacheDir(), "storenews-"
				+ DigestUtil.sha1(getStoreNewsImageUrl()));
	}

	private String getStoreNewsImageUrl() {
		return startModel_.getResult().getMystorePopupIcon();
	}

	public String getPopupMessage() {
		return popupMessage_;
	}

	public void setPopupMessage(String popupMessage) {
		this.popupMessage_ = popupMessage;
	}

	private int getLastNewsId() {
		UserSettingsModel pref = getManager().getUserPreferences();
		String lastNewsId = pref.getMyStoreNewsLastNewsId();
		// The id is stored as text, and Integer.parseInt throws NumberFormatException if that text
		// is not a number.
		if(lastNewsId != null){
			return Integer.parseInt(lastNewsId);
		}
		
	    return 0;
	}

	private void setLastNewsId(int lastNewsId) {
        UserSettingsModel pref = getManager().getUserPreferences();
        UserSettingsModel.Editor editor = pref.edit();
        pref.setMyStoreNewsLastNewsId(String.valueOf(lastNewsId),editor);
        editor.commit();
        Log.d(TAG, "MyStoreNewsLastNewsId [データを保存] : " + lastNewsId);
	}
	
	public Drawable getStoreNewsDrawable() {
		return storeNewsDrawable_;
	}
	public void setStoreNewsDrawable(Drawable drawable) {
		this.storeNewsDrawable_ = drawable;
	}
	public StoreNews getStoreNews() {
		return storeNews_;
	}
	public void setStoreNews(StoreNews storeNews) {
		this.storeNews_ = storeNews;
	}
	public boolean isDisplayPopUp() {
		return displayPopUp_;
	}
	/**
	 * Sets the pop-up flag and notifies observers.
	 */
	private void setDisplayPopUp(boolean truth) {
		this.displayPopUp_ = truth;
		setChanged();
		// java.util.Observable only delivers notifications after setChanged has been called.
		notifyObservers(Message.obtain(getHandler(), R.id.msg_item));
	}
	public void clearDisplayPopUp(){
		// Unlike setDisplayPopUp, this sends no message to observers.
		this.displayPopUp_ = false;
	}
	
	/**
	 * Read on every news update; when false, checkForUpdate is never reached.
	 */
	public boolean getPopupSettings(){
		 UserSettingsModel pref = getManager().getUserPreferences();
		 return pref.getMyStoreNewsPopupSettings();
	}
	
	public void setPopupSettings(boolean settings){
		UserSettingsModel pref = getManager().getUserPreferences();
        UserSettingsModel.Editor editor = pref.edit();
        pref.setMyStoreNewsPopupSettings(settings,editor);
        editor.commit();
        Log.d(TAG, "MyStoreNewsPopupSettings [データを保存] : " + settings);
		
	}
	public boolean isFirstNoticeFinished() {
		return firstNoticeFinished_;
	}
	public void setFirstNoticeFinished(boolean firstNoticeFinished) {
		this.firstNoticeFinished_ = firstNoticeFinished;
	}

	
}
