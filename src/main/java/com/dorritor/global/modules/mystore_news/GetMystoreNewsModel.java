/*
 * Loads a store's news list, first from a per-store cache file and then from the getStoreNewsList
 * API, and publishes each new result to observers. startRequest does nothing while busy; otherwise
 * it starts the cache load, then posts a request whose response is written to the same cache file.
 * A cache handler and a network handler both feed setResult, and only the network one clears the
 * busy flag.
 */
package com.dorritor.global.modules.mystore_news;

import android.content.Context;
import android.os.Message;

import com.dorritor.global.R;
import com.dorritor.global.models.AsyncRequestHandler;
import com.dorritor.global.models.ModelBase;
import com.dorritor.global.models.ModelUtils;
import com.dorritor.global.models.gen.GetStoreNewsList;
import com.dorritor.global.models.gen.StoreNews;
import com.dorritor.global.models.global.UserSettingsModel;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMystoreNewsModel extends ModelBase{
	private static final String API_NAME = "getStoreNewsList";
	
	private GetStoreNewsList result_ ;

	/**
	 * One network handler is reused for every request, while each cache load builds its own
	 * handler with isCache set to true.
	 */
	private MystoreNewsApiAsyncRequestHandler requestHandler_ = new MystoreNewsApiAsyncRequestHandler(false);
	
	/**
	 * Gives an empty list before any result; otherwise it wraps the news array with Arrays.asList,
	 * which gives a fixed-size list.
	 */
	public List<StoreNews> getItems(){
		return result_ != null ? 
				Arrays.asList(result_.getNews()) : Collections.<StoreNews>emptyList();
	}
	
	/**
	 * Observers are told only for a non-null result that is a different instance; the message what
	 * is R.id.msg_item and obj is the result.
	 */
	public void setResult(final GetStoreNewsList result) {
		if(result != null && result_ != result) {
			result_ = result;
			setChanged();
			notifyObservers(Message.obtain(getHandler(), R.id.msg_item, result));
		}
	}
	
	public void startRequest(long store_no) throws IllegalStateException, JSONException, IOException {
		if(!isBusy()) {
			// A hash of the cache file is sent only once a result is held, so the first request
			// sends none.
			String dataHash = null;
			if (result_ != null) {
				dataHash = getClient().getDataHash(getCacheFile(store_no));
			}
			asyncLoadCache(store_no);
			JSONObject params = new JSONObject();
			// A store_no of 0 leaves the store_no parameter out.
			if(store_no!=0){
				params.put("store_no", String.valueOf(store_no));
			}
			params.put("limit", 1);
			Context context = getManager().getApplicationContext();
			UserSettingsModel pref = getManager().getUserPreferences();
			HttpPost post = ModelUtils.getMobileAppApiRequest(context, API_NAME, dataHash, pref, params);
			// Setting busy before sending makes repeated calls do nothing until the network
			// handler clears it.
			setBusy(true);
			getClient().asyncRequest(post, getCacheFile(store_no).getAbsolutePath(), requestHandler_);
		}
	}
	
	/**
	 * Prefers the external cache directory and falls back to the internal one when it is null;
	 * store 42 maps to "getStoreNewsList-42", so every model instance shares the file for a given
	 * store number.
	 */
	public File getCacheFile(long store_no) {
		File f = getManager().getApplicationContext().getExternalCacheDir();
		if (f == null) {
			f = getManager().getApplicationContext().getCacheDir();
		}
		return new File(f, API_NAME+"-"+store_no);
	}
	
	public void asyncLoadCache(long store_no) {
		getClient().asyncLoadCache(getCacheFile(store_no), new MystoreNewsApiAsyncRequestHandler(true));
	}


	/**
	 * Expects data to be an Object[] whose first element is a GetStoreNewsList.
	 */
	private class MystoreNewsApiAsyncRequestHandler implements AsyncRequestHandler{
		private final boolean isCache_;

		MystoreNewsApiAsyncRequestHandler(boolean isCache) {
			isCache_ = isCache;
		}

		@Override
		public void onComplete(int statusCode, String reasonPhrase, String originalUrl, Object data) {
			Object[] response = (Object[])data;
			// A null or empty response keeps the previous result. Busy belongs to the network
			// request, which clears it either way; a cache load leaves it.
			if(response != null && response.length > 0) {
				setResult((GetStoreNewsList)response[0]);
			}
			if (!isCache_)
				setBusy(false);
		}
	}
}
