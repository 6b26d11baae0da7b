/*
 * Adds one URL lookup handler that maps app schemes to the page URLs they stand for, then resolves
 * those URLs through the story manager again. The news scheme maps directly. The store, dictionary
 * and community schemes need the start model's result, so they resolve to null until that result
 * has arrived. The two-argument queryUrl passes the title along, so the resolved page keeps it.
 */
package com.dorritor.global.modules.schema;

import android.content.Intent;
import android.os.Bundle;

import com.dorritor.global.GlobalConfig;
import com.dorritor.global.fragments.UQFragment;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.gen.Start;
import com.dorritor.global.models.global.StartModel;
import com.dorritor.global.modules.Module;
import com.dorritor.global.modules.ModuleManager;
import com.dorritor.global.story.StoryManager;

import java.io.UnsupportedEncodingException;

/**
 * The app schemes that stand for a page: the online store and its categories, the style
 * dictionary and the community, each opened as its page from the start result, and the news.
 */
public class SchemaModule implements Module {

    @Override
    public void onLoadModule(ModuleManager manager) {
        StoryManager.getInstance().getUrlLookupHandlers().add(new StoryManager.UrlLookupHandler() {
            @Override
            public UQFragment queryUrl(StoryManager sm, String title, String url) {
                // Checked first because it needs no start result, so news opens even before the
                // start request has answered.
                if (url.equals(GlobalConfig.APP_SCHEMA_UQLinkNews)) {
                    return sm.queryUrl(title, GlobalConfig.APP_SCHEMA_UNIQLO_NEWS);
                }
                // Read on every lookup rather than once, so a start result that arrives later is
                // picked up; the cast assumes the START key holds a StartModel.
                Start start = ((StartModel) ModelManager.getInstance().get(ModelKey.START)).getResult();
                String page = start != null ? page(start, url) : null;
                // Null means this handler does not take the URL, which is the case for any URL the
                // switch does not map.
                return page != null ? sm.queryUrl(title, page) : null;
            }
        });
    }

    /** The page a scheme stands for, or null for other URLs. */
    private static String page(Start start, String url) {
        try {
            // A String switch compares with equals, so only exact matches map; a URL with anything
            // appended returns null, unlike the prefix tests in the settings and e-newsletter
            // handlers.
            switch (url) {
            case GlobalConfig.APP_SCHEMA_ONLINESTORE: return GlobalConfig.APP_SCHEMA_UQLinkOnlineStore(start);
            case GlobalConfig.APP_SCHEMA_ONLINESTORE_MEN: return GlobalConfig.APP_SCHEMA_UQLinkOnlineStoreMen(start);
            case GlobalConfig.APP_SCHEMA_ONLINESTORE_WOMEN: return GlobalConfig.APP_SCHEMA_UQLinkOnlineStoreWomen(start);
            case GlobalConfig.APP_SCHEMA_ONLINESTORE_KIDS: return GlobalConfig.APP_SCHEMA_UQLinkOnlineStoreKids(start);
            case GlobalConfig.APP_SCHEMA_ONLINESTORE_BABY: return GlobalConfig.APP_SCHEMA_UQLinkOnlineStoreBaby(start);
            case GlobalConfig.APP_SCHEMA_STYLE_DICTINARY: return GlobalConfig.APP_SCHEMA_UQLinkStyleDictionary(start);
            case GlobalConfig.APP_SCHEMA_UNIQLO_COMMUNITY: return GlobalConfig.APP_SCHEMA_UQLinkCommunity(start);
            default: return null;
            }
        } catch (UnsupportedEncodingException e) {
            // The page builders declare UnsupportedEncodingException; it is rethrown unchecked so
            // the lookup method keeps its signature.
            throw new IllegalStateException(e);
        }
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
}
