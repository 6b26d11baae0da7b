/*
 * Wraps one SharedPreferences store as a typed settings model: each getter reads a fixed key with
 * its own default, and each setter only stages a change on an Editor obtained from edit(). Nothing
 * reaches storage until Editor.commit() runs, which writes synchronously and then posts a
 * notification to the model's observers through its handler. The required order is edit(), any
 * number of setters on that same Editor, then commit(). Several string setters treat an empty
 * string as a request to remove their key, so the matching getter falls back to its null default.
 */
package com.dorritor.global.models.global;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Message;
import android.util.Log;

import com.dorritor.global.GlobalConfig;
import com.dorritor.global.R;
import com.dorritor.global.models.UniqloAppliStartUpService;
import com.dorritor.global.modules.chirashi.ChirashiModel;

import java.util.HashMap;
import java.util.Map;

/**
 * ユーザー設定情報を保持するモデル
 */
public class UserSettingsModel extends com.dorritor.global.models.ModelBase implements UserSettingsReader {
	/**
	 * 設定情報の書き換えるための編集用ラッパクラスです<br>
	 * 保存を行う場合は必ずcommitを呼んでください<br>
	 * もし、commitの後にModel内部の値設定の反映も必要な場合は、それぞれのModelのsetterを使用してください
	 */
	public class Editor {
		/**
		 * Changes staged by the outer model's setters pile up here. Only the model reaches it,
		 * through get(), so callers of an Editor can do nothing but commit().
		 */
		private SharedPreferences.Editor editor_;

		/**
		 * Private, so edit() is the only way to obtain an Editor.
		 */
		private Editor(SharedPreferences.Editor editor) {
			editor_ = editor;
		}

		private SharedPreferences.Editor get() {
			return editor_;
		}
		/**
		 * The write happens synchronously on the caller's thread. Observers are notified later,
		 * from the handler's queue, with a Message whose what is R.id.msg_item, so they can read
		 * the already saved values.
		 */
		public void commit() {
			editor_.commit();

			getHandler().post(new Runnable() {
				public void run() {
					setChanged();
					notifyObservers(Message.obtain(getHandler(), R.id.msg_item));
				}
			});
		}
	}
	/**
	 * Every getter and every Editor from edit() go through this store, and the model keeps no
	 * copies of values, so reads see whatever the store holds at call time.
	 */
	public UserSettingsModel(SharedPreferences pref) {
		pref_ = pref;	
	}
	private SharedPreferences pref_;
	
	/**
	 * Editorのインスタンスを新規に作ります<br>
	 */
	@SuppressLint("CommitPrefEdits")
	public Editor edit() {
        // Each call returns a fresh Editor wrapping a new SharedPreferences.Editor. Changes staged
        // on one Editor are not applied by committing another, and they are lost if that Editor is
        // never committed.
        return new Editor(pref_.edit());
    }
	
	/** デバイスID */
	public long getDeviceId() {
		// Returns 0 until a device ID has been committed.
		return pref_.getLong("device_id", 0);

	}
	public void setDeviceId(long value, Editor editor) {
		// Like every setter in this model, this only stages the value: getDeviceId() keeps
		// returning the old value until the Editor is committed.
		editor.get().putLong("device_id", value);
	}
	
	/** ユーザID  */
	public String getUserId() {
		return pref_.getString("user_id", null);
	}
	public void setUserId(String value, Editor editor) {
		// An empty string removes the key, so getUserId() returns null again. Because
		// "".equals(null) is false, a null value goes to putString instead, which
		// SharedPreferences treats as a removal too.
		if ("".equals(value)) {
			editor.get().remove("user_id");
		} else {
			editor.get().putString("user_id", value);
		}
	}
	
	/** 表示用ユーザID  */
	public String getDisplayUserId() {
		return pref_.getString("disp_user_id", null);
	}
	public void setDisplayUserId(String value, Editor editor) {
		if ("".equals(value)) {
			editor.get().remove("disp_user_id");
		} else {
			editor.get().putString("disp_user_id", value);
		}
	}
	
	/** デバイス情報ハッシュ  */
	public String getDeviceInfoHash() {
		return pref_.getString("device_info_hash", null);
	}
	public void setDeviceInfoHash(String value, Editor editor) {
		if (value == null) {
			// Unlike the other string setters, a null hash is rejected at staging time rather than
			// removed. An empty string is stored as is.
			throw new NullPointerException();
		}
		editor.get().putString("device_info_hash", value);
	}
	
	/** ユニクロNews New!フラグ  */
	public boolean isUniqloNewsNew() {
		return pref_.getBoolean("is_uniqlo_news_new", false);
	}
	public void setUniqloNewsNew(boolean value, Editor editor) {
		editor.get().putBoolean("is_uniqlo_news_new", value);
	}

	/** ユニクロNews最終News Id  */
	public int getUniqloNewsNewLastNewsId() {
		return pref_.getInt("is_uniqlo_news_new_last_news_id", 0);
	}
	public void setUniqloNewsNewLastNewsId(int value, Editor editor) {
		editor.get().putInt("is_uniqlo_news_new_last_news_id", value);
	}

	/** チラシNew!フラグ  */
	public boolean isChirashiNew() {
		return pref_.getBoolean("is_chirashi_new", false);
	}
	public void setChirashiNew(boolean value, Editor editor) {
		editor.get().putBoolean("is_chirashi_new", value);
	}
	
	/** クーポンNew!フラグ  */
	public boolean isCouponNew() {
		return pref_.getBoolean("is_coupon_new", false);
	}
	public void setCouponNew(boolean value, Editor editor) {
		editor.get().putBoolean("is_coupon_new", value);
	}
	
	/** 郵便番号  */
	public String getZipCode() {
		return pref_.getString("zip_code", null);
	}
	public void setZipCode(String value, Editor editor) {
		if ("".equals(value)) {
			editor.get().remove("zip_code");
		} else {
			editor.get().putString("zip_code", value);
		}
	}

	/** 誕生日 */
	public String getBirthday() {
		return pref_.getString("birthday", null);
	}
	public void setBirthday(String value, Editor editor) {
		if ("".equals(value)) {
			editor.get().remove("birthday");
		} else {
			editor.get().putString("birthday", value);
		}
	}
	
	/** 性別 */
	public int getSex() {
		return pref_.getInt("sex", 0);
	}
	public void setSex(int value, Editor editor) {
		editor.get().putInt("sex", value);
	}
	
	/** 国コード */
	public String getCountry() {
		return pref_.getString("country", null);
	}
	public void setCountry(String value, Editor editor) {
		if ("".equals(value)) {
			editor.get().remove("country");
		} else {
			editor.get().putString("country", value);
		}
	}
	
	/** ユーザーの緯度  */
	public float getLatitude() {
		// With no stored value this returns the default location's latitude, so an unset location
		// reads the same as the default one.
		return pref_.getFloat("user_latitude", GlobalConfig.defaultLocation.getLatitude());
	}
	public void setLatitude(float value, Editor editor) {
		editor.get().putFloat("user_latitude", value);
	}
	
	/** ユーザーの経度  */
	public float getLongitude() {
		return pref_.getFloat("user_longitude", GlobalConfig.defaultLocation.getLongitude());
	}
	public void setLongitude(float value, Editor editor) {
		editor.get().putFloat("user_longitude", value);
	}	
	
	/** ユーザー登録完了フラグ  */
	public boolean isUserRegistrationFinished() {
		return pref_.getBoolean("user_registration_finished", false);
	}
	public void setUserRegistrationFinished(boolean value, Editor editor) {
		editor.get().putBoolean("user_registration_finished", value);
	}	
	
	/** チュートリアル表示済みフラグ  */
	public boolean isTutorialSeen() {
		return pref_.getBoolean("tutorial_seen", false);
	}
	public void setTutorialSeen(boolean value, Editor editor) {
		editor.get().putBoolean("tutorial_seen", value);
	}
	
	/** バーコードチュートリアル表示済みフラグ  */
	public boolean isBarcodeTutorialSeen() {
		return pref_.getBoolean("barcode_tutorial_seen", false);
	}
	public void setBarcodeTutorialSeen(boolean value, Editor editor) {
		editor.get().putBoolean("barcode_tutorial_seen", value);
	}	
	
	/** ARカメラガイド表示済みか否か  */
	public boolean isArCameraGuideSeen() {
		// The stored key is "browse_flag". Changing it would make existing stores report the guide
		// as unseen.
		return pref_.getBoolean("browse_flag", false);
	}
	public void setArCameraGuideSeen(boolean value, Editor editor) {
		editor.get().putBoolean("browse_flag", value);
	}

	/** アプリ説明表示済みか否か  */
	public boolean isAppDescription() {
		return pref_.getBoolean("app_description", false);
	}
	public void setAppDescription(boolean value, Editor editor) {
		editor.get().putBoolean("app_description", value);
	}
	
	/** 前回チラシID  */
	public long getLastChirashiId(ChirashiModel.ChirashiType type) {
		// Any type other than NORMAL or LARGE, including null, has no key here and yields 0, the
		// same as an ID that was never stored.
		long value = 0;
		if(type == ChirashiModel.ChirashiType.NORMAL) {
			value = pref_.getLong("chirashi_lastid_normal", 0);
		}
		else if(type == ChirashiModel.ChirashiType.LARGE) {
			value = pref_.getLong("chirashi_lastid_large", 0);
		}
		return value;
	}
	/**
	 * value is a boxed Long that is unboxed for putLong, so a null value throws
	 * NullPointerException for NORMAL or LARGE. Other types stage nothing.
	 */
	public void setChirashiLastId(ChirashiModel.ChirashiType type, Long value, Editor editor) {
		if(type == ChirashiModel.ChirashiType.NORMAL) {
			editor.get().putLong("chirashi_lastid_normal", value);
		}
		if(type == ChirashiModel.ChirashiType.LARGE) {
			editor.get().putLong("chirashi_lastid_large", value);
		}
	}

	/** セッションID  */
	public String getSessionId() {
		return pref_.getString("session_id", null);
	}
	public void setSessionId(String value, Editor editor) {
		if ("".equals(value)) {
			editor.get().remove("session_id");
		} else {
			editor.get().putString("session_id", value);
		}
	}

	/** ユーザーシークレット  */
	public String getUserSecret() {
		return pref_.getString("user_secret", null);
	}
	public void setUserSecret(String value, Editor editor) {
		if ("".equals(value)) {
			editor.get().remove("user_secret");
		} else {
			editor.get().putString("user_secret", value);
		}
	}

	/** ECMemberId  */
	public String getEcMemberId() {
		return pref_.getString("ec_member_id", null);
	}
	public void setEcMemberId(String value, Editor editor) {
		// No empty-string handling here: "" is stored as is, and null is passed through to
		// putString, which removes the key.
		editor.get().putString("ec_member_id", value);
	}

	/** ユーザー状態 */
	public int getUserStatus() {
		return pref_.getInt("user_status", 0);
	}
	public void setUserStatus(int value, Editor editor) {
		editor.get().putInt("user_status", value);
	}

	/** 前回チラシデータ更新時間  */
	public long getChirashiUpdateTimestamp(ChirashiModel.ChirashiType type) {
		// The key is built from the enum name, so NORMAL reads "chirashi_update_timestamp-NORMAL"
		// and every type gets its own entry. A null type throws NullPointerException from
		// type.name().
		return pref_.getLong("chirashi_update_timestamp-" + type.name(), 0L);
	}
	public void setChirashiUpdateTimestamp(ChirashiModel.ChirashiType type, long value, Editor editor) {
		editor.get().putLong("chirashi_update_timestamp-" + type.name(), value);
	}

	/** マイストアNewsキャッシュデータ  */
	public String getMyStoreNewsData() {
		return pref_.getString("mystore_news_new_data", null);
	}
	public void setMyStoreNewsData(String value, Editor editor){
		editor.get().putString("mystore_news_new_data", value);
	}

	/** 	マイストアNews最終News Id  */
	public String getMyStoreNewsLastNewsId() {
		return pref_.getString("mystore_news_last_news_id", null);
	}
	public void setMyStoreNewsLastNewsId(String value, Editor editor) {
		editor.get().putString("mystore_news_last_news_id", value);
	}
	
	/** マイストアNewsポップアップ設定（未設定時は有効） */
	public boolean getMyStoreNewsPopupSettings() {
		return pref_.getBoolean("mystore_news_popup_settings", true);
	}
	public void setMyStoreNewsPopupSettings(boolean value, Editor editor) {
		editor.get().putBoolean("mystore_news_popup_settings", value);
	}
	
	/** 操作ログのリクエスト連番  */
	public int getLogIndex() {
		// Reads 0 before anything is stored. Advancing the sequence takes setLogIndex followed by
		// commit().
		return pref_.getInt("log_index", 0);
	}
	public void setLogIndex(int value, Editor editor) {
		editor.get().putInt("log_index", value);
	}
	
	/** 規約バージョン */
	public float getTermsOfServiceVersion() {
		return pref_.getFloat("terms_of_service_version", 0);
	}
	public void setTermsOfServiceVersion(float value, Editor editor) {
		editor.get().putFloat("terms_of_service_version", value);
	}
	
	/** 手動アップデート表示フラグ */
	public boolean isManualUpdateDialogDisplayed() {
		return pref_.getBoolean("manual_update_dialog_displayed", false);
	}
	public void setManualUpdateDialogDisplayed(boolean value, Editor editor) {
		editor.get().putBoolean("manual_update_dialog_displayed", value);
	}
	
	/** アプリ内アップデート情報取得時間 */
	public long getManualUpdateLastChecked() {
		return pref_.getLong("manual_update_last_checked", 0L);
	}
	public void setManualUpdateLastChecked(long value, Editor editor) {
		editor.get().putLong("manual_update_last_checked", value);
	}
	/**
	 * After commit, getManualUpdateLastChecked() returns 0 again, exactly as if no check had ever
	 * been recorded.
	 */
	public void deleteManualUpdateLastChecked(Editor editor) {
		editor.get().remove("manual_update_last_checked");
	}
	
	/** アプリ内アップデート情報取得時のバージョンコード */
	public int getManualUpdateLastCheckedVersionCode() {
		return pref_.getInt("manual_update_last_checked_version_code", 0);
	}
	public void setManualUpdateLastCheckedVersionCode(int value, Editor editor) {
		editor.get().putInt("manual_update_last_checked_version_code", value);
	}
	public void deleteManualUpdateLastCheckedVersionCode(Editor editor) {
		editor.get().remove("manual_update_last_checked_version_code");
	}

	/** uq@wakeup API最終通信日時  */
	public long getUQWakeupApiLastRequestDatetime() {
		return pref_.getLong("uqwakeup_api_last_request_datetime", 0L);
	}
	public void setUQWakeupApiLastRequestDatetime(long value, Editor editor) {
		editor.get().putLong("uqwakeup_api_last_request_datetime", value);
	}
	
	/** uq@wakeup API最終天気ID  */
	public String getUQWakeupApiLastWeatherId() {
		return pref_.getString("uqwakeup_api_last_weather", null);
	}
	public void setUQWakeupApiLastWeatherId(String weatherId, Editor editor) {
		// Here null, not an empty string, removes the key. An empty string is stored.
		if (weatherId != null) {
			editor.get().putString("uqwakeup_api_last_weather", weatherId);
		}
		else {
			editor.get().remove("uqwakeup_api_last_weather");
		}
	}
	
	/** Appli起動時の初期化状態  */
	public UniqloAppliStartUpService.InitState getInitState() {
		// The state is stored as the enum constant's name. An absent key gives null, and text that
		// matches no constant makes valueOf throw IllegalArgumentException.
		String v = pref_.getString("init_state", null);
		return v != null ? UniqloAppliStartUpService.InitState.valueOf(v) : null;
	}
	public void setInitState(UniqloAppliStartUpService.InitState value, Editor editor) {
		// Because value.name() is called, a null state throws NullPointerException instead of
		// clearing the key.
		editor.get().putString("init_state", value.name());
	}
	
	/**
	 * デバッグ用の値出力メソッド.<br>
	 * 保存されている全設定値をまとめてログ出力する
	 * @param tag タグ
	 * @param aditionalLabel 出力内容の先頭に付ける文字列
	 */
	public void debugOutput(String tag, String aditionalLabel) {
		// 認証情報はログに出さない
		Map<String, Object> values = new HashMap<String, Object>(pref_.getAll());
		// values is a HashMap copy of getAll(), so masking it leaves the stored data unchanged.
		// Only keys that are present get masked, and an absent key stays absent from the output.
		if (values.containsKey("user_secret")) {
			values.put("user_secret", "***");
		}
		if (values.containsKey("session_id")) {
			values.put("session_id", "***");
		}
		// The label is joined directly to the map's text, so the label "init:" gives something
		// like "init:{sex=0, ...}", with entries in HashMap order.
		Log.d(tag, aditionalLabel + values.toString());
	}
}
