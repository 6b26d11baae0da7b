/*
 * Shows one store as a tile. getView binds the store to a StoreLocatorItemView and attaches a
 * click listener that opens that store's detail fragment in a push window. The listener reads the
 * store back from the clicked view, so it holds no reference to the container.
 */
package com.dorritor.global.modules.store_locator;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorritor.global.fragments.FragmentFactory;
import com.dorritor.global.fragments.UQFragment;
import com.dorritor.global.models.gen.StoreMasterItem;
import com.dorritor.global.modules.store_locator.store_detail.StoreLocatorStoreDetailFragment;
import com.dorritor.global.story.StoryManager;
import com.dorritor.global.tile.TileContainer;

public class StoreLocatorTileContainer extends TileContainer {

	/**
	 * The store bound to the view on every getView call.
	 */
	private StoreMasterItem item_;
	
	public StoreLocatorTileContainer(Fragment parent, StoreMasterItem item) {
		super(parent, 0, 0.25f);
		item_ = item;
	}

	@Override
	public View getView(LayoutInflater infrator, View convertView,  ViewGroup parent) {
		// Reuses a recycled view when one is given. The inflated layout's root must be a
		// StoreLocatorItemView, or the cast below fails.
		if(convertView == null) {
			convertView = infrator.inflate(StoreLocatorModule.ResourceConfig.store_locator_tile_layout, null);
		}
		StoreLocatorItemView v = (StoreLocatorItemView) convertView;
		v.setDataSource(item_);
		v.setOnClickListener(new TileOnClickListener());
		
		return convertView;
	}

	/**
	 * Static and stateless, so one instance per bind costs little. A recycled view opens whichever
	 * store was bound to it last.
	 */
	private static class TileOnClickListener implements View.OnClickListener {
		public TileOnClickListener() {
		}

		@Override
		public void onClick(View view) {
			StoreLocatorItemView itemView = (StoreLocatorItemView) view;
			StoreMasterItem item = itemView.getDataSource();
			FragmentFactory fragmentFactory = FragmentFactory.getInstance();
			UQFragment f = StoreLocatorStoreDetailFragment.newInstance(fragmentFactory, item);
			
			StoryManager.getInstance().openPushWindow(f);
		}
	}

}
