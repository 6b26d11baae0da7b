/*
 * Registers, when the module loads, a creator with the shared TileFactory under GADGET_ID, so each
 * tile made for that gadget is a LayoutTileBase whose view is inflated from the layout id held in
 * ResourceConfig.balaam_tile. The module does nothing on activity creation and handles no intents
 * or push notifications.
 */
package com.dorritor.global.modules.balaam;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorritor.global.modules.Module;
import com.dorritor.global.modules.ModuleManager;
import com.dorritor.global.tile.LayoutTileBase;
import com.dorritor.global.tile.Tile;
import com.dorritor.global.tile.TileBase;
import com.dorritor.global.tile.TileFactory;

/**
 * The Balaam tile (gadget 16 of the layout), which shows the app's balaam_tile layout.
 */
public class BalaamModule implements Module {

    /** The layout's gadget id of the Balaam tile. */
    public static final String GADGET_ID = "gadget-16";

    /**
     * The layout resource id must be set here before a tile's view is inflated, since getView
     * reads it only at inflate time.
     */
    public static class ResourceConfig {
        public static int balaam_tile;
    }

    @Override
    public void onLoadModule(ModuleManager manager) {
        TileFactory.getInstance().register(GADGET_ID, new TileBase.CreatorBase() {
            @Override
            public Tile create(Fragment parent) {
                return new LayoutTileBase(parent, getTypeId()) {
                    @Override
                    public View getView(LayoutInflater inflater, View convertView, ViewGroup parent) {
                        // The view is inflated without attaching it to parent, so the caller adds
                        // it itself; convertView is never reused, so each call inflates a fresh
                        // view.
                        return inflater.inflate(ResourceConfig.balaam_tile, parent, false);
                    }
                };
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    }

    @Override
    public boolean onNewIntent(Intent intent) {
        // False here: this module handles no intents.
        return false;
    }

    @Override
    public boolean onPushNotificationReceived(Bundle extras) {
        return false;
    }
}
