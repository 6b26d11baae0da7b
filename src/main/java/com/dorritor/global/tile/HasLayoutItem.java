package com.dorritor.global.tile;

import com.dorritor.global.models.gen.LayoutItem;

/**
 * A tile that takes the layout item it stands for and the layout's base width.
 */
public interface HasLayoutItem {
    void setLayoutItem(LayoutItem item);

    void setBaseWidth(int baseWidth);
}
