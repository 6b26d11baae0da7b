package com.dorritor.global.modules.store_locator.store_detail;

import android.content.Context;
import android.os.Message;

import com.dorritor.global.models.gen.StoreMasterItem;

/**
 * Dialog and map callbacks for the store detail screen. The detail tile takes its instance from
 * StoreLocatorModule. The my-store dialogs may receive a null storeName.
 */
public interface StoreLocatorDialogListener {
		/**
		 * show Dialog GoogleMap Location currently
		 * @param context
		 * @param item
		 * @param nowLongitude
		 * @param nowLatitude
		 */
		void showGoogleMapDialog(Context context, StoreMasterItem item, double nowLongitude, double nowLatitude);
		/**
		 * open map via position
		 * @param latitude
		 * @param longitude
		 */
		void openMapFromPosition(double latitude, double longitude);
		/**
		 * show Dialog add mystore store no
		 * @param context
		 * @param storeName
		 */
		void showMyStoreAdded(Context context, String storeName);
		/**
		 * show Dialog remove mystore store no
		 * @param context
		 * @param storeName
		 */
		void showMyStoreRemoved(Context context, String storeName);
		/**
		 * show message error message
		 * @param context
		 * @param message
		 */
		void showErrorDialog(Context context, Message message);
}
