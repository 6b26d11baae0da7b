/*
 * A tile that shows the store search button, inflated from the layout id in StoreLocatorModule's
 * ResourceConfig, and opens the store locator scheme in a new window when tapped.
 */
package com.dorritor.global.modules.store_locator.search_list;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorritor.global.GlobalConfig;
import com.dorritor.global.modules.store_locator.StoreLocatorModule;
import com.dorritor.global.story.StoryManager;
import com.dorritor.global.tile.TileContainer;

/**
 * The stores page's button row that opens the store search.
 */
public class StoreLocatorSearchNavigationTileContainer extends TileContainer {

    public StoreLocatorSearchNavigationTileContainer(Fragment parent) {
        // The search button layout id is passed to the base class as well as inflated in getView.
        super(parent, StoreLocatorModule.ResourceConfig.store_locator_search_button, 0);
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup parent) {
        // convertView is ignored, so every call makes a fresh view and listener.
        View v = inflater.inflate(StoreLocatorModule.ResourceConfig.store_locator_search_button, parent, false);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StoryManager.getInstance().openWindow(GlobalConfig.APP_SCHEMA_UQLinkStoreLocator);
            }
        });
        return v;
    }
}
