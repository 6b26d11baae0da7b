/*
 * Draws one saved-store row directly on a canvas, scaled from a 640-by-150 design grid to the
 * measured width. Measuring fixes the scale factor, padding, height (plus room for an
 * opening-hours line) and background bounds. Binding a store through setDataSource or
 * setStoreNewsAvailable rebuilds the handling-item labels, their colours and the truncated opening
 * hours. Drawing renders the background in its pressed or normal state, then the name, service
 * time, opening hours and coloured item badges, then either an arrow or a remove button depending
 * on mode. Touch handling sets the pressed state and calls performClick on release.
 */
package com.dorritor.global.modules.store_locator.my_store;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dorritor.global.R;
import com.dorritor.global.models.gen.StoreMasterItem;
import com.dorritor.global.modules.store_locator.StoreLocatorModule;
import com.dorritor.global.modules.store_locator.StoreLocatorUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class MyStoreListItemView extends View {
    public enum Mode {
        NORMAL,
        REMOVE
    }
    
    
    private TextPaint paint_ = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private TextPaint textPaint_ = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Measured width divided by BASE_WIDTH, set in onMeasure. For example, a 1080 px width gives
     * 1.6875, making the 150-unit row 253 px tall.
     */
    private float ratio_ = 1;
    private static final float BASE_WIDTH = 640;
    private static final float BASE_HEIGHT = 150;
    private static final float PADDING_W = 14;
    private static final float PADDING_H = 6;
    /**
     * State sets passed to the background drawable so that it can show a pressed look while
     * touched.
     */
    private static final int[] NORMAL_STATE 
        = { android.R.attr.state_window_focused };
    private static final int[] PRESSED_STATE = { 
        android.R.attr.state_window_focused,
        android.R.attr.state_pressed,
        };
    /**
     * Given in design units and applied once in init; the button is drawn after the canvas is
     * scaled, so it scales with the row.
     */
    private static final Rect REMOVE_BUTTON_BOUNDS 
        = new Rect(
                (int) (545), 
                (int) (42), 
                (int) (545 + 60), 
                (int) (42 + 60));
    /**
     * A chevron in design units near the right edge, filled with paint_ in NORMAL mode.
     */
    private static final Path RIGHT_ARROW = new Path();
    static {
        RIGHT_ARROW.moveTo(585, 72);
        RIGHT_ARROW.lineTo(576, 81);
        RIGHT_ARROW.lineTo(580, 85);
        RIGHT_ARROW.lineTo(593, 72);
        RIGHT_ARROW.lineTo(580, 59);
        RIGHT_ARROW.lineTo(576, 63);
    }

    private Drawable backgroundDrawable_;
    private String serviceTimeFormat_;    

    private StoreMasterItem dataSource_;
    private Drawable removeButton_;  
    private CharSequence serviceTimeAnnotation = "";
    /**
     * Extra height in design units for the opening-hours line: 24 when there is text, otherwise 0.
     * It shifts everything drawn below the service time.
     */
    private float serviceTimeAnnotationHeight = 0f;
    
    // 処理可能アイテム
    private final ArrayList<String> handlingItems_ = new ArrayList<String>();
    /**
     * Matched by index to handlingItems_; labels beyond the end of this list are drawn with grey
     * badges.
     */
    private final ArrayList<Integer> handlingItemColors_ = new ArrayList<Integer>();
    
    // 一時変数
    private final Rect markerRect_ = new Rect();
    private final Rect backgroundRect_ = new Rect();
    private final Rect backgroundPadding_ = new Rect();
    
    private boolean storeNewsAvailable_;
    private Mode mode_ = Mode.NORMAL;
    
    public MyStoreListItemView(Context context) {
        super(context);
        init(context);
    }
    
    public MyStoreListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only the XML constructors read styled attributes, so a view built with the one-argument
        // constructor has no background and a null service time format.
        init(context);
        
        configureAttributes(attrs);
    }    
    
    public MyStoreListItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
        
        configureAttributes(attrs);
    }
    
    private void init(Context context) {
        removeButton_ = context.getResources().getDrawable(R.drawable.popup_close_button);
        removeButton_.setBounds(REMOVE_BUTTON_BOUNDS);
    }
    
    private void configureAttributes(AttributeSet attrs) {
        TypedArray typedArray = getContext()
            .obtainStyledAttributes(attrs, R.styleable.uniqlo_global);
        
        backgroundDrawable_ 
                = typedArray.getDrawable(R.styleable.uniqlo_global_uq_background);
        
        serviceTimeFormat_ 
            = typedArray.getString(R.styleable.uniqlo_global_uq_text);
        
        typedArray.recycle();
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        ratio_ = w / BASE_WIDTH;
        int h = (int) (BASE_HEIGHT * ratio_);
        
        if (serviceTimeAnnotation != null && serviceTimeAnnotation.length() > 0) {
            // The height depends on data bound before measuring. At ratio 1.6875, 253 px plus 24 ×
            // 1.6875 = 40.5 gives (int) 293.5 = 293 px.
            serviceTimeAnnotationHeight = 24;
        } else {
            serviceTimeAnnotationHeight = 0;
        }
        
        h += serviceTimeAnnotationHeight * ratio_;
        
        setMeasuredDimension(w, h);        
        
        // Padding of 14 by 6 design units, which is 23 and 10 px at ratio 1.6875 after truncation.
        setPadding(
                (int) (ratio_ * PADDING_W), 
                (int) (ratio_ * PADDING_H), 
                (int) (ratio_ * PADDING_W), 
                (int) (ratio_ * PADDING_H));
        
        backgroundRect_.set(getPaddingLeft(), getPaddingTop(), 
                w - getPaddingRight(), h - getPaddingBottom());
        
        // The rect is grown by the drawable's own padding so that its content area, not its outer
        // edge, lines up with the view padding.
        if (backgroundDrawable_ != null) {
            backgroundDrawable_.getPadding(backgroundPadding_);
            
            backgroundRect_.left -= backgroundPadding_.left;
            backgroundRect_.right += backgroundPadding_.right;
            backgroundRect_.top -= backgroundPadding_.top;
            backgroundRect_.bottom += backgroundPadding_.bottom;
            
            backgroundDrawable_.setBounds(backgroundRect_);
        }
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        // 背景
        if (backgroundDrawable_ != null) {
            backgroundDrawable_.setState(isPressed() ? PRESSED_STATE : NORMAL_STATE);
            backgroundDrawable_.draw(canvas);
        }
        
        // padding
        canvas.save();
        // Name and service time below multiply each design coordinate by ratio_ themselves; the
        // later parts scale the canvas instead.
        canvas.translate(getPaddingLeft(), getPaddingTop());
        
        // 店舗名
        if (dataSource_ != null) {
            paint_.setTextSize(23.75f * ratio_);
            paint_.setColor(Color.BLACK);
            paint_.setTypeface(Typeface.DEFAULT_BOLD);
            // The name is cut with an ellipsis at 90% of the full measured width.
            CharSequence storeName 
                = TextUtils.ellipsize(dataSource_.getName(), paint_, getMeasuredWidth() * 0.9f, TruncateAt.END);
            canvas.drawText(storeName, 
                    0, storeName.length(), 
                    23 * ratio_, 45 * ratio_, paint_);
                       
            // ServiceTime
            paint_.setTextSize(16.9479f * ratio_);
            paint_.setTypeface(Typeface.DEFAULT);
            paint_.setColor(0xff555555);
            canvas.drawText( 
                    StoreLocatorUtils.getServiceTime(
                      		    serviceTimeFormat_, dataSource_), 
                      23 * ratio_, 78.3623f * ratio_, paint_);
        }
        
        // The inner save isolates the scale. The annotation uses unscaled design coordinates and a
        // text size set in resetContent, with its baseline 24 units below the service time.
        canvas.save();
        textPaint_.setColor(0xff555555);
        canvas.scale(ratio_, ratio_);
        canvas.translate(23, 78.3623f + serviceTimeAnnotationHeight);
        canvas.drawText(serviceTimeAnnotation, 0, serviceTimeAnnotation.length(), 0, 0, textPaint_);
        canvas.restore();
        
        // From here until restore the canvas is in design units, so the arrow, remove button and
        // badges use raw coordinates and text sizes.
        canvas.scale(ratio_, ratio_);
        // 右枠のマーキング
        drawRightAreaMark(canvas);
        
        // 処理可能商品マーカー
        markerRect_.set(23, 97 + (int) serviceTimeAnnotationHeight, 0, 123 + (int) serviceTimeAnnotationHeight);
        paint_.setTextSize(16.9479f);
        
        float handlingItemLeft = 28;
        float handlingItemBaseline = 117 + serviceTimeAnnotationHeight;
        Iterator<Integer> colorIterator = handlingItemColors_.iterator();
        for (String handlingItem : handlingItems_) {
            if (colorIterator.hasNext()) {
                paint_.setColor(colorIterator.next());
            } else {
                paint_.setColor(0xff555555);
            }
            
            // Badge width is text width plus 12. For a label 40 wide, the rect runs 23 to 75 with
            // text at 28; the next rect starts at 83 with text at 88.
            markerRect_.right = (int) (markerRect_.left + paint_.measureText(handlingItem) + 12);
            canvas.drawRect(markerRect_, paint_);
            // Label text is drawn in white over the badge colour.
            paint_.setColor(0xffffffff);
            canvas.drawText(handlingItem, 
                    handlingItemLeft, handlingItemBaseline, paint_);
            
            markerRect_.left = markerRect_.right + 8;
            handlingItemLeft = markerRect_.left + 5;
        }
        
        // 復元        
        canvas.restore();
    }
    
    private void drawRightAreaMark(Canvas canvas) {
        // 右側のマーキング
        switch (mode_) {
        case NORMAL: 
            paint_.setColor(0xff555555);
            canvas.save();
            // Moved down by half the annotation height so that the mark stays vertically centred
            // in the taller row.
            canvas.translate(0, serviceTimeAnnotationHeight / 2);
            canvas.drawPath(RIGHT_ARROW, paint_);
            canvas.restore();
            break;

        case REMOVE:
            canvas.save();
            canvas.translate(0, serviceTimeAnnotationHeight / 2);
            removeButton_.draw(canvas);
            canvas.restore();
            break;
        }
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        
        // Only down, up and cancel are consumed and trigger a redraw; other actions return false
        // without changing state.
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            setPressed(true);
            break;
            
        case MotionEvent.ACTION_UP:
            // After the click, control falls through so that both release and cancel end with the
            // row unpressed.
            performClick();
            // fall through
        case MotionEvent.ACTION_CANCEL:
            setPressed(false);
            break;
            
        default: 
            return handled;
        }
        
        invalidate();
        return true;
    }
    
    public StoreMasterItem getDataSource() {
        return dataSource_;
    }

    public void setDataSource(StoreMasterItem dataSource) {
        dataSource_ = dataSource;
        // resetContent reads the store's opening hours, so the data source must be non-null here.
        resetContent();
    }
    
    public Mode getMode() {
        return mode_;
    }
    
    public void setMode(Mode mode) {
        mode_ = mode;
        invalidate();
    }
    
    private void resetContent() {
        handlingItems_.clear();
        
        StoreLocatorModule.storeMasterItemBuilder.toListShopTypes(getContext(), dataSource_, handlingItems_);
        StoreLocatorModule.storeMasterItemBuilder.fillItemColors(getContext(), dataSource_, handlingItemColors_, isStoreNewsAvailable());
        
        // A null value gives an empty annotation, which removes the extra line height at the next
        // measure.
        String openHours = dataSource_.getOpenHours();
        
        textPaint_.setTextSize(16.9479f);
        // Opening hours are truncated to 512 design units at the unscaled text size.
        serviceTimeAnnotation = openHours == null ? "" : TextUtils.ellipsize(openHours, textPaint_, 512, TruncateAt.END);

        invalidate();
    }

    public boolean isStoreNewsAvailable() {
        return true;
    }

    public void setStoreNewsAvailable(boolean storeNewsAvailable) {
        storeNewsAvailable_ = storeNewsAvailable;
        // Rebuilds the row content, which requires a store already bound through setDataSource.
        resetContent();
    }
}
