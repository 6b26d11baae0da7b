/*
 * Registers a banner model and two tile creators with the shared singletons when the module loads,
 * and leaves the other lifecycle hooks empty. The category menu tile inflates a four-button
 * layout. A tap builds a link from the current start result and opens it as a modal window,
 * passing the tile's vertical axis and layout item. Until a start result exists, taps do nothing.
 */
package com.dorritor.global.modules.stores;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorritor.global.GlobalConfig;
import com.dorritor.global.R;
import com.dorritor.global.fragments.TransitionContext;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.gen.Start;
import com.dorritor.global.models.global.GetLayoutInfoModel;
import com.dorritor.global.models.global.ImageManager;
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
 * The banner slideshow tile with its model, and the online store's category menu tile.
 */
public class StoresModule implements Module {

    /**
     * Resource ids the tiles read at runtime. Each stays 0 until it is assigned.
     */
    public static class ResourceConfig {
        public static int tile_stores_slide_show;
        public static int tile_man_category_menu;
        public static int banner_default;
    }

    @Override
    public void onLoadModule(ModuleManager manager) {
        ModelManager mm = ModelManager.getInstance();
        // The banner model is built from the image manager and start model already held by the
        // model manager, so both must be registered before this module loads.
        mm.register(ModelKey.BANNER_INFO, new GetBannerInfoModel((ImageManager) mm.get(ModelKey.IMAGE_MANAGER),
                (StartModel) mm.get(ModelKey.START)));
        TileFactory tf = TileFactory.getInstance();
        // The factory keys creators by gadget id: the banner id gets the slideshow tile and the
        // store gadget id gets the category menu.
        tf.register(GetLayoutInfoModel.GadgetId.BANNER.getGadgetId(), new StoresTile.Creator());
        tf.register(GetLayoutInfoModel.GadgetId.EC_GADGET.getGadgetId(), new CategoryMenuTile.Creator());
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

    /**
     * The online store's men, women, kids and baby pages, one button each.
     */
    static class CategoryMenuTile extends LayoutTileBase {

        /**
         * Button ids in category order, which categoryLink maps as index 0 men, 1 women, 2 kids
         * and 3 baby.
         */
        private static final int[] BUTTONS = {R.id.man_category_textView1, R.id.man_category_textView2,
            R.id.man_category_textView3, R.id.man_category_textView4};

        CategoryMenuTile(Fragment parent, int typeId) {
            super(parent, typeId);
        }

        @Override
        public View getView(LayoutInflater inflater, View convertView, ViewGroup parent) {
            View v = inflater.inflate(ResourceConfig.tile_man_category_menu, parent, false);
            // The index is copied into a final local on each pass so each anonymous listener keeps
            // its own category; the fourth button, at index 3, opens the baby link.
            for (int i = 0; i < BUTTONS.length; i++) {
                final int category = i;
                v.findViewById(BUTTONS[i]).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The start result is read at tap time, not at inflation, so a result that
                        // arrives after the tile is shown is still used.
                        Start start = ((StartModel) ModelManager.getInstance().get(ModelKey.START)).getResult();
                        if (start != null) {
                            StoryManager.getInstance().openModalWindow(categoryLink(start, category),
                                    new TransitionContext(getVerticalAxis(), getLayoutItem()));
                        }
                    }
                });
            }
            return v;
        }

        /**
         * Index 3, and any index above it, falls to the default branch and yields the baby link.
         * The checked encoding exception is rethrown unchecked because the click listener cannot
         * declare it.
         */
        private static String categoryLink(Start start, int category) {
            try {
                switch (category) {
                case 0: return GlobalConfig.APP_SCHEMA_UQLinkOnlineStoreMen(start);
                case 1: return GlobalConfig.APP_SCHEMA_UQLinkOnlineStoreWomen(start);
                case 2: return GlobalConfig.APP_SCHEMA_UQLinkOnlineStoreKids(start);
                default: return GlobalConfig.APP_SCHEMA_UQLinkOnlineStoreBaby(start);
                }
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }

        static class Creator extends TileBase.CreatorBase {
            @Override
            public Tile create(Fragment parent) {
                return new CategoryMenuTile(parent, getTypeId());
            }
        }
    }
}
