/*
 * Wires the app's resources into shared modules by storing resource IDs (layouts, strings, arrays,
 * a drawable, a bool and a style) in static fields of each module's nested ResourceConfig class,
 * so that module code can use this app's resources without referring to its R class. It also
 * installs a few behaviour objects: view and item builders, click and dialog listeners, a form
 * validator and a support-button handler. Everything is plain static assignment, so the values are
 * process-wide and later assignments to the same field replace earlier ones.
 * UniqloApplication.onCreate calls configure once, after registering its models and before loading
 * any module.
 */
package com.dorritor.de.catalogue;

import com.dorritor.de.catalogue.modules.store_locator.LocalStoreLocatorDialogListener;
import com.dorritor.de.catalogue.modules.store_locator.LocalStoreLocatorTripleButtonListener;
import com.dorritor.de.catalogue.modules.store_locator.LocalStoreMasterItemBuilder;
import com.dorritor.de.catalogue.modules.user_registration.LocalUserRegistrationFormValidator;
import com.dorritor.de.catalogue.modules.user_registration.LocalUserRegistrationModule;
import com.dorritor.global.common.dialog.CommonDialogModule;
import com.dorritor.global.common.reversegeocoding.ReverseGeoCodingModule;
import com.dorritor.global.fragments.UQNavigationFragment;
import com.dorritor.global.modules.balaam.BalaamModule;
import com.dorritor.global.modules.chirashi.ChirashiModule;
import com.dorritor.global.modules.common.image_link.ImageLinkTileModule;
import com.dorritor.global.modules.coupon.CouponModule;
import com.dorritor.global.modules.generic_webview.GenericWebviewModule;
import com.dorritor.global.modules.mystore_news.MyStoreNewsModule;
import com.dorritor.global.modules.news.NewsModule;
import com.dorritor.global.modules.settings.SettingsModule;
import com.dorritor.global.modules.splash_screen.SplashScreenModule;
import com.dorritor.global.modules.store_locator.StoreLocatorModule;
import com.dorritor.global.modules.store_locator.store_detail.StoreLocatorDetailItemViewBuilderImpl;
import com.dorritor.global.modules.stores.StoresModule;
import com.dorritor.global.modules.style_dictionary.StyleDictionaryModule;
import com.dorritor.global.modules.tutorial.TutorialModule;
import com.dorritor.global.modules.uniqlo_calendar.UniqloCalendarModule;
import com.dorritor.global.modules.uniqlock.UniqlockModule;
import com.dorritor.global.modules.user_registration.UserRegistrationModule;
import com.dorritor.global.modules.ut_camera.UTCameraModule;

/**
 * Holds no state of its own; its one method writes only into static fields owned by other classes.
 */
public class ResourceConfig {
    /**
     * Each statement overwrites one static field. Calling this again stores the same resource IDs
     * but replaces the builder, listener and validator objects with new instances.
     */
    public static void configure() {
        //my_store_list_fragment.xml of app
        StoreLocatorModule.ResourceConfig.my_store_list_fragment =
                R.layout.my_store_list_fragment;

        // Store locator screens: these fields receive R.layout IDs for the search list, prefecture
        // selection, store detail and the search button.
        StoreLocatorModule.ResourceConfig.store_locator_search_list_fragment=
                R.layout.store_locator_search_list_fragment;

        StoreLocatorModule.ResourceConfig.store_locator_prefecture_selection_fragment=
                R.layout.store_locator_prefecture_selection_fragment;

        StoreLocatorModule.ResourceConfig.store_locator_detail_item_layout=
                R.layout.store_locator_detail_item_layout;

        StoreLocatorModule.ResourceConfig.store_locator_store_detail_fragment=
                R.layout.store_locator_store_detail_fragment;

        StoreLocatorModule.ResourceConfig.store_locator_prefecture_selection_item=
                R.layout.store_locator_prefecture_selection_item;

        StoreLocatorModule.ResourceConfig.store_locator_search_button=
                R.layout.store_locator_search_button;

        //store_locator_map_fragment
        StoreLocatorModule.ResourceConfig.store_locator_map_fragment=
                R.layout.store_locator_map_fragment;

        //map_ballon
        StoreLocatorModule.ResourceConfig.map_balloon =
                R.layout.map_balloon;

        //store_locator_map_tile_container
        StoreLocatorModule.ResourceConfig.store_locator_map_tile_container =
                R.layout.store_locator_map_tile_container;

        // Tile layout for the store locator, set separately from the generic tile_container_layout
        // further down.
        StoreLocatorModule.ResourceConfig.store_locator_tile_layout =
                R.layout.store_locator_tile_layout;


        // Navigation titles come as R.string IDs: one for the normal list and a _remove variant.
        StoreLocatorModule.ResourceConfig.my_store_list_navigation_title =
                R.string.my_store_list_navigation_title;

        StoreLocatorModule.ResourceConfig.my_store_list_navigation_title_remove =
                R.string.my_store_list_navigation_title_remove;

        // The six search selector fields take R.array IDs, not single strings, and map one to one
        // onto the item_news, item_kids, item_huge, item_large, item_park and item_baby arrays.
        StoreLocatorModule.ResourceConfig.store_locator_search_selecter_item_news =
                R.array.item_news;

        StoreLocatorModule.ResourceConfig.store_locator_search_selecter_item_kids =
                R.array.item_kids;

        StoreLocatorModule.ResourceConfig.store_locator_search_selecter_item_huge =
                R.array.item_huge;

        StoreLocatorModule.ResourceConfig.store_locator_search_selecter_item_large =
                R.array.item_large;

        StoreLocatorModule.ResourceConfig.store_locator_search_selecter_item_park =
                R.array.item_park;

        StoreLocatorModule.ResourceConfig.store_locator_search_selecter_item_baby =
                R.array.item_baby;

        StoreLocatorModule.ResourceConfig.my_store_list_item =
            R.layout.my_store_list_item;

        // Text for an empty list is a string resource, not a layout, unlike the my_store_list_item
        // layout just above.
        StoreLocatorModule.ResourceConfig.my_store_list_empty =
            R.string.my_store_list_empty;

        StoreLocatorModule.ResourceConfig.tile_container_layout =
            R.layout.tile_container_layout;

        // From here the fields hold objects rather than IDs. This detail builder comes from the
        // global package, while the next three objects are local implementations.
        StoreLocatorModule.storeLocatorDetailItemViewBuilder =
                new StoreLocatorDetailItemViewBuilderImpl();



        StoreLocatorModule.storeMasterItemBuilder =
                new LocalStoreMasterItemBuilder();


        StoreLocatorModule.tripleButtonOnClickListener =
                new LocalStoreLocatorTripleButtonListener();

        StoreLocatorModule.storeLocatorDialogListener =
                new LocalStoreLocatorDialogListener();

        // The my-store news screen needs only its fragment layout.
        MyStoreNewsModule.ResourceConfig.my_store_news_fragment =
            R.layout.my_store_news_fragment;

        // Coupon screens: item, tile, used-coupon, share-dialog and full-view layouts.
        CouponModule.ResourceConfig.coupon_item_layout =
                R.layout.coupon_item_layout;

        CouponModule.ResourceConfig.tile_coupon =
                R.layout.tile_coupon;

        CouponModule.ResourceConfig.used_coupon =
            R.layout.used_coupon;

        CouponModule.ResourceConfig.twitter_facebook_dialog_fragment =
                R.layout.twitter_facebook_dialog_fragment;

        CouponModule.ResourceConfig.view_coupon =
                R.layout.view_coupon;

        // The share title and redirect URL path are kept as string resource IDs, so each can
        // differ between resource qualifiers without any code change.
        CouponModule.ResourceConfig.coupon_share_title =
                R.string.coupon_share_title;

        CouponModule.ResourceConfig.coupon_facebook_redirect_url_path =
                R.string.coupon_facebook_redirect_url_path;

        // Flyer module: view and tile layouts plus its messages.
        ChirashiModule.ResourceConfig.view_chirashi =
                R.layout.view_chirashi;

        ChirashiModule.ResourceConfig.tile_chirashi =
                R.layout.tile_chirashi;

        ChirashiModule.ResourceConfig.chirashi_error_message =
                R.string.chirashi_error_message;

        ChirashiModule.ResourceConfig.chirashi_large_chirashi_button =
                R.string.chirashi_large_chirashi_button;

        ChirashiModule.ResourceConfig.chirashi_this_week_chirashi =
                R.string.chirashi_this_week_chirashi;

        // The date format pattern is a string resource, so locale-specific string files can supply
        // a different pattern.
        ChirashiModule.ResourceConfig.chirashi_date_format =
                R.string.chirashi_date_format;

        // News module layouts, including a separate tile for store news.
        NewsModule.ResourceConfig.tile_news =
                R.layout.tile_news;

        NewsModule.ResourceConfig.view_news =
                R.layout.view_news;

        NewsModule.ResourceConfig.view_news_item =
                R.layout.view_news_item;

        NewsModule.ResourceConfig.tile_store_news =
                R.layout.tile_store_news;

        // Two layouts and a location string for this module.
        UniqlockModule.ResourceConfig.tile_uniqlock =
            R.layout.tile_uniqlock;

        UniqlockModule.ResourceConfig.uniqlock =
            R.layout.uniqlock;

        UniqlockModule.ResourceConfig.uniqlock_location =
            R.string.uniqlock_location;

        ImageLinkTileModule.ResourceConfig.tile_image_link =
                R.layout.tile_image_link;

        // Settings has one layout. The next line copies a value rather than an ID.
        SettingsModule.ResourceConfig.settings_fragment =
            R.layout.settings_fragment;

        // Copies whatever LocalConfig.supportButtonClicked holds at this moment. If LocalConfig's
        // field is reassigned later, SettingsModule keeps the earlier value.
        SettingsModule.supportButtonClicked =
                LocalConfig.supportButtonClicked;

        StoresModule.ResourceConfig.tile_stores_slide_show =
            R.layout.tile_stores_slide_show;

        StoresModule.ResourceConfig.tile_man_category_menu =
            R.layout.tile_man_category_menu;

        // The only drawable in this method: the default banner image for the stores module.
        StoresModule.ResourceConfig.banner_default =
            R.drawable.banner_default;

        UserRegistrationModule.ResourceConfig.user_registration_fragment =
            R.layout.user_registration_fragment;


        // Dialog texts for the insert, insert-with-auto-registration, update and skip cases are
        // separate string IDs.
        UserRegistrationModule.ResourceConfig.user_registration_dialog_for_insert =
                R.string.user_registration_dialog_for_insert ;

        UserRegistrationModule.ResourceConfig.user_registration_dialog_for_insert_and_mystore_auto_registration=
                R.string.user_registration_dialog_for_insert_and_mystore_auto_registration;

        UserRegistrationModule.ResourceConfig.user_registration_dialog_for_update =
                R.string.user_registration_dialog_for_update ;

        UserRegistrationModule.ResourceConfig.user_registration_dialog_for_skip =
                R.string.user_registration_dialog_for_skip ;


        UserRegistrationModule.ResourceConfig.user_registration_title_for_update =
                R.string.user_registration_title_for_update ;

        UserRegistrationModule.ResourceConfig.user_registration_title =
                R.string.user_registration_title ;

        // Labels for the two gender choices on the registration form.
        UserRegistrationModule.ResourceConfig.user_registration_woman =
                R.string.user_registration_woman ;

        UserRegistrationModule.ResourceConfig.user_registration_man=
                R.string.user_registration_man ;

        // The validator is stored on LocalUserRegistrationModule, in the middle of the
        // UserRegistrationModule assignments. Because these are independent static writes, their
        // order here does not matter.
        LocalUserRegistrationModule.userRegistrationFormValidator=
            new LocalUserRegistrationFormValidator();

        // Network error and cancel strings for the registration flow.
        UserRegistrationModule.ResourceConfig.error_network =
            R.string.error_network ;

        UserRegistrationModule.ResourceConfig.user_registration_dialog_cancel=
            R.string.user_registration_dialog_cancel;

        //balaam_tile.xml of app
        BalaamModule.ResourceConfig.balaam_tile=
                R.layout.balaam_tile ;

        // Each tile module below gets its tile layout. The camera module also gets a string.
        StyleDictionaryModule.ResourceConfig.tile_style_dictionary=
                R.layout.tile_style_dictionary ;

        UniqloCalendarModule.ResourceConfig.tile_uniqlo_calendar=
                R.layout.tile_uniqlo_calendar;

        UTCameraModule.ResourceConfig.tile_ut_camera=
                R.layout.tile_ut_camera;

        UTCameraModule.ResourceConfig.ut_camera_google_play =
                R.string.ut_camera_google_play;

        // Web view strings: a cookie path plus the message and button texts of its member alert
        // dialog.
        GenericWebviewModule.ResourceConfig.generic_webview_ec_member_cookie_path=
                R.string.generic_webview_ec_member_cookie_path;

        GenericWebviewModule.ResourceConfig.generic_webview_ec_member_alert_dialog_message=
                R.string.generic_webview_ec_member_alert_dialog_message;

        GenericWebviewModule.ResourceConfig.generic_webview_ec_member_alert_dialog_ok_button=
                R.string.generic_webview_ec_member_alert_dialog_ok_button;

        GenericWebviewModule.ResourceConfig.generic_webview_ec_member_alert_dialog_cancel_button=
                R.string.generic_webview_ec_member_alert_dialog_cancel_button;

        // This is a bool resource, not a string. The field name and the resource name
        // ec_membar_linked differ, so a search by field name will not find the resource.
        GenericWebviewModule.ResourceConfig.generic_webview_ec_member_linked=
                R.bool.ec_membar_linked;

        //for app
        SplashScreenModule.ResourceConfig.splash_screen_fragment =
                R.layout.splash_screen_fragment;

        // Reverse geocoding gets a progress-dialog layout plus an R.style theme for that dialog.
        ReverseGeoCodingModule.ResourceConfig.gps_progress_dialog =
                R.layout.gps_progress_dialog;
        ReverseGeoCodingModule.ResourceConfig.Theme_CustomProgressDialog =
                R.style.Theme_CustomProgressDialog;
        ReverseGeoCodingModule.ResourceConfig.gps_error_dialog_title =
                R.string.gps_error_dialog_title;
        ReverseGeoCodingModule.ResourceConfig.gps_error_dialog_description =
                R.string.gps_error_dialog_description;
        // The field gps_make_it_clear receives the resource R.string.make_it_clear.
        ReverseGeoCodingModule.ResourceConfig.gps_make_it_clear =
                R.string.make_it_clear;

        // Shared dialog layouts: update, alert, dialog fragment and popup menu.
        CommonDialogModule.ResourceConfig.up_update_upp_system_dialog=
                R.layout.up_update_upp_system_dialog;

        CommonDialogModule.ResourceConfig.alert_dialog =
                R.layout.alert_dialog;

        CommonDialogModule.ResourceConfig.uq_dialog_fragment =
                R.layout.uq_dialog_fragment;
        CommonDialogModule.ResourceConfig.popup_menu=
                R.layout.popup_menu;

        TutorialModule.ResourceConfig.tutorial_fragment =
                R.layout.tutorial_fragment;
        // The navigation fragment's layout is a static field on the fragment class itself, not on
        // a nested ResourceConfig.
        UQNavigationFragment.LAYOUT_ID =
                R.layout.uq_fragment_navigation;
        // Set apart from the other GenericWebviewModule fields above. Only its position in the
        // method differs, not its effect.
        GenericWebviewModule.ResourceConfig.generic_wabview_fragment =
                R.layout.generic_wabview_fragment;
    }
}
