/*
 * Registers ImageLinkTile creators with the tile factory when the module loads. One gadget id gets
 * tiles with a movie play overlay, and the other gets tiles with no overlay. The other lifecycle
 * hooks do nothing and report false.
 */
package com.dorritor.global.modules.common.image_link;

import android.content.Intent;
import android.os.Bundle;

import com.dorritor.global.models.global.GetLayoutInfoModel;
import com.dorritor.global.modules.ModuleManager;
import com.dorritor.global.tile.TileFactory;

/**
 * Tile which have image contents if downloaded, contains YouTube movie thumbnail image.
 */
public class ImageLinkTileModule implements com.dorritor.global.modules.Module {
    /**
     * Holds the layout id inflated in ImageLinkTile.getView. It must be set before the first tile
     * is shown.
     */
    public static class ResourceConfig {
        public static int tile_image_link;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    }

    @Override
    public boolean onNewIntent(Intent intent) {
        return false;
    }

    @Override
    public boolean onPushNotificationReceived(Bundle bundle) {
        return false;
    }

    @Override
    public void onLoadModule(ModuleManager moduleManager) {
        TileFactory tf = TileFactory.getInstance();
        tf.register(GetLayoutInfoModel.GadgetId.YOUTUBE.getGadgetId(), new ImageLinkTile.Creator(ImageLinkTile.Overlay.MOVIE_PLAY));
        tf.register(GetLayoutInfoModel.GadgetId.ICON.getGadgetId(), new ImageLinkTile.Creator(null));
    }
}
