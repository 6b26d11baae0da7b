/*
 * Keeps, for each store number, the highest news id already seen, stored in user preferences as a
 * JSON object that maps strings to strings. getStoreData parses that object into a map, and
 * setStoreData writes a whole map back. checkIsNewStoreNews compares a given id with the saved
 * one, and setStoreLastNewsId only ever raises it.
 */
package com.dorritor.global.modules.mystore_news;

import android.util.Log;

import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.global.UserSettingsModel;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MyStoreNewsHandleUtility {
	
	private static final String TAG = "MyStoreNewsHandleUtility";
	
	/**
	 * お気に入りのmystoreのニュースが更新されたかどうかを判定します。
	 */
	public static boolean checkIsNewStoreNews (long storeNo, int lastNewsId) {
		
		// Keys are the decimal text of the store number, for example 42 becomes "42".
		final String storeNoStr = String.valueOf(storeNo);
		
		HashMap<String, String> dataMap = new HashMap<String, String>();
		// If the stored JSON can't be parsed, the method reports nothing new.
		try {
			dataMap = getStoreData();
		}
		catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		boolean result = false;
		// At most one key can match; a saved id of 7 with lastNewsId 9 gives true, and a saved id
		// of 9 with 9 gives false.
		for(String key : dataMap.keySet()){
			if(storeNoStr.equals(key)){
				int savedLastNewsID = Integer.valueOf(dataMap.get(key));
				if (savedLastNewsID < lastNewsId) {
					result = true;
				}
			}
		}
		// A store with no saved id always counts as new.
		if (dataMap.get(storeNoStr) == null) {
			result = true;
		}
		return result;
	}
	
	/**
	 * mystoreの最新ニュースIDを保存します。
	 */
	public static  void setStoreLastNewsId (long storeNo, int lastNewsId) {
		final String storeNoStr = String.valueOf(storeNo);
		HashMap<String, String> dataMap = new HashMap<String, String>();
		// If parsing fails, the method returns before saving, so the stored data is left as it
		// was.
		try {
			dataMap = getStoreData();
		}
		catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		// The saved id is replaced only by a larger one; an equal or smaller id leaves it.
		for(String key : dataMap.keySet()){
			if(storeNoStr.equals(key)){
				int savedLastNewsId = Integer.valueOf(dataMap.get(key));
				if (savedLastNewsId < lastNewsId) {
					dataMap.put(key, String.valueOf(lastNewsId));
					Log.d(TAG, "setStoreLastNewsId [データをセット]  key : " + key + " value : " + String.valueOf(lastNewsId));
				}
			}
		}
		if (dataMap.get(storeNoStr) == null) {
			// In this branch the lookup is null, so storeNo_ is always 0 and a first id is saved
			// only when it is above 0.
			int storeNo_ = dataMap.get(storeNoStr) != null ? Integer.valueOf(dataMap.get(storeNoStr)) : 0;
			if (storeNo_ < lastNewsId) {
				dataMap.put(storeNoStr, String.valueOf(lastNewsId));
				Log.d(TAG, "setStoreLastNewsId [データをセット]  key : " + storeNoStr + " value : " + String.valueOf(lastNewsId));
			}
		}
		// The whole map is written back even when nothing changed.
		setStoreData(dataMap);
	}
	
	public static HashMap<String, String> getStoreData () throws JSONException {
		UserSettingsModel pref_ = ModelManager.getInstance().getUserPreferences();
		String dataString = pref_.getMyStoreNewsData();
		HashMap<String, String> dataMap = new HashMap<String, String>();
		
		// No stored string gives an empty map.
		if (dataString == null) {
			return dataMap;
		}
		else {
			try {
				JSONObject jsonObject = new JSONObject(dataString);
				Iterator<?>iter = jsonObject.keys();
				Log.d(TAG, "getStoreData [json データを取得] : " + jsonObject.toString());
				while(iter.hasNext()){
					String key = iter.next().toString();
					String value = jsonObject.getString(key);
					if (value != null) {
						dataMap.put(key, value);
						Log.d(TAG, "getStoreData [データをput]  key :  " + key + " value : " + value);
					}
				}
			}
			catch(JSONException e) {
				// A JSON error is rethrown to the caller with the same message, while any other
				// exception is printed and the entries read so far are returned.
				throw new JSONException(e.getMessage());
			}
			catch(Exception e) {
				e.printStackTrace();
			}
			Log.d(TAG, "getStoreData [データを取得] : " + dataMap.toString());

			return dataMap;
		}
	}
	
	public static void setStoreData(HashMap<String, String> storeData) {
		
			// Turns the map into one JSON object and saves its text through the preferences
			// editor, which is then committed.
			JSONObject jsonObject = new JSONObject(storeData);
			UserSettingsModel pref = ModelManager.getInstance().getUserPreferences();
			UserSettingsModel.Editor editor = pref.edit();
			pref.setMyStoreNewsData(jsonObject.toString(), editor);
			editor.commit();
			Log.d(TAG, "setStoreData [データを保存] : " + storeData.toString());
	}
}
