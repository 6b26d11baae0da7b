package com.dorritor.global.modules.barcode;

import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorritor.global.fragments.TransitionContext;
import com.dorritor.global.story.StoryManager;
import com.dorritor.global.tile.LayoutTileBase;
import com.dorritor.global.tile.Tile;

public class BarcodeTile extends LayoutTileBase {
    public static class Creator implements com.dorritor.global.tile.Tile.Creator {
        private int typeId_;
        private String tileId_;

        @Override
        public void onRegister(int typeId, String tileId) {
            // The ids arrive when the creator is registered with TileFactory, and create passes
            // typeId_ to every tile.
            typeId_ = typeId;
            tileId_ = tileId;
        }

        @Override
        public Tile create(Fragment fragment) {
            return new BarcodeTile(fragment, typeId_);
        }            
    };
    
    public BarcodeTile(Fragment fragment, int typeId) {
        super(fragment, typeId);
    }
    
    @Override
    public View getView(LayoutInflater li, View convertView, ViewGroup parent) {
        // A recycled view is returned as it is, with the click listener attached when it was first
        // inflated.
        if (convertView != null) return convertView;
        // The layout is inflated without a parent, and the id comes from
        // BarcodeModule.ResourceConfig.
        convertView = li.inflate(BarcodeModule.ResourceConfig.tile_barcode, null);
        convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                	Log.d("BarcodeTile", "onClick");

                    // The transition context is built at tap time from the tile's current axis and
                    // layout item.
                    TransitionContext tc = new TransitionContext(getVerticalAxis(), getLayoutItem());
                    StoryManager.getInstance().openModalWindow("uniqloapp://barcode", tc);
                }
            });
        return convertView;
    }    
}
