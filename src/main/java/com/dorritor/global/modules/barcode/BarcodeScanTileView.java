/*
 * Draws the barcode-scan tile: a twin tile whose left rectangle shows a bold title above a wrapped
 * subtitle, over a background decoration read from XML attributes. Sizes are given for a
 * 640px-wide design and multiplied by ratio_ in onMeasure. onSizeChanged builds the subtitle's
 * StaticLayout from those scaled values, and drawLeftRectContents paints the title and then the
 * subtitle. Text is drawn only when both title and subtitle are set.
 */
package com.dorritor.global.modules.barcode;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.dorritor.global.R;
import com.dorritor.global.tile.TilesBaseTwinView;

public class BarcodeScanTileView extends TilesBaseTwinView {
    private String title_;
    private float  titleSize_;    
    /**
     * 36 and 20 are the defaults used when the XML omits the size attributes.
     */
    private float  titleSizeIn640px_ = 36;
    
    private String subTitle_;
    private float  subTitleSize_;
    private float  subTitleSizeIn640px_ = 20;

    private float  textsX_;
    private float  titleY_;
    private StaticLayout subTitleLayout_;
    private TextPaint textPaint_ = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    /**
     * This constructor reads no attributes, so title and subtitle stay null and no text is drawn.
     */
    public BarcodeScanTileView(Context context) {
        super(context);
    }

    public BarcodeScanTileView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        configureAttributes(attrs);
    }
    
    public BarcodeScanTileView(Context context, AttributeSet attrs) {
        super(context, attrs);
        configureAttributes(attrs);
    }
    
    @Override
    protected void init(Context context) {
        super.init(context);

        setNewMark(false, false);
        setColors(0xFF222222, 0xFFFFFFFF, 0xFF222222); 
    }
    
    private void configureAttributes(AttributeSet attrs) {
        // The TypedArray is recycled once all values are read, so it must not be used after that.
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.uniqlo_global);
        Drawable bgDeco  = a.getDrawable(R.styleable.uniqlo_global_uq_drawable); // 背景の デコレーション画像 
        title_           = a.getString(R.styleable.uniqlo_global_uq_title);
        titleSizeIn640px_= a.getFloat(R.styleable.uniqlo_global_uq_title_size, titleSizeIn640px_); 

        subTitle_        = a.getString(R.styleable.uniqlo_global_uq_subtitle);
        subTitleSizeIn640px_ = a.getFloat(R.styleable.uniqlo_global_uq_subtitle_size, subTitleSizeIn640px_); 
        a.recycle();
        
        // The first slot is left null, and the decoration image goes in the second.
        setBgDrawables(null, bgDeco);
    }            

    @Override
    public void render() {
        super.render();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        
        // Scaling example: with ratio_ 0.5, the title is 18 and the subtitle is 10.
        titleSize_ = titleSizeIn640px_  * ratio_;
        subTitleSize_ = subTitleSizeIn640px_  * ratio_;

        textsX_  = rectLeft_.left + 22.0f * ratio_;
        // The baseline sits at top + 149.5·ratio − 5·ratio, so with ratio_ 1.5 it is top + 216.75.
        titleY_  = rectLeft_.top + 299.0f * ratio_ / 2 - (5.0f * ratio_); 
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (subTitle_ != null) {
            // The wrap width is 280 design units scaled and truncated to an int, so with ratio_
            // 1.5 it is 420px.
            int f = (int) ((296.0f - 16.0f) * ratio_);
            textPaint_.setColor(0xFFFFFFFF);
            // This relies on onMeasure having already set subTitleSize_ for the current ratio.
            textPaint_.setTextSize(subTitleSize_);
            textPaint_.setTypeface(tfUniqloRegular_);
            subTitleLayout_ = new StaticLayout(
                subTitle_, textPaint_, f, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f,
                true);
        } else {
            subTitleLayout_ = null;
        }
    }

    
    @Override
    protected void drawLeftRectContents(Canvas canvas, int bgColor, Drawable bgDeco) {
        super.drawLeftRectContents(canvas, bgColor, bgDeco);
        // Both texts are required, so a tile with only a title draws no text at all.
        if (title_ == null) return;
        if (subTitle_ == null) return;

        // タイトル描画 Title drawing
        paint_.setColor(0xFFFFFFFF);
        paint_.setTextSize(titleSize_);
        paint_.setTypeface(tfUniqloBold_);
        canvas.drawText(title_, textsX_, titleY_, paint_);

        // サブタイトル描画
        canvas.save(Canvas.MATRIX_SAVE_FLAG);
        // The subtitle layout starts at the title's baseline, so its first line begins just below
        // the title text. save and restore keep this translation from affecting later drawing.
        canvas.translate(textsX_, titleY_);
        subTitleLayout_.draw(canvas);
        canvas.restore();
    }
}
