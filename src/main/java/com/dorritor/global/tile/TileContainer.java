/*
 * A row of tiles on a page, built from a row layout and a height ratio. getView inflates a new row
 * on each call, sizes it from the parent's width and appends each tile's view in an equal share of
 * that width. dispatchEvent first runs the row's own hook, then the same hook on each tile in list
 * order. Tiles are added through the live list that getTiles returns.
 */
package com.dorritor.global.tile;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of a page: its tiles side by side in equal parts of the width, the row's height being
 * its width times the height ratio. Life-cycle events reach the row and each of its tiles.
 */
public class TileContainer {

    public enum Event {
        RESUME, PAUSE, DESTROY, START_ANIMATION, END_ANIMATION
    }

    private final Fragment parent_;
    private final int layoutId_;
    private final float heightRatio_;
    private final List<TileBase> tiles_ = new ArrayList<TileBase>();

    public TileContainer(Fragment parent, int layoutId, float heightRatio) {
        parent_ = parent;
        layoutId_ = layoutId;
        heightRatio_ = heightRatio;
    }

    public View getView(LayoutInflater inflater, View convertView, ViewGroup parent) {
        // convertView is not used: a new row is inflated on each call, and each tile is asked for
        // a new view with a null convertView.
        ViewGroup row = (ViewGroup) inflater.inflate(layoutId_, parent, false);
        // Before layout the parent's width is 0, so the screen width is used instead; e.g. 1080 px
        // wide with ratio 0.5 gives a row 540 px tall.
        int width = parent != null && parent.getWidth() > 0 ? parent.getWidth()
                : inflater.getContext().getResources().getDisplayMetrics().widthPixels;
        row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (width * heightRatio_)));
        for (TileBase tile : tiles_) {
            // Width 0 with weight 1 splits the row evenly, e.g. three tiles get a third each;
            // these params take effect only if the inflated row is a LinearLayout.
            row.addView(tile.getView(inflater, null, row),
                    new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        return row;
    }

    public List<TileBase> getTiles() {
        return tiles_;
    }

    public float getHeightRatio() {
        return heightRatio_;
    }

    public Fragment getParentFragment() {
        return parent_;
    }

    public void dispatchEvent(Event event) {
        switch (event) {
        case RESUME: onResume(); break;
        case PAUSE: onPause(); break;
        case DESTROY: onDestory(); break;
        case START_ANIMATION: onAnimationStart(); break;
        // default covers END_ANIMATION, the only value left after the four cases.
        default: onAnimationEnd(); break;
        }
        for (TileBase tile : tiles_) {
            switch (event) {
            case RESUME: tile.onResume(); break;
            case PAUSE: tile.onPause(); break;
            case DESTROY: tile.onDestory(); break;
            case START_ANIMATION: tile.onAnimationStart(); break;
            default: tile.onAnimationEnd(); break;
            }
        }
    }

    /**
     * Empty by default; subclasses override these to react to the row's own events.
     */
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
}
