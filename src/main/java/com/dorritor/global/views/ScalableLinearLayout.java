/*
 * Rescales child sizes, margins and text on every measure pass. onMeasure derives a scale factor
 * from the size offered to this layout and writes the scaled values into each child's layout
 * params before the normal LinearLayout measurement runs. The design-unit values come from XML
 * through generateLayoutParams, which gives each inflated child this class's LayoutParams;
 * children added with other params keep their sizes. Attributes are read only by the constructors
 * that receive an AttributeSet, so the one-argument constructor keeps a base width of 640 and no
 * extra scale.
 */
package com.dorritor.global.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorritor.global.R;

/**
 * A LinearLayout laid out in design units: mScaleFactor is its width over ym_base_width (or its
 * height over ym_base_height with ym_base_orientation 1), times ym_scale_factor, and each child's
 * ym_width, ym_height, ym_left, ym_mergin_top, ym_mergin_bottom and ym_font_size are scaled by
 * it.
 */
public class ScalableLinearLayout extends LinearLayout {

    /**
     * Protected so subclasses can read the factor from the last onMeasure; it is 1 until the first
     * measure.
     */
    protected float mScaleFactor = 1.0f;
    private float baseWidth_ = 640;
    /**
     * 0 means no base height, which forces width-based scaling even when the orientation attribute
     * asks for height.
     */
    private float baseHeight_ = 0;
    /**
     * 1 selects height as the reference; any other value selects width.
     */
    private int baseOrientation_;
    private float extraScale_ = 1.0f;

    public ScalableLinearLayout(Context context) {
        super(context);
    }

    public ScalableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public ScalableLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ymlab);
        baseWidth_ = a.getFloat(R.styleable.ymlab_ym_base_width, baseWidth_);
        baseHeight_ = a.getFloat(R.styleable.ymlab_ym_base_height, baseHeight_);
        baseOrientation_ = a.getInt(R.styleable.ymlab_ym_base_orientation, 0);
        extraScale_ = a.getFloat(R.styleable.ymlab_ym_scale_factor, 1.0f);
        a.recycle();
    }

    public static class LayoutParams extends LinearLayout.LayoutParams {
        /**
         * -1 marks a value absent from XML; only non-negative values override the standard params,
         * so 0 is a valid design size.
         */
        float width_ = -1, height_ = -1, left_ = -1, marginTop_ = -1, marginBottom_ = -1, fontSize_ = -1;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            TypedArray a = c.obtainStyledAttributes(attrs, R.styleable.ymlab);
            width_ = a.getFloat(R.styleable.ymlab_ym_width, -1);
            height_ = a.getFloat(R.styleable.ymlab_ym_height, -1);
            left_ = a.getFloat(R.styleable.ymlab_ym_left, -1);
            // ym_mergin_top falls back to ym_top, so either attribute sets the top margin.
            marginTop_ = a.getFloat(R.styleable.ymlab_ym_mergin_top, a.getFloat(R.styleable.ymlab_ym_top, -1));
            marginBottom_ = a.getFloat(R.styleable.ymlab_ym_mergin_bottom, -1);
            fontSize_ = a.getFloat(R.styleable.ymlab_ym_font_size, -1);
            a.recycle();
        }

        /**
         * Params built this way keep every design value at -1, so onMeasure changes nothing for
         * such a child.
         */
        public LayoutParams(ViewGroup.LayoutParams p) {
            super(p);
        }
    }

    @Override
    public LinearLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        boolean byHeight = baseOrientation_ == 1 && baseHeight_ > 0;
        // Example: a width of 1080 with base width 640 and scale 1 gives 1080 / 640 = 1.6875; with
        // orientation 1, base height 960 and a height of 1920 it gives 2.0. A spec size of 0 gives
        // a factor of 0 and zero-sized scaled children.
        mScaleFactor = extraScale_ * (byHeight ? MeasureSpec.getSize(heightMeasureSpec) / baseHeight_
                : MeasureSpec.getSize(widthMeasureSpec) / baseWidth_);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getLayoutParams() instanceof LayoutParams) {
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                // The cast truncates: a design width of 100 at factor 1.6875 becomes 168 px, not
                // 169.
                if (lp.width_ >= 0) lp.width = (int) (lp.width_ * mScaleFactor);
                if (lp.height_ >= 0) lp.height = (int) (lp.height_ * mScaleFactor);
                if (lp.left_ >= 0) lp.leftMargin = (int) (lp.left_ * mScaleFactor);
                if (lp.marginTop_ >= 0) lp.topMargin = (int) (lp.marginTop_ * mScaleFactor);
                if (lp.marginBottom_ >= 0) lp.bottomMargin = (int) (lp.marginBottom_ * mScaleFactor);
                // Text size is applied in pixels so the scaled value is not scaled again by
                // density; children that are not TextViews ignore ym_font_size.
                if (lp.fontSize_ >= 0 && child instanceof TextView) {
                    ((TextView) child).setTextSize(TypedValue.COMPLEX_UNIT_PX, lp.fontSize_ * mScaleFactor);
                }
            }
        }
        // The params must be rewritten before this call, since the superclass measures the
        // children from them.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
