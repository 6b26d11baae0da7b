package com.dorritor.global.models.app_start;

import android.os.Message;

import com.dorritor.global.R;
import com.dorritor.global.models.ModelBase;
import com.dorritor.global.models.global.StartModel;
import com.dorritor.global.models.global.UserSettingsModel;

import java.util.Observable;
import java.util.Observer;

/**
 * Watches a StartModel and raises a popup flag when the start result reports a newer terms of
 * service version than the one saved in user settings.
 */
public class AppStartUtilModel extends ModelBase {
	// Model observe.
	private StartModel startModel_ = null;

	// Fields

	private String tosPopupMessage_ = "";

	private boolean displayPopUp_;

	public AppStartUtilModel(StartModel startModel_) {
		super();
		this.startModel_ = startModel_;
		startModel_.addObserver(new Observer() {
			public void update(Observable observable, Object data) {
				// The cast assumes StartModel always notifies with a Message; any other payload
				// throws ClassCastException here.
				Message msg = (Message) data;
				if (msg.what == R.id.msg_item) {
					checkForUpdate();
				}
			}
		});
	}

	/**
	 * Compares the terms of service version from the start result with the
	 * version stored on the device. If the server version is newer and a popup
	 * message is given, stores the new version and displays the popup message.
	 * Otherwise nothing is displayed.
	 */
	private void checkForUpdate() {
		// An empty version string means there is nothing to compare, so nothing is stored or
		// shown.
		if (startModel_.getResult().getTermsOfServiceVersion().isEmpty()) {
			return;
		}
		try {
			float tosVersion = Float.parseFloat(startModel_.getResult()
					.getTermsOfServiceVersion());
			float currentTosVersion = getTermsOfServiceVersion();
			// Versions compare as floats, so "1.10" parses to 1.1 and counts as older than "1.2".
			if (tosVersion > currentTosVersion) {
				String tosMessage = startModel_.getResult()
						.getTermsOfServicePopupMsg();
				if (tosMessage != null && tosMessage.length() > 0) {
					// The version is saved only when popup text comes with it. A newer version
					// with no text is compared again on the next start result.
					setTermsOfServiceVersion(tosVersion);
					setTosPopupMessage(tosMessage);
					setDisplayPopUp(true);
				}
			}

		} catch (Exception ex) {
			// Parse error
		}
	}

	private float getTermsOfServiceVersion() {
		// get value from the user settings
		UserSettingsModel settings = getManager().getUserPreferences();
		return settings.getTermsOfServiceVersion();
	}

	private void setTermsOfServiceVersion(float tosVersion) {
		// update value in the user settings
		UserSettingsModel pref = getManager().getUserPreferences();
		UserSettingsModel.Editor editor = pref.edit();
		pref.setTermsOfServiceVersion(tosVersion, editor);
		editor.commit();
	}

	public String getTosPopupMessage() {
		return tosPopupMessage_;
	}

	public void setTosPopupMessage(String tosPopupMessage) {
		this.tosPopupMessage_ = tosPopupMessage;
	}

	public boolean isDisplayPopUp() {
		return displayPopUp_;
	}

	public void setDisplayPopUp(boolean displayPopUp) {
		this.displayPopUp_ = displayPopUp;
		setChanged();
		// Observers get the same msg_item id this class listens for on StartModel.
		notifyObservers(Message.obtain(getHandler(), R.id.msg_item));
	}

	/**
	 * Resets the flag without notifying observers.
	 */
	public void clearDisplayPopUp() {
		this.displayPopUp_ = false;
	}
}
