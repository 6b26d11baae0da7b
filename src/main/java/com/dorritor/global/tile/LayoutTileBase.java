/*
 * Holds the layout item and base width that the HasLayoutItem setters give a tile, for subclasses
 * to read when they build their view. Both are plain fields: the item is null and the width 0
 * until set.
 */
package com.dorritor.global.tile;

import android.support.v4.app.Fragment;

import com.dorritor.global.models.gen.LayoutItem;

/**
 * A tile placed by a layout item.
 */
public abstract class LayoutTileBase extends TileBase implements HasLayoutItem {

    private LayoutItem layoutItem_;
    private int baseWidth_;

    public LayoutTileBase(Fragment parent, int typeId) {
        super(parent, typeId);
    }

    public void setLayoutItem(LayoutItem item) {
        layoutItem_ = item;
    }

    public LayoutItem getLayoutItem() {
        return layoutItem_;
    }

    public void setBaseWidth(int baseWidth) {
        baseWidth_ = baseWidth;
    }

    public int getBaseWidth() {
        return baseWidth_;
    }
}
