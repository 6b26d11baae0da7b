package com.dorritor.global.tile;

import android.support.v4.app.Fragment;

/**
 * A piece of a home or detail page, placed by the layout that the server sends.
 */
public interface Tile {

    /**
     * Makes the tiles of one gadget id. TileFactory hands it a type id when it is registered.
     */
    interface Creator {
        void onRegister(int typeId, String tileId);

        Tile create(Fragment parent);
    }
}
