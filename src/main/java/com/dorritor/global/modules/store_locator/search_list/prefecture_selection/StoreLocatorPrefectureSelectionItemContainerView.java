/*
 * Stacks its children vertically inside a background drawable and scales all spacing from a
 * 640-unit design width. onMeasure derives the scale ratio from the given width and measures each
 * child at the full width minus side padding. It sums their heights with gaps and top and bottom
 * padding, then sets the background bounds. onLayout reuses that ratio to place the children in
 * the same order, and onDraw paints the background. onMeasure must run before onLayout and onDraw,
 * because it sets both the ratio and the drawable's bounds.
 */
package com.dorritor.global.modules.store_locator.search_list.prefecture_selection;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.dorritor.global.R;

//------------------------------------------------------------
public class StoreLocatorPrefectureSelectionItemContainerView extends ViewGroup {

    // レイアウトのベースの幅
    private final static float BASE_WIDTH = 640.0f;

    /**
     * Both paddings are in design units and are multiplied by ratio_; a 1280 px width gives ratio
     * 2, so 44 px at each side and 28 px at top and bottom.
     */
    private final static float PADDING_W  = 22.0f;  // 横方向の余白
    private final static float PADDING_H  = 14.0f;  // 縦方向の余白

    //------------------------------------------------------------
    // variables
    private float ratio_;
    
    /**
     * Read from the uq_background styled attribute. Its own padding is kept in backgroundPadding_
     * so the image can extend beyond the content area.
     */
    private Drawable drawable_;
    private Rect backgroundRect_;
    private Rect backgroundPadding_;
    
    //------------------------------------------------------------
    // constructor
    public StoreLocatorPrefectureSelectionItemContainerView(Context context) {
        
        super (context);

        ratio_ = 1.0f;
        backgroundRect_ = new Rect();
        backgroundPadding_ = new Rect();
        
        init(context);
    }

    //--------------------------------------------------------
    public StoreLocatorPrefectureSelectionItemContainerView(Context context, AttributeSet attrs) {
        
        super(context, attrs);

        ratio_ = 1.0f;
        backgroundRect_ = new Rect();
        backgroundPadding_ = new Rect();
        
        init(context);
        configureAttributes(attrs);
    }

    //--------------------------------------------------------
    public StoreLocatorPrefectureSelectionItemContainerView(Context context, AttributeSet attrs, int defStyle) {
        
        super (context, attrs, defStyle);

        ratio_ = 1.0f;
        backgroundRect_ = new Rect();
        backgroundPadding_ = new Rect();
        
        init(context);
        configureAttributes(attrs);
    }

    //------------------------------------------------------------
    // private methods
    private void init (Context context) {
        
        // ViewGroups skip onDraw by default, so this is needed for the background to be painted.
        setWillNotDraw(false);
    }

    //------------------------------------------------------------
    private void configureAttributes (AttributeSet attrs) {
        
        TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.uniqlo_global);
        drawable_ = attributes.getDrawable(R.styleable.uniqlo_global_uq_background);
        drawable_.getPadding(backgroundPadding_);
        attributes.recycle();
    }
    
    //------------------------------------------------------------
    // override ViewGroup
    @Override
    protected void onDraw (Canvas canvas) {
        super.onDraw(canvas);
        
        drawable_.draw(canvas);
    }

    //------------------------------------------------------------
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        int h = (int)(PADDING_H*ratio_);
        int childLeft = (int)(PADDING_W*ratio_);
     
        // Placement must repeat the steps of onMeasure: top padding first, then a cell margin
        // before every child after the first. Otherwise the children would drift from the measured
        // height.
        for (int i = 0; i < getChildCount(); ++i) {
            
            if (i > 0) {

                h += getCellMargin();
            }
            
            View v = getChildAt(i);
            // Every child starts at the same left inset and keeps the width given to it in
            // onMeasure.
            v.layout(childLeft, h, childLeft + v.getMeasuredWidth(), h + v.getMeasuredHeight());
            h += v.getMeasuredHeight();
        }
    }

    //------------------------------------------------------------
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int w = MeasureSpec.getSize(widthMeasureSpec);
        // The height spec is ignored: the view takes the given width and whatever height its
        // children add up to.
        ratio_ = w / BASE_WIDTH;

        int h = (int)(PADDING_H*ratio_);
       
        for (int i = 0; i < getChildCount(); ++i) {
            
            if (i > 0) {

                h += getCellMargin();
            }

            View v = getChildAt(i);

            // Children are forced to the inner width and may be any height; at a 640 px width
            // (ratio 1) that is 640 - 44 = 596 px.
            int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec ((int)(w - (PADDING_W * 2.0f * ratio_)), MeasureSpec.EXACTLY);
            int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec (0, MeasureSpec.UNSPECIFIED);            
            
            v.measure (childWidthMeasureSpec, childHeightMeasureSpec);
            
            h += v.getMeasuredHeight();
        }
        
        h += (int)(PADDING_H*ratio_);
        
        setMeasuredDimension (w, h);
        
        // The background covers the content area inside the paddings, then grows outward by the
        // drawable's own padding so its edge sits outside the rows.
        backgroundRect_.left = (int)(PADDING_W*ratio_ - backgroundPadding_.left);
        backgroundRect_.right = (int)(w - PADDING_W*ratio_ + backgroundPadding_.right);
        backgroundRect_.top = (int)((PADDING_H*ratio_) - backgroundPadding_.top);
        backgroundRect_.bottom = (int)(h - PADDING_H*ratio_ + backgroundPadding_.bottom);
        drawable_.setBounds(backgroundRect_);
    }

    //------------------------------------------------------------
    private int getCellMargin() {
        
        // The gap between rows is 2 design units scaled, but never under 2 px; at a 320 px width
        // the ratio 0.5 gives 1, which is raised to 2.
        return (int)Math.max(2, 2 * ratio_ );
   }
}
