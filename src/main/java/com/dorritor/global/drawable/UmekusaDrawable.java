/*
 * Paints a red rectangle over the drawable's bounds, then hands TextPaintUtil.drawLogoRandomly a
 * white paint to draw the logo on top. One anti-aliased Paint is shared by both steps, and the
 * alpha given to setAlpha is kept through both color changes.
 */
package com.dorritor.global.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.dorritor.global.common.TextPaintUtil;

/**
 * The filler ("umekusa") shown where a tile's picture is still missing: the logo on red.
 */
public class UmekusaDrawable extends Drawable {

    private final Paint paint_ = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Picked once per instance with even odds, then passed unchanged to every draw call.
     */
    private final boolean seed_ = Math.random() < 0.5;

    @Override
    public void draw(Canvas canvas) {
        Rect r = getBounds();
        // setColor replaces the paint's alpha with the color's own (0xFF), so the alpha from
        // setAlpha is saved here and put back after each color change.
        int alpha = paint_.getAlpha();
        paint_.setColor(0xFFCC0000);
        paint_.setAlpha(alpha);
        canvas.drawRect(r, paint_);
        paint_.setColor(0xFFFFFFFF);
        paint_.setAlpha(alpha);
        TextPaintUtil.getInstance().drawLogoRandomly(canvas, paint_, r, seed_);
    }

    @Override
    public void setAlpha(int alpha) {
        paint_.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter filter) {
        paint_.setColorFilter(filter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }
}
