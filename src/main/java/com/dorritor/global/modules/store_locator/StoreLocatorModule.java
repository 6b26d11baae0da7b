/*
 * Wires the store-locator feature into the app when the module loads. It builds the store-locator,
 * detail-search and my-store models over one shared database file, registers them with the model
 * manager and starts their cache loads. It also adds a URL lookup handler that maps the
 * store-locator URLs to their fragments, and sends the my-store URL to user registration when that
 * is required. Static fields hold settings, hooks and resource ids that other store-locator
 * classes read, so they apply app-wide rather than per instance. onCreate starts a nearby-store
 * search, which relies on StoreLocatorManager having been initialized in onLoadModule.
 */
package com.dorritor.global.modules.store_locator;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.dorritor.global.GlobalConfig;
import com.dorritor.global.fragments.FragmentFactory;
import com.dorritor.global.fragments.UQFragment;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.global.StartModel;
import com.dorritor.global.models.global.UserSettingsModel;
import com.dorritor.global.modules.Module;
import com.dorritor.global.modules.ModuleManager;
import com.dorritor.global.modules.store_locator.my_store.MyStoreListFragment;
import com.dorritor.global.modules.store_locator.my_store.MyStoreModel;
import com.dorritor.global.modules.store_locator.search_list.StoreLocatorDetailSearchModel;
import com.dorritor.global.modules.store_locator.search_list.StoreLocatorSearchListFragment;
import com.dorritor.global.modules.store_locator.store_detail.StoreLocatorDetailTileContainer;
import com.dorritor.global.modules.store_locator.store_detail.StoreLocatorDialogListener;
import com.dorritor.global.story.StoryManager;

import java.io.File;

public class StoreLocatorModule implements Module {
	/**
	 * Static but set by the constructor, so the most recently constructed module decides whether
	 * the my-store URL needs a zip code first.
	 */
	private static boolean userRegistrationRequired_;
	private static float googleMapDefaultZoomLevel_ = 14f;
	/**
	 * Used by the URL handler when a storelocator URL has no search_box_hide value; false until
	 * setDefaultSearchBoxHidden changes it.
	 */
	private static boolean defaultSearchBoxHidden_ = false;
	public static StoreMasterItemBuilder storeMasterItemBuilder = new StoreMasterItemBuilder();
	/**
	 * Unlike storeMasterItemBuilder, these hooks start null and stay null until they are assigned
	 * from outside this class.
	 */
	public static StoreLocatorDialogListener storeLocatorDialogListener;
	public static StoreLocatorDetailTileContainer.StoreLocatorDetailItemViewBuilder storeLocatorDetailItemViewBuilder;
	public static StoreLocatorDetailTileContainer.ButtonOnclickListener tripleButtonOnClickListener;

	public StoreLocatorModule(boolean userRegistrationRequired) {
		userRegistrationRequired_ = userRegistrationRequired;
	}
	
	@Override
	public void onLoadModule(ModuleManager moduleManager) {
        ModelManager manager = ModelManager.getInstance();
		File databasePath = GlobalConfig.getStoreLocatorDatabaseFile(manager.getApplicationContext());
		StartModel startModel = (StartModel) manager.get(ModelKey.START);
        StoreLocatorModel storeLocatorModel = new StoreLocatorModel(databasePath, startModel);
        // The manager gets this model here, before onCreate calls
        // StoreLocatorManager.getInstance().
        StoreLocatorManager.initialize(storeLocatorModel);
        manager.register(ModelKey.STORE_LOCATOR, storeLocatorModel);
        // Uses the same database file as the store-locator and my-store models.
        manager.register(ModelKey.STORE_LOCATOR_DETAIL_SEARCH, new StoreLocatorDetailSearchModel(databasePath));
        
        
        storeLocatorModel.loadFromCache();

        StoryManager.getInstance().getUrlLookupHandlers().add(new StoryManager.UrlLookupHandler() {
	        @Override
	        public UQFragment queryUrl(StoryManager sm, String name, String url) {
	            UQFragment f = null;
	            FragmentFactory fragmentFactory = FragmentFactory.getInstance();
	            // Prefix match, so a storelocator URL may carry query parameters. The hyphenated
	            // store-locator-item prefix does not start with this one, so the branch order does
	            // not hide it.
	            if (url.startsWith("uniqloapp://storelocator")) {
	            	Uri uri = Uri.parse(url);
	            	boolean isSearchBoxHiden = StoreLocatorModule.getDefaultSearchBoxHidden();
	            	String searchBoxHide = uri.getQueryParameter("search_box_hide");
	            	// An absent or empty search_box_hide keeps the module default. "1" hides the
	            	// box and any other value shows it, so ?search_box_hide=0 gives false even
	            	// when the default is true.
	            	if (searchBoxHide != null && searchBoxHide.length() > 0) {
	            		if (searchBoxHide.equals("1")) {
	            			isSearchBoxHiden = true;
	            		} else {
	            			isSearchBoxHiden = false;
	            		}
	            	}
	            	f = StoreLocatorSearchListFragment.newInstance(fragmentFactory, isSearchBoxHiden);
                } else if(url.startsWith("uniqloapp://store-locator-item")){
	            	f = StoreLocatorMapFragment.newInstance();
                } else if(url.equals("uniqloapp://mystore")) {
                    UserSettingsModel model = ModelManager.getInstance().getUserPreferences();
                    // When registration is required and no zip code is stored, the user
                    // registration fragment is resolved through the story manager instead of the
                    // list.
                    if(userRegistrationRequired_ && model.getZipCode() == null) {
                    	f = StoryManager.getInstance().queryUrl("uniqloapp://user_registration");
                    } else {
                        f = MyStoreListFragment.newInstance(fragmentFactory);
                    }
                }
	            // Null for any URL that none of the branches above matched.
	            return f;
	        }
        });

        MyStoreModel mystoreModel = new MyStoreModel(databasePath);
        manager.register(ModelKey.MY_STORE, mystoreModel);
        mystoreModel.asyncLoadCache();
	}

	@Override
	public boolean onNewIntent(Intent intent) {
		// This module consumes no intents and no push notifications.
		return false;
	}

	@Override
	public boolean onPushNotificationReceived(Bundle extra) {
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Depends on StoreLocatorManager.initialize having already run in onLoadModule.
		StoreLocatorManager.getInstance().searchNearStores();
	}
	
	/**
	 * Layout and view resource ids read by the store-locator classes. They default to 0, so each
	 * one must be assigned before the view that uses it is inflated, for example
	 * store_locator_tile_layout before StoreLocatorTileContainer.getView.
	 */
	public static class ResourceConfig {
		// store locator
		public static int store_locator_search_list_fragment;
		public static int store_locator_map_fragment;
		public static int store_locator_store_detail_fragment;
		public static int store_locator_prefecture_selection_fragment;
		public static int store_locator_prefecture_selection_item;
		public static int store_locator_tile_layout;
		public static int store_locator_map_tile_container;
		public static int store_locator_detail_item_layout;
		public static int store_locator_search_button;
        public static int store_locator_search_selecter_item_baby;
        public static int store_locator_search_selecter_item_kids;
        public static int store_locator_search_selecter_item_large;
        public static int store_locator_search_selecter_item_huge;
        public static int store_locator_search_selecter_item_park;
        public static int store_locator_search_selecter_item_news;
        public static int map_balloon;

		// tile container
		public static int tile_container_layout;

		// my store
		public static int my_store_list_fragment;
		public static int my_store_list_item;
		public static int my_store_list_empty;
		public static int my_store_list_popup_menu = 0;
		public static int navigation_done = 0;
		public static int my_store_list_navigation_title;
		public static int my_store_list_navigation_title_remove;
	}

	public static float getGoogleMapDefaultZoomLevel() {
		return googleMapDefaultZoomLevel_;
	}

	public static void setGoogleMapDefaultZoomLevel(float googleMapDefaultZoomLevel) {
		googleMapDefaultZoomLevel_ =  googleMapDefaultZoomLevel;
	}

	public static boolean getDefaultSearchBoxHidden() {
		return defaultSearchBoxHidden_;
	}

	public static void setDefaultSearchBoxHidden(boolean defaultSearchBoxHidden) {
		defaultSearchBoxHidden_ = defaultSearchBoxHidden;
	}

}
