/*
 * Draws a horizontal row of count dots centred in the padded width, with the dot at the current
 * index in a second colour. Defaults come from an instance initializer and may be overridden by
 * styled XML attributes. setCount and setCurrent redraw only when the value actually changes.
 */
package com.dorritor.global.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.dorritor.global.R;

public class PageIndicatorView extends View {
    private int uq_color_default;
    private int uq_color_current;
    private int radius;
    private int interval;
    private int count_;
    private int current_;
    private Paint paint_;

    {
        uq_color_default = 0xffdddddd;
        uq_color_current = 0xff444444;
        radius = 7;
        interval = getRadius() * 4;
        count_ = 0;
        current_ = 0;
        paint_ = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public PageIndicatorView(Context context) {
        super(context);
    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The one-argument constructor has no attributes and keeps the initializer defaults.
        configureAttributes(context, attrs);
    }

    public PageIndicatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        configureAttributes(context, attrs);
    }

    private void configureAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.uniqlo_global);
        uq_color_default = typedArray.getColor(R.styleable.uniqlo_global_uq_color_default, uq_color_default);
        uq_color_current = typedArray.getColor(R.styleable.uniqlo_global_uq_color_current, uq_color_current);
        setRadius(typedArray.getDimensionPixelSize(R.styleable.uniqlo_global_uq_radius, getRadius()));
        // The spacing follows the radius read from XML, four radii between dot centres.
        setInterval(getRadius() * 4);
        typedArray.recycle();
    }

    public int getCount() {
        return count_;
    }

    public void setCount(int count) {
        if (count != count_) {
            count_ = count;
            invalidate();
        }
    }

    public int getCurrent() {
        return current_;
    }

    public void setCurrent(int current) {
        if (current != current_) {
            current_ = current;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn for a count of zero; a negative count draws nothing either, because the
        // loop does not run.
        if (count_ == 0)
            return;
        for (int i = 0; i < getCount(); i++) {
            // A current index outside 0..count-1 leaves every dot in the default colour.
            paint_.setColor((getCurrent() == i) ? uq_color_current : uq_color_default);
            // The row is centred: with a 200 px width, no padding, an interval of 28 and three
            // dots, the centres are 100 - 28 + 28 * i = 72, 100 and 128; integer division rounds
            // odd spans down.
            final int circleX = getPaddingLeft() + (getMeasuredWidth() - getPaddingLeft() - getPaddingRight()) / 2 - ((getInterval() * (getCount() - 1)) / 2) + getInterval() * i;
            // Dots run along the top, with their centres one radius below the top padding.
            final int circleY = getPaddingTop() + getRadius();
            canvas.drawCircle(circleX, circleY, getRadius(), paint_);
        }
    }

    public int getRadius() {
        return radius;
    }

    /**
     * Changes neither the interval nor the drawing until the next invalidate.
     */
    public void setRadius(int radius) {
        this.radius = radius;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }
}
