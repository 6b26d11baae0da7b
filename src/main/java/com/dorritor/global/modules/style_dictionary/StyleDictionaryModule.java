/*
 * Registers a creator for the gadget-15 layout id whose tile inflates a single view. Tapping
 * anywhere on that view builds the style dictionary link from the current start result and opens
 * it as a modal window with the tile's transition context. Before a start result exists, the tap
 * does nothing.
 */
package com.dorritor.global.modules.style_dictionary;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorritor.global.GlobalConfig;
import com.dorritor.global.fragments.TransitionContext;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.gen.Start;
import com.dorritor.global.models.global.StartModel;
import com.dorritor.global.modules.Module;
import com.dorritor.global.modules.ModuleManager;
import com.dorritor.global.story.StoryManager;
import com.dorritor.global.tile.LayoutTileBase;
import com.dorritor.global.tile.Tile;
import com.dorritor.global.tile.TileBase;
import com.dorritor.global.tile.TileFactory;

import java.io.UnsupportedEncodingException;

/**
 * The style dictionary tile (gadget 15 of the layout), which opens the style dictionary's page.
 */
public class StyleDictionaryModule implements Module {

    /** The layout's gadget id of the style dictionary tile. */
    public static final String GADGET_ID = "gadget-15";

    /**
     * The tile's layout id. It stays 0 until assigned, and inflation needs a real id.
     */
    public static class ResourceConfig {
        public static int tile_style_dictionary;
    }

    @Override
    public void onLoadModule(ModuleManager manager) {
        // An anonymous creator is enough because it only passes the factory's type id through to
        // the tile.
        TileFactory.getInstance().register(GADGET_ID, new TileBase.CreatorBase() {
            @Override
            public Tile create(Fragment parent) {
                return new StyleDictionaryTile(parent, getTypeId());
            }
        });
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

    static class StyleDictionaryTile extends LayoutTileBase {
        StyleDictionaryTile(Fragment parent, int typeId) {
            super(parent, typeId);
        }

        @Override
        public View getView(LayoutInflater inflater, View convertView, ViewGroup parent) {
            View v = inflater.inflate(ResourceConfig.tile_style_dictionary, parent, false);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Looked up on every tap, so the link always comes from the latest start
                    // result.
                    Start start = ((StartModel) ModelManager.getInstance().get(ModelKey.START)).getResult();
                    if (start != null) {
                        try {
                            StoryManager.getInstance().openModalWindow(GlobalConfig.APP_SCHEMA_UQLinkStyleDictionary(start),
                                    new TransitionContext(getVerticalAxis(), getLayoutItem()));
                        } catch (UnsupportedEncodingException e) {
                            // The checked encoding exception cannot leave onClick, so it is
                            // rethrown unchecked and propagates out of the click handler.
                            throw new IllegalStateException(e);
                        }
                    }
                }
            });
            return v;
        }
    }
}
