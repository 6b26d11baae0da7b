/*
 * Lets the user type a barcode on an on-screen number pad and looks up the matching item through
 * the shared barcode model. Keys from the number pad are forwarded into the input box, and its
 * text is submitted by either the submit button or the IME send action; an empty box shows an
 * alert instead of sending a request. The fragment observes the model only between onResume and
 * onPause. During that time, the inner observer turns model messages into alerts or a pushed item
 * window, then syncs the progress bar to the model's busy flag. At most one alert is shown at a
 * time, tracked by a field that the dialog's dismiss listener clears.
 */
package com.dorritor.global.modules.barcode.scan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.dorritor.global.GlobalConfig;
import com.dorritor.global.R;
import com.dorritor.global.analytics.AnalyticsManager;
import com.dorritor.global.analytics.AnalyticsParams;
import com.dorritor.global.fragments.FragmentFactory;
import com.dorritor.global.fragments.UQFragment;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.gen.GetItemInfo;
import com.dorritor.global.modules.barcode.BarcodeModel;
import com.dorritor.global.modules.barcode.BarcodeModule;
import com.dorritor.global.story.StoryManager;
import com.dorritor.global.views.NumberPadKeyboard;

import java.util.Observable;
import java.util.Observer;

public class BarcodeInputFragment extends UQFragment implements View.OnClickListener, View.OnFocusChangeListener, TextView.OnEditorActionListener, View.OnKeyListener {

	public static BarcodeInputFragment newInstance(FragmentFactory factory) {
		return factory.createFragment(BarcodeInputFragment.class, new Bundle());
	}
	
	@Override
	protected void writeActionLog() {
		super.writeActionLog();
		AnalyticsManager.ALOG("/barcode/input/", null, getTransitionContext());
	}
	
	/**
	 * Looked up under the barcode key when the fragment object is constructed; it both receives
	 * barcode requests and is the Observable this fragment listens to.
	 */
	private BarcodeModel model_ = (BarcodeModel) ModelManager.getInstance().get(ModelKey.BARCODE);

	/**
	 * Held in a final field so the same object reaches both addObserver and deleteObserver; a
	 * fresh observer per call would not match and would stay registered.
	 */
	private final Observer observer_ = new GetItemInfoObserver();

	private View progressBar_;
	
	private View barcodeSubmitButton_;
	/**
	 * Alert text for an empty submission, taken from the submit button's view tag in the layout.
	 */
	private String barcode_required_text_;

	/**
	 * Non-null while an alert is open; its dismiss listener sets it back to null, which lets
	 * showAlertDialog open the next one.
	 */
	private AlertDialog alertDlg_ = null;
	
	private NumberPadKeyboard numberPadKeyboard_;

	private BarcodeInputBox barcodeInputBox_;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCustomCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(BarcodeModule.ResourceConfig.barcode_input, container, false);
		this.progressBar_ = view.findViewById(R.id.progressBar);
		this.barcodeSubmitButton_ = view.findViewById(R.id.barcode_submit_button);
		this.barcode_required_text_ = (String) barcodeSubmitButton_.getTag();
		this.barcodeInputBox_ = (BarcodeInputBox) view.findViewById(R.id.editShopLocatorSearch);
		this.numberPadKeyboard_ = (NumberPadKeyboard) view.findViewById(R.id.number_pad_keyboard);
		
		this.barcodeSubmitButton_.setOnClickListener(this);
		this.barcodeInputBox_.setOnFocusChangeListener(this);
		// Keys pressed on the number pad reach onKey, which replays them into the input box.
		this.numberPadKeyboard_.setOnKeyListener(this);
		
		this.barcodeInputBox_.setOnFocusChangeListener(this);
		
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Updates sent while paused are not observed, so the spinner is reset from the model's
		// current busy flag on every resume.
		progressBar_.setVisibility(model_.isBusy() ? View.VISIBLE : View.GONE);
		model_.addObserver(getObserver());
		
		setNavigationTitle((String)getView().getTag());
		// Gaining focus can fire onFocusChange, which slides the number pad in if it is hidden.
		barcodeInputBox_.requestFocus();	
	}

	@Override
	public void onPause() {
		model_.deleteObserver(getObserver());
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		this.hideKeyboard(barcodeInputBox_);
		if (this.alertDlg_ != null) {
			// Dismissing runs the dismiss listener, which clears alertDlg_.
			this.alertDlg_.dismiss();
		}
	}

	/**
	 * While an alert is already open the new message is dropped, not queued: a network error
	 * arriving during the empty-barcode alert is never shown.
	 */
	void showAlertDialog(String message) {
		if (this.alertDlg_ == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(message);
			builder.setPositiveButton(GlobalConfig.getStringOK(getActivity()), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			this.alertDlg_ = builder.create();
			alertDlg_.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					alertDlg_ = null;
				}
			});
			alertDlg_.show();
		}
	}

	private void submitBarcode() {
		// The text is not trimmed, so a box holding only spaces counts as non-empty and is sent.
		if (barcodeInputBox_.getText().toString().length() == 0) {
			this.showAlertDialog(this.barcode_required_text_);
		} else {
			String barcode = barcodeInputBox_.getText().toString();
			// The result arrives later as a model notification handled by GetItemInfoObserver, not
			// as a return value.
			this.model_.asyncRequest(barcode);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.barcode_submit_button) {
			this.hideKeyboard(barcodeInputBox_);
			this.submitBarcode();
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Acts only when focus is gained while the pad is GONE; losing focus never hides it, so
		// once shown the pad stays visible.
		if (hasFocus && this.numberPadKeyboard_.getVisibility() == View.GONE) {
			final Animation ani = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.pull_to_slide_in_from_bottom);
			this.numberPadKeyboard_.setVisibility(View.VISIBLE);
			this.numberPadKeyboard_.startAnimation(ani);
		}
	}

	private void hideKeyboard(View v) {
		// Currently does nothing.
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean ev_consumed = false;
		if (actionId == EditorInfo.IME_ACTION_SEND) {
			this.hideKeyboard(barcodeInputBox_);
			this.submitBarcode();
			ev_consumed = true;
		}
		// Actions other than send return false, leaving them to the default handling.
		return ev_consumed;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// The input box's handled flag becomes this listener's result, so unhandled keys are
		// reported as not consumed.
		return barcodeInputBox_.dispatchKeyEvent(event);
	}

	protected Observer getObserver() {
		return this.observer_;
	}

	protected class GetItemInfoObserver implements Observer {
		@Override
		public void update(Observable observable, Object data) {
			// Assumes every notification from the model passes an android.os.Message as its data.
			Message msg = (Message) data;
			if (msg.what == R.id.msg_api_result) {
				onApiResultReceived(msg);
			} else if (msg.what == R.id.msg_error) {
				String resultMessage = getActivity().getString(BarcodeModule.ResourceConfig.error_network);
				showAlertDialog(resultMessage);
			} else if (msg.what == R.id.msg_item) {
				this.onItemRecived(msg);
			}
			
			// Runs after every notification, including unrecognised message codes, so the spinner
			// always follows the model's busy state.
			progressBar_.setVisibility(model_.isBusy() ? View.VISIBLE : View.GONE);
		}
		
		protected void onApiResultReceived(Message msg) {
			// The message object is expected to carry the text to display.
			String resultMessage = (String) msg.obj;
			showAlertDialog(resultMessage);
		}
		
		protected void onItemRecived(Message msg) {
			
			// No window opens and nothing is logged when the model holds no new item.
			if (model_.getNewItemInfo() != null) {						
				GetItemInfo item = model_.getNewItemInfo();
				
				StoryManager.getInstance().openPushWindow(item.getItemName(), item.getItemInfoUrl());
				// The box is read when the result arrives, so the logged id is whatever text it
				// holds then, not necessarily what was submitted.
				String barcode = barcodeInputBox_.getText().toString();
				
				AnalyticsManager.ALOG("/barcode/scan/", AnalyticsParams.create().add("id", barcode));
			}
			
		}
	};

}
