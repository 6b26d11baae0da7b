/*
 * Holds the nearest-store and search-result arrays for the whole process and turns them into tile
 * containers. initialize creates the single instance; getInstance throws IllegalStateException
 * until then. Searches hand the model a Handler bound to this object, and results come back as
 * messages whose what value picks the list. populateTileContainer starts a new search, then builds
 * tiles from items_ as it stands at that moment.
 */
package com.dorritor.global.modules.store_locator;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;

import com.dorritor.global.models.gen.StoreMasterItem;
import com.dorritor.global.modules.store_locator.search_list.StoreLocatorSearchNavigationTileContainer;
import com.dorritor.global.tile.TileContainer;

import java.util.ArrayList;

public class StoreLocatorManager implements Handler.Callback{
	private static StoreLocatorManager inst_ = null;
	private StoreLocatorModel model_;
	
	private Handler handelr_;
	/**
	 * handleMessage stores this instead of a null result, so the loops can iterate without a null
	 * check.
	 */
	private static final StoreMasterItem[] EMPTY_ARRAY = new StoreMasterItem[0];
	private StoreMasterItem[] items2_ = EMPTY_ARRAY;	// Search list
	public StoreMasterItem[] items_ = EMPTY_ARRAY;		// Nearest stores
	
	private StoreLocatorManager(StoreLocatorModel model) {
		model_ = model;
		// Handler is bound to the calling thread's Looper, so initialize must run on a thread that
		// has one.
		handelr_ = new Handler(this);
	}
	
	public static StoreLocatorManager getInstance() {
		if (inst_ == null) {
			throw new IllegalStateException();
		}
		return inst_;
	}

	public static StoreLocatorManager initialize(StoreLocatorModel model) {
		inst_ = new StoreLocatorManager(model);
		return inst_;
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case 1:
				// 1 carries nearest stores and 2 carries search results; any other value is
				// acknowledged without effect.
				items_ = msg.obj != null ? (StoreMasterItem[]) msg.obj : EMPTY_ARRAY;
				break;
			case 2:
				items2_ = msg.obj != null ? (StoreMasterItem[]) msg.obj : EMPTY_ARRAY;
				break;
		}
		return true;
	}
	
	public void searchNearStores() {
		model_.searchNearStores(handelr_);
	}
	
	public void populateSearchResult(Fragment parent, ArrayList<TileContainer> tiles) {
		for(StoreMasterItem item : items2_) {
			StoreLocatorTileContainer storeLocatorTileContainer = new StoreLocatorTileContainer(parent, item);
			tiles.add(storeLocatorTileContainer);
		}
	}
	
	public void populateTileContainer(Fragment parent, ArrayList<TileContainer> tiles) {
		searchNearStores();
		tiles.add(new StoreLocatorSearchNavigationTileContainer(parent));
		tiles.add(new StoreLocatorMapTileContainer(parent));
		
		// Show at most five stores
		int limitCount = 0;
		// Stops after five tiles even when more nearest stores are held.
		for(StoreMasterItem item : items_) {
			if(limitCount >= 5) break;
			
			StoreLocatorTileContainer storeLocatorTileContainer = new StoreLocatorTileContainer(parent, item);
			tiles.add(storeLocatorTileContainer);
			
			limitCount++;
		}
	}

	/**
	 * Set nearest stores.
	 */
	public void setMasterItems(StoreMasterItem[] items){
		// Stores the caller's array reference itself; a null here replaces the empty-array
		// default.
		items_ = items;
	}
}
