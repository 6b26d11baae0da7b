/*
 * Draws an optional icon at the left and one or more lines of centred text beside it, all scaled
 * from a 188-unit design width. The text comes from the IconTextView attributes and is split on
 * newlines into arrayText_. onMeasure fixes the ratio from the width. onSizeChanged then uses that
 * ratio to size the icon, set the text size and compute one baseline point per line into
 * textPoint_. onDraw only paints from those cached values, so text and size must be in place
 * before the view gets its size.
 */
package com.dorritor.global.modules.store_locator.store_detail;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.dorritor.global.R;

//------------------------------------------------------------
public class StoreLocatorDetailItemTripleIconTextView extends View {

    // レイアウトのベースの幅
    protected final static float BASE_WIDTH = 188.0f;

    // フォントサイズ
    protected final static float FONT_SIZE = 17.9286f;
    
    // アイコンのサイズ
    protected final static float ICON_SISE = 38.0f;
 
    //------------------------------------------------------------
    // UI variables
    protected TextPaint textPaint_;

    //------------------------------------------------------------
    // variables
    protected float fontSize_;
    /**
     * The measured width divided by BASE_WIDTH; it is set in onMeasure and used in onSizeChanged.
     */
    protected float ratio_;
    protected String[] arrayText_;
    protected Drawable icon_;
    protected Rect iconBounds_;
    /**
     * One baseline point per entry of arrayText_; onSizeChanged rebuilds it at the same length.
     */
    protected PointF[] textPoint_;
    protected Paint.FontMetrics fontMtx_;
    
    //------------------------------------------------------------
    // constructor
    public StoreLocatorDetailItemTripleIconTextView (Context context) {
        super(context);

        fontSize_ = FONT_SIZE;
        ratio_ = 1.0f;
        arrayText_ = new String[0];
        icon_ = null;
        iconBounds_ = new Rect();
        textPoint_ = new PointF[0];
        fontMtx_ = new Paint.FontMetrics();
        
        init ();
    }

    //--------------------------------------------------------
    public StoreLocatorDetailItemTripleIconTextView (Context context, AttributeSet attrs) {
        super(context, attrs);

        fontSize_ = FONT_SIZE;
        ratio_ = 1.0f;
        arrayText_ = null;
        icon_ = null;
        iconBounds_ = new Rect();
        textPoint_ = new PointF[0];
        fontMtx_ = new Paint.FontMetrics();

        init ();
        configureAttributes (attrs);
    }

    //--------------------------------------------------------
    public StoreLocatorDetailItemTripleIconTextView (Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        fontSize_ = FONT_SIZE;
        ratio_ = 1.0f;
        arrayText_ = null;
        icon_ = null;
        iconBounds_ = new Rect();
        textPoint_ = new PointF[0];
        fontMtx_ = new Paint.FontMetrics();

        init ();
        configureAttributes (attrs);
    }
    
    //------------------------------------------------------------
    // private methods
    private void init () {

        textPaint_ = new TextPaint ();
        textPaint_.setAntiAlias(true);
        setClickable (true);
    }

    //------------------------------------------------------------
    private void configureAttributes(AttributeSet attrs) {
        TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.IconTextView);
        
        String text = attributes.getString(R.styleable.IconTextView_text);
        // A missing text attribute gives an empty array, so no text is drawn and no points are
        // computed.
        arrayText_ = (null != text) ? text.split ("\n") : new String[0];
        icon_ = attributes.getDrawable(R.styleable.IconTextView_icon);
        // The pixel size read here is multiplied by ratio_ again in onSizeChanged; the 17 px
        // fallback applies only when the attribute is absent.
        fontSize_ = attributes.getDimensionPixelSize(R.styleable.IconTextView_textSize, 17);

        attributes.recycle();
    }

    //------------------------------------------------------------
    // override View
    @Override
    protected void onDraw (Canvas canvas) {
        super.onDraw (canvas);

        if (null != icon_) {

            icon_.draw (canvas);
        }

        // Relies on textPoint_ having been built for the current arrayText_ in onSizeChanged.
        for (int i = 0; i < arrayText_.length; i++) {
            canvas.drawText (arrayText_[i], textPoint_[i].x, textPoint_[i].y, textPaint_);
        }
    }

    //------------------------------------------------------------
    @Override
    protected void onSizeChanged (int w, int h, int oldw, int oldh) {
        super.onSizeChanged (w, h, oldw, oldh);

        if (null != icon_) {

            // アイコン位置計算
            iconBounds_.left = (int)((getPaddingLeft() + 9) * ratio_);
            // The icon is ICON_SISE design units square and centred vertically; a 376 px width
            // gives ratio 2 and so a 76 px icon.
            iconBounds_.top = (int)((h - (ICON_SISE * ratio_)) / 2.0f);
            iconBounds_.right = (int)(iconBounds_.left + (ICON_SISE * ratio_));
            iconBounds_.bottom = (int)(iconBounds_.top + (ICON_SISE * ratio_));

            icon_.setBounds (iconBounds_);
        }
        
        // テキストの表示に関する変数一式を計算
        textPaint_.setTextSize(fontSize_*ratio_);
        textPaint_.getFontMetrics(fontMtx_);

        // アイコンを除いた文字列を表示するエリアの幅
        float textAreaW = w - (getPaddingLeft() + getPaddingRight()) - iconBounds_.right;
               
        // 文字列1行の高さと全体の高さ
        float stringHeight = (fontMtx_.descent - fontMtx_.ascent);
        // Lines are stacked without extra spacing, each one ascent-to-descent high.
        float textAreaHeight = stringHeight * arrayText_.length;
       
        // 文字列のtopのY座標
        float top = (getHeight() - textAreaHeight) / 2.0f - fontMtx_.ascent;  // fontMtx_.ascentはマイナス値

        // 文字の表示ポイント計算
        textPoint_ = new PointF[arrayText_.length];
        for (int i = 0; i < arrayText_.length; i++) {
            
            textPoint_[i] = new PointF();
            // Each line is centred horizontally in the area right of the icon. Without an icon,
            // iconBounds_ stays all zeros, so that area is the whole width minus padding. Each
            // baseline steps down by one line height from the block's top.
            textPoint_[i].x = (textAreaW - textPaint_.measureText (arrayText_[i])) / 2.0f + iconBounds_.right;
            textPoint_[i].y = i*stringHeight + top; 
        } 
        
        // 短い1行の文字列はビュー全体の中央に配置
        if (1 == arrayText_.length) {
            
            float stringW = textPaint_.measureText(arrayText_[0]);
            // A single line narrower than half the text area is re-centred on the whole view
            // instead. For example, with textAreaW 300 and stringW 100, 100 < 150, so x becomes (w
            // - 100) / 2.
            if (stringW < (textAreaW / 2.0f) ) {

                textPoint_[0].x = (w  - stringW) / 2.0f;
            }
        }
    }
    
    //------------------------------------------------------------
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        
        int w = MeasureSpec.getSize(widthMeasureSpec);
        ratio_ = w / BASE_WIDTH;

        // Both dimensions are taken from the specs as given, so the height has to come from the
        // layout params.
        int h = MeasureSpec.getSize(heightMeasureSpec);
    
        setMeasuredDimension(w, h);
 
    }
   
}
