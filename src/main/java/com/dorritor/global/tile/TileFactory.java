package com.dorritor.global.tile;

import android.support.v4.app.Fragment;

import java.util.HashMap;
import java.util.Map;

/**
 * Makes tiles by gadget id ("gadget-N") from the creators that modules register.
 */
public class TileFactory {

    private static final TileFactory instance_ = new TileFactory();

    private final Map<String, Tile.Creator> creators_ = new HashMap<String, Tile.Creator>();

    private int lastTypeId_ = 0;

    public static TileFactory getInstance() {
        return instance_;
    }

    /** The creator gets the next type id; a second creator for the same id replaces the first. */
    public void register(String gadgetId, Tile.Creator creator) {
        creator.onRegister(++lastTypeId_, gadgetId);
        creators_.put(gadgetId, creator);
    }

    /** A new tile for the gadget id, or null when no module makes it. */
    public Tile createTile(Fragment parent, String gadgetId) {
        Tile.Creator creator = creators_.get(gadgetId);
        return creator != null ? creator.create(parent) : null;
    }
}
