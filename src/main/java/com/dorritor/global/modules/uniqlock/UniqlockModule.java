/*
 * Registers the clock tile's creator and a URL handler that turns clock-scheme URLs into the
 * clock's web page, built from the start result. The same pageUrl backs the clock fragment's tap.
 * It returns null until a start result exists, and then neither path opens anything. The lifecycle
 * hooks are empty, and intents and pushes are left unhandled.
 */
package com.dorritor.global.modules.uniqlock;

import android.content.Intent;
import android.os.Bundle;

import com.dorritor.global.GlobalConfig;
import com.dorritor.global.fragments.UQFragment;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.gen.Start;
import com.dorritor.global.models.global.GetLayoutInfoModel;
import com.dorritor.global.models.global.StartModel;
import com.dorritor.global.modules.Module;
import com.dorritor.global.modules.ModuleManager;
import com.dorritor.global.story.StoryManager;
import com.dorritor.global.tile.TileFactory;

import java.io.UnsupportedEncodingException;

/**
 * The clock tile, and the clock's page behind the uniqlock: scheme.
 */
public class UniqlockModule implements Module {

    public static class ResourceConfig {
        public static int tile_uniqlock;
        public static int uniqlock;
        public static int uniqlock_location;
    }

    @Override
    public void onLoadModule(ModuleManager manager) {
        TileFactory.getInstance().register(GetLayoutInfoModel.GadgetId.UNIQLOCK.getGadgetId(), new UniqlockTile.Creator());
        StoryManager.getInstance().getUrlLookupHandlers().add(new StoryManager.UrlLookupHandler() {
            @Override
            public UQFragment queryUrl(StoryManager sm, String title, String url) {
                // A URL that does not start with the clock scheme, or any URL before the start
                // result exists, yields null.
                String page = url.startsWith(GlobalConfig.APP_SCHEMA_UQLinkUniqlock) ? pageUrl() : null;
                return page != null ? sm.queryUrl(title, page) : null;
            }
        });
    }

    /** The clock's web page from the start result, or null before it is known. */
    static String pageUrl() {
        Start start = ((StartModel) ModelManager.getInstance().get(ModelKey.START)).getResult();
        try {
            return start != null ? GlobalConfig.APP_SCHEMA_UQLinkUniqlock(start) : null;
        } catch (UnsupportedEncodingException e) {
            // Rethrown unchecked because both callers are listener methods that cannot declare
            // checked exceptions.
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
