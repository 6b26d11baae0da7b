package com.dorritor.global.common;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * An activity indicator drawable placed over a view, centred on the position it is given.
 */
public class ActivityIndicatorOverlay {

    private final View host_;
    private final Drawable indicator_;

    public ActivityIndicatorOverlay(View host, Drawable indicator) {
        host_ = host;
        indicator_ = indicator;
    }

    public void setPosition(int x, int y) {
        if (indicator_ != null) {
            int w = indicator_.getIntrinsicWidth() / 2;
            int h = indicator_.getIntrinsicHeight() / 2;
            indicator_.setBounds(x - w, y - h, x + w, y + h);
            host_.invalidate();
        }
    }
}
