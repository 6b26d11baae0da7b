/*
 * Draws a two-square tile on a 640-unit design grid. onMeasure turns the real width into ratio_
 * and fixes both squares' rectangles; onDraw fills the background, lets drawLeftRectContents paint
 * the left square, paints the right one and then draws the new marks on top. Each setter only
 * stores its values and calls invalidate, so a change shows on the next draw. Subclasses get the
 * paint, three typefaces and rectLeft_ to place their text in the left square.
 */
package com.dorritor.global.tile;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.dorritor.global.R;
import com.dorritor.global.common.FontManager;

/**
 * A tile of two squares side by side on a 640-unit-wide design: the left one holds the text that
 * subclasses draw over its colour or drawable, the right one a picture. Either can carry the new
 * mark. Sizes scale with ratio_, the view's width over 640.
 */
public class TilesBaseTwinView extends View {

    /**
     * Design units: 10 + 300 + 20 + 300 + 10 = 640 across, so the squares have a 20-unit gap; the
     * new mark is 80 units square.
     */
    private static final float BASE_WIDTH = 640.0f;
    private static final float MARGIN = 10.0f;
    private static final float SQUARE = 300.0f;
    private static final float NEW_MARK_SIZE = 80.0f;

    /**
     * Stays 1 until the first measure; e.g. a view 320 px wide gives 0.5.
     */
    protected float ratio_ = 1.0f;
    protected Rect rectLeft_ = new Rect();
    protected Paint paint_;
    protected Typeface tfUniqloBold_;
    protected Typeface tfUniqloRegular_;
    protected Typeface tfUniqloYoubi_;

    private final Rect rectRight_ = new Rect();
    private Drawable leftDrawable_;
    private Drawable rightDrawable_;
    private Drawable newMark_;
    private boolean leftNew_;
    private boolean rightNew_;
    /**
     * Square colours used until setColors is called.
     */
    private int leftColor_ = 0xFFCC0000;
    private int rightColor_ = 0xFFEEEEEE;
    private int backgroundColor_ = Color.WHITE;

    public TilesBaseTwinView(Context context) {
        super(context);
        init(context);
    }

    public TilesBaseTwinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TilesBaseTwinView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Called from each constructor, so the paint, typefaces and mark exist before any measure or
     * draw; an override that skips super leaves paint_ null and onDraw fails.
     */
    protected void init(Context context) {
        paint_ = new Paint(Paint.ANTI_ALIAS_FLAG);
        FontManager fm = FontManager.getInstance();
        tfUniqloBold_ = fm.get(FontManager.Type.UNIQLO_BOLD);
        tfUniqloRegular_ = fm.get(FontManager.Type.UNIQLO_NORMAL);
        tfUniqloYoubi_ = fm.get(FontManager.Type.UNIQLO_YOUBI);
        newMark_ = context.getResources().getDrawable(R.drawable.new_mark);
    }

    /** Redraws the tile with its current data. */
    public void render() {
        // Only invalidates; values that subclasses hold show on the next onDraw.
        invalidate();
    }

    public void setBgDrawables(Drawable left, Drawable right) {
        leftDrawable_ = left;
        rightDrawable_ = right;
        invalidate();
    }

    public void setNewMark(boolean left, boolean right) {
        leftNew_ = left;
        rightNew_ = right;
        invalidate();
    }

    /** The left square's colour, the right square's colour and the colour around them. */
    public void setColors(int left, int right, int background) {
        leftColor_ = left;
        rightColor_ = right;
        backgroundColor_ = background;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        ratio_ = w / BASE_WIDTH;
        // With no height limit the view is one square plus both margins tall, e.g. 320 px wide
        // gives ratio 0.5 and height 160; with a given height the squares stretch vertically to
        // fill it.
        int h = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? (int) ((SQUARE + 2 * MARGIN) * ratio_) : MeasureSpec.getSize(heightMeasureSpec);
        int m = (int) (MARGIN * ratio_);
        // At 320 px wide the left square spans x 5 to 155 and the right 165 to 315, both y 5 to
        // 155 when the height is 160.
        rectLeft_.set(m, m, (int) ((MARGIN + SQUARE) * ratio_), h - m);
        rectRight_.set((int) ((BASE_WIDTH - MARGIN - SQUARE) * ratio_), m, w - m, h - m);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Order matters: background, left square with its text, right square with its picture,
        // then the marks so they sit above both.
        canvas.drawColor(backgroundColor_);
        drawLeftRectContents(canvas, leftColor_, leftDrawable_);
        paint_.setColor(rightColor_);
        canvas.drawRect(rectRight_, paint_);
        // The drawable is stretched over the colour, so a transparent picture lets the colour show
        // through.
        if (rightDrawable_ != null) {
            rightDrawable_.setBounds(rectRight_);
            rightDrawable_.draw(canvas);
        }
        drawNewMark(canvas, leftNew_, rectLeft_);
        drawNewMark(canvas, rightNew_, rectRight_);
    }

    /** Fills the left square; subclasses draw their text over it. */
    protected void drawLeftRectContents(Canvas canvas, int bgColor, Drawable bgDrawable) {
        paint_.setColor(bgColor);
        canvas.drawRect(rectLeft_, paint_);
        if (bgDrawable != null) {
            bgDrawable.setBounds(rectLeft_);
            bgDrawable.draw(canvas);
        }
    }

    private void drawNewMark(Canvas canvas, boolean show, Rect rect) {
        // The mark sits in the square's top-right corner; e.g. ratio 0.5 gives a 40 px mark.
        if (show && newMark_ != null) {
            int size = (int) (NEW_MARK_SIZE * ratio_);
            newMark_.setBounds(rect.right - size, rect.top, rect.right, rect.top + size);
            newMark_.draw(canvas);
        }
    }
}
