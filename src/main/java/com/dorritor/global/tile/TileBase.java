package com.dorritor.global.tile;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the tiles: the fragment showing it, its type id, the page (vertical axis) it is on and
 * the hooks its container calls.
 */
public abstract class TileBase implements Tile {

    private final Fragment parent_;
    private final int typeId_;
    private String verticalAxis_;

    public TileBase(Fragment parent, int typeId) {
        parent_ = parent;
        typeId_ = typeId;
    }

    public abstract View getView(LayoutInflater inflater, View convertView, ViewGroup parent);

    public Fragment getParentFragment() {
        return parent_;
    }

    public int getTypeId() {
        return typeId_;
    }

    public void setVerticalAxis(String verticalAxis) {
        verticalAxis_ = verticalAxis;
    }

    public String getVerticalAxis() {
        return verticalAxis_;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestory() {
    }

    public void onAnimationStart() {
    }

    public void onAnimationEnd() {
    }

    /**
     * A creator that keeps the type id TileFactory gives it.
     */
    public abstract static class CreatorBase implements Tile.Creator {
        private int typeId_;

        public void onRegister(int typeId, String tileId) {
            typeId_ = typeId;
        }

        public int getTypeId() {
            return typeId_;
        }
    }
}
