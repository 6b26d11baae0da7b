/*
 * Registers the news feature with the app: a tile creator for the news gadget, a URL handler that
 * turns the two news URL prefixes into NewsFragment instances, and a NewsApiModel under
 * ModelKey.NEWS. The constructor stores its two options in static fields that the URL handler
 * reads later, so the settings from the most recent construction apply everywhere. When
 * registration is required and no zip code is saved, news URLs route to user registration instead
 * of opening news.
 */
package com.dorritor.global.modules.news;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.dorritor.global.GlobalConfig;
import com.dorritor.global.fragments.FragmentFactory;
import com.dorritor.global.fragments.UQFragment;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.global.GetLayoutInfoModel;
import com.dorritor.global.models.global.ImageBaseUrlSupplier;
import com.dorritor.global.models.global.ImageManager;
import com.dorritor.global.models.global.UserSettingsModel;
import com.dorritor.global.modules.ModuleManager;
import com.dorritor.global.story.StoryManager;
import com.dorritor.global.tile.TileFactory;

public class NewsModule implements com.dorritor.global.modules.Module {
    
    // Module 有効化のための指定値
    private static boolean userRegistrationRequired_;
    /**
     * Static, so it is shared by every instance and read from the URL handler through
     * isTabEnabled.
     */
    private static boolean tabEnabled_;
    
    public NewsModule(boolean isUserRegistrationRequired, boolean hasTab) {
        setUserRegistrationRequired(isUserRegistrationRequired);
        // Tabs stay off whenever GlobalConfig reports store news as unavailable, whatever hasTab
        // says.
        setTabEnabled(GlobalConfig.isStoreNewsAvailable() ? hasTab : false);
    }
    
    @Override
    public void onLoadModule(ModuleManager moduleManager) {
        final TileFactory tf = TileFactory.getInstance();
        // Only the tile for the first news type is registered here.
        tf.register(GetLayoutInfoModel.GadgetId.NEWS.getGadgetId(), new NewsTile.Creator(NewsTile.NewsType.UNIQLO_NEWS));

        final StoryManager sm = StoryManager.getInstance();
        sm.getUrlLookupHandlers().add(new StoryManager.UrlLookupHandler() {
            @Override
            public UQFragment queryUrl(StoryManager sm, String title, String url) {
                boolean isUniqloNews = url.startsWith("uniqloapp://uniqlo_news");
                boolean isMystoreNews = url.startsWith("uniqloapp://mystore_news");
                // Any URL outside the two news prefixes yields null.
                UQFragment fragment = null;
                if (isUniqloNews || isMystoreNews) {
                    UserSettingsModel pref = ModelManager.getInstance().getUserPreferences();
                    if (NewsModule.isUserRegistrationRequired()
                            && pref.getZipCode() == null) {
                        fragment = StoryManager.getInstance()
                                .queryUrl("uniqloapp://user_registration");
                    } else {
                        FragmentFactory factory = FragmentFactory.getInstance();
                        Uri uri = Uri.parse(url);
                        final String tab_flag = uri.getQueryParameter("tab_flag");
                        final String strStore_no = uri.getQueryParameter("store_no");
                        final int newsType = isUniqloNews ? NewsFragment.NEWS_TYPE_UNIQLO
                                : NewsFragment.NEWS_TYPE_MYSTORE;
                        // A missing or non-numeric store_no becomes 0, which NewsFragment treats
                        // as no store; for example, store_no=abc gives 0.
                        long storeNoValue = 0;
                        try {
                            storeNoValue = (strStore_no != null) ?
                                    Long.parseLong(strStore_no) : 0;
                        } catch (NumberFormatException e) {
                            storeNoValue = 0;
                        }
                        final long store_no = storeNoValue;
                        // Tabs show only when they are enabled for the module and the URL carries
                        // tab_flag=1; any other value, or no value, hides them.
                        final boolean tabFlag = isTabEnabled()
                                && tab_flag != null
                                && tab_flag.equals("1");
                        fragment = NewsFragment.newInstance(factory, newsType, store_no, tabFlag);
                    }
                }
                return fragment;
            }
        });

        // Both lookups expect the start model and the image manager to be registered already. The
        // start model doubles here as the image base URL supplier.
        ModelManager mm = ModelManager.getInstance();
        ImageBaseUrlSupplier imageBaseUrlSupplier = (ImageBaseUrlSupplier) mm
                .get(ModelKey.START);
        ImageManager imageManager = (ImageManager) mm.get(ModelKey.IMAGE_MANAGER);
        NewsApiModel m = new NewsApiModel(imageBaseUrlSupplier, imageManager);
        mm.register(ModelKey.NEWS, m);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        
    }

    @Override
    public boolean onNewIntent(Intent intent) {
        return false;
    }
    
    @Override
    public boolean onPushNotificationReceived(Bundle extras) {
        return false;
    }
    
    public static boolean isUserRegistrationRequired() {
        return NewsModule.userRegistrationRequired_;
    }
    
    public static void setUserRegistrationRequired(boolean userRegistrationRequired) {
        userRegistrationRequired_ = userRegistrationRequired;
    }
    
    public static boolean isTabEnabled() {
        return NewsModule.tabEnabled_;
    }
    
    public static void setTabEnabled(boolean tabEnabled) {
        tabEnabled_ = tabEnabled;
    }

    /**
     * Static resource ids assigned elsewhere; NewsFragment inflates view_news through this class.
     */
    public static class ResourceConfig {
        public static int view_news;
        public static int tile_news;
        public static int tile_store_news;
        public static int view_news_item;
    }
}
