/*
 * Tracks a member id, sends it once to the backend API and publishes each response to observers.
 * asyncRequest builds a form-encoded POST, sends it through the shared client and marks the model
 * busy until the callback runs. The callback stores the response per id through setResult and may
 * store the result message or save the id in user preferences. Observers get Messages aimed at
 * handler_, so onRegister must run before any result is published. The static getEcMemberId reads
 * the HCN entry from a cookie string using the nested CookieParser.
 */
package com.dorritor.global.modules.generic_webview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dorritor.global.GlobalConfig;
import com.dorritor.global.R;
import com.dorritor.global.models.AsyncRequestHandler;
import com.dorritor.global.models.Model;
import com.dorritor.global.models.ModelBase;
import com.dorritor.global.models.ModelIdentifier;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.ModelUtils;
import com.dorritor.global.models.gen.UpdateEcInfo;
import com.dorritor.global.models.global.UserSettingsModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EcInfoModel extends ModelBase implements Model {

	private static final String TAG = "EcInfoModel";
	private static final String API_NAME = "updateEcInfo";
	private static final String HCN = "HCN";
	/**
	 * Holds the message of the last response whose result code was 0, and stays null until such a
	 * response arrives.
	 */
	private String resultMessage_;

	/**
	 * Holds the latest response for each member id; a later response for the same id replaces the
	 * earlier one.
	 */
	private HashMap<String, UpdateEcInfo> result_ = new HashMap<String, UpdateEcInfo>();
	/**
	 * Stays null until onRegister runs, and every Message sent to observers targets it.
	 */
	private Handler handler_ = null;

	@Override
	public void onRegister(ModelManager modelManager, ModelIdentifier modelIdentifier) {
		super.onRegister(modelManager, modelIdentifier);
		// Binds the handler to the manager's main looper with this model as its callback, so
		// messages built from it are handled on that thread.
		handler_ = new Handler(modelManager.getMainLooper(), this);
	}

	public UpdateEcInfo getResult(String ecMemberId) {
		return result_.get(ecMemberId);
	}

	public void setResult(String ecMemberId, UpdateEcInfo result) {
		result_.put(ecMemberId, result);

		setChanged();
		// Observers receive a Message whose what is R.id.msg_item and whose obj is the response
		// just stored.
		notifyObservers(Message.obtain(handler_, R.id.msg_item, result));
	}

	public void asyncRequest(String ecMemberId) {
		// A null id is rejected at once, even when the model is busy.
		if (ecMemberId == null) {
			throw new NullPointerException();
		}

		// While a request is in flight, further calls are dropped rather than queued.
		if (!isBusy()) {
			UserSettingsModel pref = getSharedPreferences();
			String previousEcMemberId = pref.getEcMemberId();
			// A request goes out only when no id is stored or the stored id differs, so a repeat
			// call with the saved id sends nothing.
			if (previousEcMemberId == null || "".equals(previousEcMemberId) || !ecMemberId.equals(previousEcMemberId)) { // no previous ec_member_id, or a different one
				try {
					JSONArray arr = new JSONArray();
					JSONObject params = new JSONObject();

					// params
					params.put("api", API_NAME);
					// Each call gets a fresh random api_id, so two requests for the same member
					// still carry different ids.
					params.put("api_id", UUID.randomUUID().toString());
					params.put("ec_member_id", ecMemberId);
					// The body is a one-element JSON array such as
					// [{"api":"updateEcInfo","api_id":"<uuid>","ec_member_id":"m1"}], sent as the
					// form field request_params.
					arr.put(params);

					// request params を作る
					final String requestParams = arr.toString();

					ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
					parameters.add(new BasicNameValuePair("request_params", requestParams));

					UrlEncodedFormEntity entity = new UrlEncodedFormEntity(parameters);

					final HttpPost request = new HttpPost(GlobalConfig.API_URL_BASE);
					request.setEntity(entity);

					// add headers
					ModelUtils.addCommonHeaders(getContext(), request, requestParams, getSharedPreferences());

					// Busy is set only after the request was built, so an exception caught below
					// leaves the model idle and a later call can retry.
					setBusy(true);
					getClient().asyncRequest(request, null, new AsyncRequestHandler() {

						@Override
						public void onComplete(int resultCode, String errMsg, String redirectUrl, Object userData) {
							// Busy is cleared first, whatever the outcome, so observers reacting
							// to the result can start a new request.
							setBusy(false);
							if (userData != null) {
								// userData is cast to Object[]; elements that are null or are not
								// UpdateEcInfo are skipped.
								for (Object respObj : (Object[]) userData) {
									if (respObj != null && respObj instanceof UpdateEcInfo) {
										UpdateEcInfo updateEcInfo = (UpdateEcInfo) respObj;
										// A result code of 0 only publishes the message. Any other
										// code saves ecMemberId in preferences, which makes later
										// calls with that id send nothing. Both cases then store
										// and publish the response.
										if (updateEcInfo.getResultCode() == 0) {
											setResultMessage(updateEcInfo.getResultMessage());
										} else {
											UserSettingsModel.Editor editor = pref.edit();
											pref.setEcMemberId(ecMemberId, editor);
											editor.commit();
										}
										setResult(ecMemberId, updateEcInfo);
									}
								}
							}
						}
					});
				} catch (IllegalStateException e) {
					// Build failures are only printed, and no observer is notified.
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
	}

	private Context getContext() {
		return this.getManager().getApplicationContext();
	}

	private UserSettingsModel getSharedPreferences() {
		return this.getManager().getUserPreferences();
	}

	/**
	 * @return the resultMessage_
	 */
	public String getResultMessage() {
		return resultMessage_;
	}

	/**
	 * @param resultMessage
	 *            the resultMessage_ to set
	 */
	public void setResultMessage(String resultMessage) {
		resultMessage_ = resultMessage;

		setChanged();
		// Observers receive a Message with what R.id.msg_api_result and the message text as obj.
		notifyObservers(Message.obtain(handler_, R.id.msg_api_result, resultMessage));
	}

	/**
	 * 与えられたクッキー文字列からHCNを抽出する
	 */
	public static String getEcMemberId(String cookieStr) {
		// For example "a=1; HCN=\"xy\"; b=2" is read as key a with value 1, then key HCN with the
		// quoted value xy, which is returned. Parsing stops there.
		CookieParser parser = new CookieParser(cookieStr);
		CharSequence key;
		// The loop ends when no '=' remains. The equals test works because subSequence on
		// StringBuffer and String yields a String.
		while ((key = parser.parseKey()) != null) {
			CharSequence value = parser.parseValue();
			if (HCN.equals(key)) {
				// The value is null when a quoted value has no closing quote.
				return value != null ? value.toString() : null;
			}
		}
		return null;
	}

	/**
	 * utility class: クッキー文字列のパーサ
	 * 
	 */
	private static class CookieParser {

		private CharSequence source;

		public CookieParser(CharSequence source) {
			// The text is copied once; every parse step then replaces source with the shorter
			// remainder after the consumed part.
			this.source = new StringBuffer(source);
		}

		/**
		 * Only leading spaces and tabs are stripped; other whitespace stays part of the key or
		 * value.
		 */
		private void skipSpace() {
			int endPos = source.length();
			int idx = 0;
			for (idx = 0; idx < endPos; idx++) {
				char ch = source.charAt(idx);
				if (ch != ' ' && ch != '\t') {
					break;
				}
			}
			source = source.subSequence(idx, endPos);
		}

		/**
		 * Returns the text before stopch and drops everything through it. If stopch is absent it
		 * returns null and leaves source unchanged.
		 */
		private CharSequence parseUntilChar(char stopch) {
			CharSequence ret = null;
			int endPos = source.length();
			for (int idx = 0; idx < endPos; idx++) {
				char ch = source.charAt(idx);
				if (ch == stopch) {
					ret = source.subSequence(0, idx);
					source = source.subSequence(idx + 1, endPos);
					break;
				}
			}
			return ret;
		}

		public CharSequence parseKey() {
			skipSpace();
			return parseUntilChar('=');
		}

		public CharSequence parseValue() {
			skipSpace();
			CharSequence ret = null;
			// For a quoted value the opening quote is dropped, text is read up to the closing
			// quote, and everything through the next ';' is discarded.
			if (source.length() > 0 && source.charAt(0) == '"') { // 値が "" で囲まれているとき
				source = source.subSequence(1, source.length());
				ret = parseUntilChar('"');
				parseUntilChar(';');

			} else {
				ret = parseUntilChar(';');
				// When no ';' is left, the whole remainder is the value and source becomes empty,
				// so the next parseKey returns null.
				if (ret == null) { // 最後の値は ';' で終わらない
					ret = source;
					source = "";
				}
			}
			return ret;
		}
	}
}
