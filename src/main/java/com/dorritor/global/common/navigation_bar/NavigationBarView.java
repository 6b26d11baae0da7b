/*
 * Draws a scaled navigation bar, with a title view and two icons as children. It paints a
 * background drawable, a shadow strip and optionally a small white triangle on the bar's bottom
 * edge. All sizes come from a 640 x 88 design and a ratio_ that onMeasure derives from the width
 * in portrait or the height otherwise. onMeasure also sets the child layout params and the shadow
 * rectangles before handing off to RelativeLayout. onDraw reads those rectangles, and setTongari
 * switches between the lower shadow and the upper shadow with the triangle.
 */
package com.dorritor.global.common.navigation_bar;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorritor.global.R;
import com.dorritor.global.common.FontManager;

public class NavigationBarView extends RelativeLayout {

    /**
     * Design size of the bar; ratio_ maps these units to pixels.
     */
    public final static float BASE_WIDTH = 640.0f;
    public final static float BAR_HEIGHT = 88.0f;

    private static final float MIN_TITLE_SIZE = 29.0f;
    private static final float MAX_TITLE_SIZE = 36.0f;
    private static final float ICON_SIZE = 76.0f;
    private static final float ICON_MARGIN = 6.0f;
    private static final float SHADOW_HEIGHT = 4.0f;

    /**
     * Triangle geometry in design units: base from x 36 to 60 on the bar's bottom edge, apex 12
     * units higher.
     */
    private static final float TONGARI_WIDTH = 24.0f;
    private static final float TONGARI_HEIGHT = 12.0f;
    private static final float TONGARI_LEFT = 36.0f;

    /**
     * The drawables are read only from XML attributes, so a bar built with the single-argument
     * constructor has none. onDraw needs bgDrawable_ and the shadow for the current mode.
     */
    private Drawable bgDrawable_;
    private Drawable shadowDrawableUnder_;
    private Drawable shadowDrawableUpper_;
    private Rect rect_ = new Rect();
    private Rect rectShadowUnder_ = new Rect();
    private Rect rectShadowUpper_ = new Rect();
    private TitleTextView titleView_;

    private Typeface tfUniqloBold_;
    private Typeface tfUniqloLight_;
    private Typeface tfUniqloRegular_;

    private ImageView iconMenuImageView_;
    private ImageView iconCloseImageView_;

    private boolean isTongariVisible_ = false;

    public NavigationBarView(Context context) {
        super(context);
        // ViewGroups skip onDraw by default; clearing the flag lets the bar paint its drawables.
        setWillNotDraw(false);
        init(context);
    }

    public NavigationBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        init(context);
        initFromAttributes(attrs);
    }

    public NavigationBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
        init(context);
        initFromAttributes(attrs);
    }

    /**
     * Empty hook run by every constructor before attributes are read; subclasses can override it.
     */
    protected void init(Context context) {}

    private void initFromAttributes(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.uniqlo_global);
        bgDrawable_ = a.getDrawable(R.styleable.uniqlo_global_uq_background);
        // uq_shadow becomes the upper shadow and uq_shadow2 the lower one.
        shadowDrawableUpper_ = a.getDrawable(R.styleable.uniqlo_global_uq_shadow);
        shadowDrawableUnder_ = a.getDrawable(R.styleable.uniqlo_global_uq_shadow2);
        a.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView_ = (TitleTextView) findViewById(R.id.navigation_bar_title);

        // Font lookups are skipped in the layout editor preview, where the title keeps its default
        // typeface.
        if (!isInEditMode()) {
            tfUniqloLight_ = FontManager.getInstance().get(FontManager.Type.UNIQLO_LIGHT);
            tfUniqloRegular_ = FontManager.getInstance().get(FontManager.Type.UNIQLO_NORMAL);
            tfUniqloBold_ = FontManager.getInstance().get(FontManager.Type.UNIQLO_BOLD);
            titleView_.setTypeface(tfUniqloBold_);
        }

        iconMenuImageView_ = (ImageView) findViewById(R.id.navigation_bar_icon_menu);
        iconCloseImageView_ = (ImageView) findViewById(R.id.navigation_bar_icon_close);
    }

    private float ratio_ = 1.0f;
    float lastRatio_ = 0.0f;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);

        // Any orientation other than portrait scales from the height spec, so the drawn bar is
        // about as wide as that height rather than the view's width.
        boolean portrait = (Configuration.ORIENTATION_PORTRAIT == getResources().getConfiguration().orientation);

        if (portrait) {
            ratio_ = w / BASE_WIDTH;
        } else {
            ratio_ = h / BASE_WIDTH;
        }

        lastRatio_ = ratio_;

        // Bar area, e.g. at ratio 1.6875 (1080 px in portrait): 0..1080 wide by 0..148 high.
        rect_.left = 0;
        rect_.right = (int) (BASE_WIDTH * ratio_);
        rect_.top = 0;
        rect_.bottom = (int) (BAR_HEIGHT * ratio_);

        // The lower shadow hangs just below the bar, 148..155 at that ratio; the upper one covers
        // the bar's last 4 units, 141..148, inside the bar.
        rectShadowUnder_.top = (int) (BAR_HEIGHT * ratio_);
        rectShadowUnder_.right = rect_.right;
        rectShadowUnder_.bottom = (int) ((BAR_HEIGHT + SHADOW_HEIGHT) * ratio_);
        rectShadowUnder_.left = rect_.left;

        rectShadowUpper_.top = (int) ((BAR_HEIGHT - SHADOW_HEIGHT) * ratio_);
        rectShadowUpper_.right = rect_.right;
        rectShadowUpper_.bottom = (int) ( BAR_HEIGHT * ratio_);
        rectShadowUpper_.left = rect_.left;

        // The title fills the bar's height and is inset by one bar height on each side.
        android.widget.RelativeLayout.LayoutParams lpt = (android.widget.RelativeLayout.LayoutParams) titleView_.getLayoutParams();
        lpt.width = LayoutParams.MATCH_PARENT;
        lpt.height = (int) (BAR_HEIGHT * ratio_);

        android.widget.RelativeLayout.LayoutParams lpim = (android.widget.RelativeLayout.LayoutParams) iconMenuImageView_.getLayoutParams();
        // Icons are twice as wide as tall; 76 units plus 6-unit margins above and below fill the
        // 88-unit bar.
        lpim.width = (int) (ICON_SIZE * ratio_ * 2);
        lpim.height = (int) (ICON_SIZE * ratio_);

        android.widget.RelativeLayout.LayoutParams lpic = (android.widget.RelativeLayout.LayoutParams) iconCloseImageView_.getLayoutParams();
        lpic.width = (int) (ICON_SIZE * ratio_ * 2);
        lpic.height = (int) (ICON_SIZE * ratio_);

        lpt.setMargins(
                (int) (BAR_HEIGHT * ratio_),
                0,
                (int) (BAR_HEIGHT * ratio_),
                0);

        // Pixel bounds for TitleTextView's one-line and multi-line sizes, e.g. 60.75 and about
        // 48.9 px at ratio 1.6875.
        titleView_.setMaxTextSizePx(MAX_TITLE_SIZE * ratio_);
        titleView_.setMinTextSizePx(MIN_TITLE_SIZE * ratio_);
        titleView_.setLayoutParams(lpt);

        int m = (int) (ICON_MARGIN * ratio_);
        lpim.setMargins(m, m, m, m);
        iconMenuImageView_.setLayoutParams(lpim);

        lpic.setMargins(m, m, m, m);
        // Pins the close icon to the parent's right edge.
        lpic.addRule(ALIGN_PARENT_RIGHT);
        iconCloseImageView_.setLayoutParams(lpic);


        // Bottom padding keeps the children out of the lower-shadow strip.
        setPadding(0, 0, 0, (int) (SHADOW_HEIGHT * ratio_));

        // Runs last so RelativeLayout measures the children with the layout params just set.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        setBackgroundColor(Color.TRANSPARENT);

        bgDrawable_.setBounds(rect_);
        bgDrawable_.draw(canvas);

        // With the triangle shown, the shadow moves up inside the bar and the triangle is painted
        // over it; otherwise the shadow hangs below the bar.
        if (isTongariVisible_) {
            shadowDrawableUpper_.setBounds(rectShadowUpper_);
            shadowDrawableUpper_.draw(canvas);

            drawTongari(canvas);
        } else {
            shadowDrawableUnder_.setBounds(rectShadowUnder_);
            shadowDrawableUnder_.draw(canvas);
        }
        super.onDraw(canvas);
    }

    public TextView getTitleTextView() {
        return titleView_;
    }

    public ImageView getIconMenuImageView() {
        return iconMenuImageView_;
    }

    public ImageView getIconCloseImageView() {
        return iconCloseImageView_;
    }

    /**
     * Kept as fields and reset on each draw, so onDraw allocates nothing; Paint's default fill
     * style fills the triangle.
     */
    Paint tongariPaint_= new Paint();
    Path tongariPath_ = new Path();

    private void drawTongari(Canvas canvas) {
        tongariPath_.reset();
        // At ratio 1 the path runs from (36, 88) up to (48, 76) and back to (60, 88); filling
        // closes it along the bottom edge.
        tongariPath_.moveTo(TONGARI_LEFT * ratio_, BAR_HEIGHT * ratio_);
        tongariPath_.lineTo((TONGARI_LEFT + TONGARI_WIDTH / 2) * ratio_, (BAR_HEIGHT - TONGARI_HEIGHT) * ratio_);
        tongariPath_.lineTo((TONGARI_LEFT + TONGARI_WIDTH) * ratio_, BAR_HEIGHT * ratio_);
        tongariPaint_.setColor(Color.WHITE);
        canvas.drawPath(tongariPath_, tongariPaint_);
    }

    /**
     * invalidate schedules onDraw so the shadow switch and the triangle appear on the next draw.
     */
    public void setTongari(boolean isVisible) {
        isTongariVisible_ = isVisible;
        invalidate();
    }
}
