/*
 * Draws the coupon tile on top of TilesBaseTwinView: the constructor reads the title and subtitle
 * attributes and sets the icon drawable for the right side, and drawLeftRectContents writes both
 * texts in white over the left rectangle after the base has drawn it. If either text is missing,
 * neither is drawn.
 */
package com.dorritor.global.modules.coupon;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.dorritor.global.R;
import com.dorritor.global.tile.TilesBaseTwinView;

/**
 * Coupon tile: the title and subtitle over the left square, the coupon icon on the right, and a
 * new mark while the coupon list holds a coupon not yet seen.
 */
public class CouponTileView extends TilesBaseTwinView {
    private String title_, subTitle_;

    public CouponTileView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.uniqlo_global);
        title_ = a.getString(R.styleable.uniqlo_global_uq_title);
        subTitle_ = a.getString(R.styleable.uniqlo_global_uq_subtitle);
        a.recycle();
        // A non-zero icon_coupon_tile in the module's resource config replaces the built-in icon.
        int icon = CouponModule.ResourceConfig.icon_coupon_tile != 0
                ? CouponModule.ResourceConfig.icon_coupon_tile : R.drawable.icon_coupon_tile;
        setBgDrawables(null, getResources().getDrawable(icon));
    }

    public void setNewMark(boolean newMark) {
        // This tile drives only the second mark; the first is always passed false.
        setNewMark(false, newMark);
    }

    @Override
    protected void drawLeftRectContents(Canvas canvas, int bgColor, Drawable bgDrawable) {
        super.drawLeftRectContents(canvas, bgColor, bgDrawable);
        if (title_ == null || subTitle_ == null) {
            return;
        }
        // All sizes scale by ratio_, e.g. at 1.5 the title is 54 px and starts 33 px into the left
        // rectangle; the title's baseline is the rectangle's vertical centre and the subtitle's 36
        // × ratio_ lower.
        float x = rectLeft_.left + 22.0f * ratio_;
        paint_.setColor(0xffffffff);
        paint_.setTextSize(36.0f * ratio_);
        paint_.setTypeface(tfUniqloBold_);
        canvas.drawText(title_, x, rectLeft_.centerY(), paint_);
        paint_.setTextSize(20.0f * ratio_);
        paint_.setTypeface(tfUniqloRegular_);
        canvas.drawText(subTitle_, x, rectLeft_.centerY() + 36.0f * ratio_, paint_);
    }
}
