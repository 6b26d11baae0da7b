/*
 * Provides the list tile for the chirashi. The Creator remembers the type id it was registered
 * with and hands it to every tile it creates. getView inflates the tile layout, wires a tap to
 * open the chirashi screen, and on every call binds the view to the current item from
 * ChirashiModel.
 */
package com.dorritor.global.modules.chirashi;

import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorritor.global.fragments.TransitionContext;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.gen.ChirashiItem;
import com.dorritor.global.models.global.UserSettingsModel;
import com.dorritor.global.story.StoryManager;
import com.dorritor.global.tile.LayoutTileBase;
import com.dorritor.global.tile.Tile;

public class ChirashiTile extends LayoutTileBase {
    public static class Creator implements Tile.Creator {
    	private int typeId_;

        @Override
        public void onRegister(int typeId, String typeName) {
            this.typeId_ = typeId;
        }

        @Override
        public Tile create(Fragment fragment) {
            return new ChirashiTile(fragment, typeId_);
        }
    }

    public ChirashiTile(Fragment parent, int typeId) {
        super(parent, typeId);
    }

    @Override
    public View getView(LayoutInflater infrator, View convertView, ViewGroup parent) {
        if (convertView == null) {
        	// Inflation happens only when no recycled view is given, so the click listener is
        	// attached once per view and stays through reuse.
        	convertView = infrator.inflate(ChirashiModule.ResourceConfig.tile_chirashi, null);
            convertView.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
                	Log.d("ChirashiTile", "onClick");
                	TransitionContext tc = new TransitionContext(getVerticalAxis(),getLayoutItem());
                    // This URL is resolved by the handler that ChirashiModule registers, which may
                    // return the user-registration screen instead.
                    StoryManager.getInstance().openModalWindow("uniqloapp://chirashi", tc);				
				}
			});
        }
        
        UserSettingsModel preferences = ModelManager.getInstance()
        		.getUserPreferences();
        
        // The layout's root must be a ChirashiTileView, or this cast throws.
        ChirashiTileView cstv = (ChirashiTileView)convertView;
        ChirashiModel chirashiModel = (ChirashiModel)ModelManager.getInstance().get(ModelKey.CHIRASHI);
        ChirashiItem chirashiItem = chirashiModel.getChirashiItemWithType(ChirashiModel.ChirashiType.NORMAL);
        // Without an item, the view keeps whatever it was bound to before.
        if (chirashiItem != null) {
        	cstv.setDataSource(chirashiItem);
        }
        // The new mark is refreshed from user preferences on every bind.
        cstv.setNewMark(false, preferences.isChirashiNew());
		return convertView;
    }
}
