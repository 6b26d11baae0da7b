/*
 * Adds locale-specific labels to a store's list of features. The base builder fills the list
 * first. Then the first entry of a string-array resource is appended for each known code found in
 * the store's items and tcode values, for a nonzero parking value, and for a my-store flag of "1",
 * in that order.
 */
package com.dorritor.de.catalogue.modules.store_locator;

import android.content.Context;

import com.dorritor.de.catalogue.R;
import com.dorritor.global.models.gen.StoreMasterItem;
import com.dorritor.global.modules.store_locator.StoreMasterItemBuilder;

import java.util.ArrayList;

public class LocalStoreMasterItemBuilder extends StoreMasterItemBuilder{

	@Override
	public void toListShopTypes(Context context, StoreMasterItem dataSource, ArrayList<String> handlingItems) {
		// The base labels are added first, so local labels always follow them in the list.
		super.toListShopTypes(context, dataSource, handlingItems);
		
		// A null items or tcode value skips its checks, so a store without codes adds no labels
		// from them.
		if (dataSource.getItems()  != null) {
		
			if (dataSource.getItems().contains("10001")){
				handlingItems.add(context.getResources().getStringArray(R.array.item_baby)[0]);
			}
			
			if (dataSource.getItems().contains("10002")){
				handlingItems.add(context.getResources().getStringArray(R.array.item_kids)[0]);
			}
		}
		
		if (dataSource.getTcode() != null) {
		
			if (dataSource.getTcode().contains("1001")){
				handlingItems.add(context.getResources().getStringArray(R.array.item_large)[0]);
			}
			
			if (dataSource.getTcode().contains("1005")){
				handlingItems.add(context.getResources().getStringArray(R.array.item_huge)[0]);
			}
		}
		
		// Any nonzero parking value, negative included, adds the parking label.
		if (dataSource.getParking() != 0) {
			handlingItems.add(context.getResources().getStringArray(R.array.item_park)[0]);
		}
		
		// Calling equals on the literal keeps a null flag from throwing.
		if ("1".equals(dataSource.getMyStoreFlag())) {
			handlingItems.add(context.getResources().getStringArray(R.array.item_news)[0]);
		}
	}

}
