/*
 * Draws the placeholder for an empty coupon list: a dark background with a light box centred
 * vertically that holds the message taken from the layout attribute. All sizes follow a 640-unit
 * design width scaled to the measured width. onMeasure computes the box and the text size and
 * drops the cached text layout, so the next onDraw rebuilds it at the new width.
 */
package com.dorritor.global.modules.coupon;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.dorritor.global.R;

public class CouponNoItemView extends View {
    /**
     * Design units: a 560-wide, 162-tall box with 40-unit side margins on a 640-wide canvas.
     */
    private static final float BASE_WIDTH = 640;
    private static final float CONTENT_WIDTH = 560;
    private static final float CONTENT_HEIGHT = 162;
    private float ratio_ = 1.0f;
    private Paint paint_ = new Paint();
    private Rect contentBox_ = new Rect();
    private TextPaint textPaint_ = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private StaticLayout staticLayout_;

    /**
     * Stays null when the view is built with the single-argument constructor, because attributes
     * are read only by the other two constructors.
     */
    private String coupon_dialog_for_no_items;

    public CouponNoItemView(Context context) {
        super(context);
    }

    public CouponNoItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        configureAttributes(attrs);
    }

    public CouponNoItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        configureAttributes(attrs);
    }

    private void configureAttributes(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.uniqlo_global);
        coupon_dialog_for_no_items = a.getString(R.styleable.uniqlo_global_uq_text);
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xFF5F5F5F);

        paint_.setColor(0xFFEFEFEF);
        canvas.drawRect(contentBox_, paint_);

        // Built on the first draw after each measure, using the box width at that moment.
        if (staticLayout_ == null) {
            String message = coupon_dialog_for_no_items;
            staticLayout_ = new StaticLayout(
                    message, textPaint_, contentBox_.width(),
                    Layout.Alignment.ALIGN_CENTER, 1.3f, 0.0f, false);
        }

        canvas.save();
        canvas.translate(
                contentBox_.left, contentBox_.top + (contentBox_.height() - staticLayout_.getHeight()) / 2);
        staticLayout_.draw(canvas);
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(w, h);

        // Example: for a measured width of 1080 the ratio is 1.6875, so the box runs from x 67 to
        // 1012. With a height of 1920 it runs from y 823 to 1096, that is 1920 minus or plus 162 ×
        // 1.6875, halved and truncated.
        ratio_ = w / BASE_WIDTH;

        contentBox_.left = (int)(40 * ratio_);
        contentBox_.right = (int)((40 + CONTENT_WIDTH) * ratio_);
        contentBox_.top = (int)((h - CONTENT_HEIGHT * ratio_) / 2.0f);
        contentBox_.bottom = (int)((h + CONTENT_HEIGHT * ratio_) / 2.0f);

        // 20 design units, e.g. 33.75 px at a width of 1080.
        textPaint_.setTextSize(20.0f * ratio_);
        staticLayout_ = null;
    }

}
