/*
 * A LinearLayout that draws a shadow drawable behind its content and scales its padding from a
 * 640-unit design width. onMeasure sets the padding from the width before the normal LinearLayout
 * measurement runs. onSizeChanged fits the drawable around the padded area, and onDraw paints it
 * before the children.
 */
package com.dorritor.global.modules.store_locator.store_detail;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.dorritor.global.R;

//------------------------------------------------------------
public class StoreLocatorDetailLinearLayout extends LinearLayout {

    // レイアウトのベースの幅
    private final static float BASE_WIDTH = 640.0f;

    /**
     * Design units scaled by ratio_; at a 1280 px width this is 28 px left and right and 11 px top
     * and bottom.
     */
    private final static float PADDING_W  = 14.0f;  // 横方向の余白
    private final static float PADDING_H  = 5.5f;   // 縦方向の余白

    //------------------------------------------------------------
    // variables
    private float ratio_;

    private Drawable drawable_;
    private Rect backgroundRect_;
    private Rect backgroundPadding_;
    
    //------------------------------------------------------------
    // constructor
    public StoreLocatorDetailLinearLayout(Context context) {
        
        super (context);

        ratio_ = 1.0f;
        backgroundRect_ = new Rect();
        backgroundPadding_ = new Rect();
        
        init(context);
    }

    //--------------------------------------------------------
    public StoreLocatorDetailLinearLayout(Context context, AttributeSet attrs) {
        
        super(context, attrs);

        ratio_ = 1.0f;
        backgroundRect_ = new Rect();
        backgroundPadding_ = new Rect();
        
        init(context);
    }

    //------------------------------------------------------------
    // private methods
    private void init (Context context) {

        drawable_ = context.getResources().getDrawable(R.drawable.store_locator_tile_shadow);
        // The drawable's own padding is kept so its bounds can extend that far beyond the content
        // area.
        drawable_.getPadding(backgroundPadding_);

        // ViewGroups skip onDraw by default, which would leave the shadow unpainted.
        setWillNotDraw(false);
    }

    //------------------------------------------------------------
    // override LinearLayout
    @Override
    protected void onDraw (Canvas canvas) {
        // Drawn before super.onDraw so the shadow sits beneath the content.
        drawable_.draw(canvas);
        
        super.onDraw(canvas);
    }
    
    //------------------------------------------------------------
    @Override
    protected void onSizeChanged (int w, int h, int oldw, int oldh) {
        
        super.onSizeChanged (w, h, oldw, oldh);

        // The bounds follow the padded content box, pushed outward on each side by the drawable's
        // padding.
        backgroundRect_.left = getPaddingLeft() - backgroundPadding_.left;
        backgroundRect_.right = w - getPaddingRight() + backgroundPadding_.right;
        backgroundRect_.top= getPaddingTop() - backgroundPadding_.top ;
        backgroundRect_.bottom= h - getPaddingBottom() + backgroundPadding_.bottom;
        drawable_.setBounds(backgroundRect_);
    }

    //------------------------------------------------------------
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        
        int w = MeasureSpec.getSize(widthMeasureSpec);
        ratio_ = w / BASE_WIDTH;

        // The padding is reset on every measure pass, so any padding set in XML or in code is
        // overwritten.
        setPadding((int) (PADDING_W*ratio_),  (int) (PADDING_H*ratio_),  (int) (PADDING_W*ratio_),  (int) (PADDING_H*ratio_));

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
