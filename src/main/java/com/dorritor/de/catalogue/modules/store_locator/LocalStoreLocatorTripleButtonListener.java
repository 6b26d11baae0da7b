/*
 * Handles the four action buttons of a store detail tile. Adding and removing a saved store go
 * straight to the my-store model. Route finding and phone calls first show a confirmation dialog,
 * built from the clicked view's resources and context and handed to the story manager to display.
 * The dialog's positive button gets a listener object that keeps the store data taken at click
 * time; on confirm it starts the action and logs an analytics event with the store number, while
 * the negative button only closes the dialog.
 */
package com.dorritor.de.catalogue.modules.store_locator;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.view.View;

import com.dorritor.de.catalogue.R;
import com.dorritor.global.GlobalConfig;
import com.dorritor.global.analytics.AnalyticsManager;
import com.dorritor.global.analytics.AnalyticsParams;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.gen.StoreMasterItem;
import com.dorritor.global.models.global.UserSettingsModel;
import com.dorritor.global.modules.store_locator.my_store.MyStoreModel;
import com.dorritor.global.modules.store_locator.store_detail.StoreLocatorDetailTileContainer;
import com.dorritor.global.story.StoryManager;

public class LocalStoreLocatorTripleButtonListener implements StoreLocatorDetailTileContainer.ButtonOnclickListener {
	
	@Override
	public void clickAddMyStore(final View v, final StoreMasterItem item) {
    	// The numeric store id is passed as its decimal text, so id 123 becomes "123".
    	getMyStoreModel().asyncInsert(item.getGlobalStoreId() + "");
	}

	@Override
	public void clickRemoveMyStore(final View v, final StoreMasterItem item) {
		// Removal uses the same text form of the id as insertion, so an entry added here can be
		// matched when it is deleted.
		getMyStoreModel().asyncDelete(item.getGlobalStoreId() + "");
	}
	
	@Override
	public void clickRouteFinder(final View v, final StoreMasterItem item) {
		
		// 変数に格納
		final String storeName = item.getName();
		// The store values are read into locals before the dialog is built so the confirm listener
		// works on a snapshot taken at click time.
		final long storeNo = item.getGlobalStoreId();
		final float lat = item.getLat();
		final float lon = item.getLng();
		
		final Resources res = v.getResources();
		final String okBtn_ = res.getString(R.string.alert_dialog_ok);
		final String cancelBtn_ = res.getString(R.string.alert_dialog_cancel);
		// The store name fills the placeholder in the confirmation message resource.
		final String message = res.getString(R.string.store_locator_map_root_alert_dialog, storeName);
		
		// ダイアログ表示
		final AlertDialog.Builder ab = new AlertDialog.Builder(v.getContext());
		ab.setMessage(message);
		ab.setPositiveButton(okBtn_ , new RouteFinderDialogListener(storeNo, lat, lon));		// Positiveボタンのリスナーを「ルートを検索」->「はい」
		ab.setNegativeButton(cancelBtn_, NULL_LISTENER);										// 「ルートを検索」-> 「いいえ」
		// The dialog is created here but shown through the story manager rather than by the
		// builder itself.
		StoryManager.getInstance().openDialog(ab.create());
		
	}
	
	@Override
	public void clickCallTel(final View v, final StoreMasterItem item) {
		
		// 変数に格納
		final String tel = item.getPhone();
		final long storeNo = item.getGlobalStoreId();
		
		final Resources res = v.getResources();
		final String okBtn_ = res.getString(R.string.alert_dialog_ok);
		final String cancelBtn_ = res.getString(R.string.alert_dialog_cancel);
		// The phone number shown in the message is the same value that the confirm listener dials.
		final String message = res.getString(R.string.store_locator_detail_phone_call_alert_dialog, item.getPhone());
		
		// ダイアログを表示
		final AlertDialog.Builder ab = new AlertDialog.Builder(v.getContext());
		ab.setMessage(message);
		ab.setPositiveButton(okBtn_ , new CallTelDialogListener(tel, storeNo));		// Positiveボタンのリスナーを「電話をする」 -> 「はい」
		ab.setNegativeButton(cancelBtn_, NULL_LISTENER);							// 「電話をする」 ->「いいえ」
		StoryManager.getInstance().openDialog(ab.create());
		
	}
	
	/**
	 * One shared listener serves as the cancel action for both dialogs; a button click already
	 * dismisses an AlertDialog, so nothing more is needed.
	 */
	private static final DialogInterface.OnClickListener NULL_LISTENER = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(final DialogInterface dialog, final int which) {
			// 何もしない
		}
	};

	/**
	 * Confirm action of the phone dialog, holding the number to dial and the store number for
	 * analytics.
	 */
	private class CallTelDialogListener implements DialogInterface.OnClickListener {

		/**	TEL */
		private final String tel_;
		/**	店舗番号 */
		private final long storeNo_;
		
		/**
		 * コンストラクタ
		 *
		 * @param tel TEL
		 * @param storeNo 店舗番号
		 */
		public CallTelDialogListener(final String tel, final long storeNo) {
			
			// メンバ変数に引数を設定
			tel_ = tel;
			storeNo_ = storeNo;
		}
		
		/**
		 * {@inheritDoc}
		 */
		@Override
		public void onClick(final DialogInterface dialog, final int which) {
			
			
			try {
				// ACTION_DIAL with a tel: URI opens the dialer with the number filled in and
				// leaves placing the call to the user.
				final Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel_));
				// The new-task flag lets the intent be started from a context that is not an
				// activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				StoryManager.getInstance().openExternalApp(intent);
				// The call event is logged only if opening the dialer did not throw.
				AnalyticsManager.ALOG("/store_detail/call/", AnalyticsParams.create().add("store_no", storeNo_));
				
			} catch (Exception ex) {
				// Any exception from building or opening the intent is printed and swallowed, so
				// no analytics event is sent and the app carries on.
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Confirm action of the route dialog, holding the store coordinates and store number.
	 */
	private class RouteFinderDialogListener implements DialogInterface.OnClickListener {
		
		/** 店舗の緯度 */
		private final float lat_;
		/** 店舗の経度 */
		private final float lon_;
		/** 店舗番号 */
		private final long storeNo_;
		
		/**
		 * コンストラクタ
		 * 
		 * @param storeNo 店舗番号
		 * @param lat 店舗の緯度
		 * @param lon 店舗の経度
		 */
		public RouteFinderDialogListener(final long storeNo, final float lat, final float lon) {
			storeNo_ = storeNo;
			lat_ = lat;
			lon_ = lon;
		}

		/**
		 * {@inheritDoc}
		 *
		 * ダイアログボタンクリック処理：はい
		 */
		@Override
		public void onClick(final DialogInterface dialogInterface, final int which) {
			
			// ルート検索を開く
			final UserSettingsModel pref = ModelManager.getInstance().getUserPreferences();
			// The user's preferences are passed along with the coordinates so route finding can
			// use the user's settings.
			GlobalConfig.openRouteFinder(pref, lat_, lon_);
			
			// アナリティクス
			AnalyticsManager.ALOG("/store_detail/route/", AnalyticsParams.create().add("store_no", storeNo_));
		}
	}
	
	/**
	 * マイストアモデルを返す
	 *
	 * @return マイストアモデル
	 */
	public MyStoreModel getMyStoreModel() {
		// The model registered under the my-store key is cast, so it must be a MyStoreModel or a
		// ClassCastException is thrown.
		return (MyStoreModel) ModelManager.getInstance().get(ModelKey.MY_STORE);
	}
}
