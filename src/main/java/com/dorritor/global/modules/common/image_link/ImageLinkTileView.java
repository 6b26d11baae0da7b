package com.dorritor.global.modules.common.image_link;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.dorritor.global.R;
import com.dorritor.global.common.ActivityIndicatorOverlay;
import com.dorritor.global.common.TextPaintUtil;

/**
 * Draws an image tile in layers: a shadow drawable behind the image, a red placeholder with a logo
 * drawn by TextPaintUtil when there is no drawable, and a play button on top when the overlay is
 * MOVIE_PLAY. onSizeChanged computes every rectangle and drawable bound, so onDraw only paints.
 * Touch events toggle the pressed play button image. The drawables come from styled attributes, so
 * they exist only when the view is built with an AttributeSet.
 */
public class ImageLinkTileView extends ImageView {

    /**
     * Button size in pixels at a reference width of 612. onSizeChanged scales it by w/612.
     */
    private static final float PLAY_BUTTON_WIDTH = 62;
    private static final float PLAY_BUTTON_HEIGHT = 62;
    
    /** Shadow */
    private Drawable shadow_;
    
    /** PlayButton */
    private Drawable playButton_;
    private Drawable playButtonPressed_;
    
    /** Indicator*/
    private ActivityIndicatorOverlay activityIndicatorOverlay_;

    private ImageLinkTile.Overlay iconOverlay_;
    
    private boolean isLoading_;
    
    /** Paint toolkit*/
    private final Rect rect_ = new Rect();
    private final Paint paint_ = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * Set on touch down and cleared on up or cancel. It chooses which play button drawable is
	 * drawn.
	 */
	private boolean isPressed_ = false;

	/** 余白・コンテントRect */
	private Rect padding_ = new Rect();
	private Rect contentRect_ = new Rect();
	
	/** 再生ボタンの領域 */
	private Rect playButtonRect_ = new Rect();
	
	/** 梅草のシード値 */
	private boolean umekusaSeed_ = false;

	public ImageLinkTileView(Context context) {
		super(context);
		this.init();
	}
	
	public ImageLinkTileView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init();
        this.configureAttributes(attrs);
	}
	
	public ImageLinkTileView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.init();
        this.configureAttributes(attrs);
	}
	
	private void init(){
	}
	
    private void configureAttributes(AttributeSet attrs) {
        // Reads four drawables from the view's styled attributes, then recycles the array as
        // TypedArray requires.
        TypedArray typedArray = this.getContext().obtainStyledAttributes(attrs, R.styleable.uniqlo_global);
        this.shadow_ = typedArray.getDrawable(R.styleable.uniqlo_global_uq_shadow);
        this.playButton_ = typedArray.getDrawable(R.styleable.uniqlo_global_uq_drawable);
        this.playButtonPressed_ = typedArray.getDrawable(R.styleable.uniqlo_global_uq_drawable2);
        this.activityIndicatorOverlay_ = new ActivityIndicatorOverlay(this, typedArray.getDrawable(R.styleable.uniqlo_global_uq_drawable3));
        typedArray.recycle();
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
    	// The shadow is drawn first so the image paints over it.
    	this.shadow_.draw(canvas);
        super.onDraw(canvas);
    	// Without a drawable the content area, which is the view minus its padding, is filled red
    	// as a placeholder.
    	if(getDrawable() == null){
        	paint_.setColor(Color.RED);
        	canvas.drawRect(contentRect_, paint_);
        	// The layout editor skips the logo and shows only the red block.
        	if (!isInEditMode()) {
				paint_.setColor(Color.WHITE);
				TextPaintUtil.getInstance().drawLogoRandomly(canvas, paint_, rect_, umekusaSeed_);
			}
        }
        if (iconOverlay_ == ImageLinkTile.Overlay.MOVIE_PLAY) {
        	if (isPressed_) {
        		playButtonPressed_.draw(canvas);
        	} else {
        		playButton_.draw(canvas);
        	}
        }
    }

    @Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Centers the loading indicator in the view.
		activityIndicatorOverlay_.setPosition(w / 2, h / 2);

		// rect_ pushes the view padding outward by the shadow's own padding. For example,
		// paddingLeft 10 with a shadow left padding of 4 gives rect_.left = 6.
		this.shadow_.getPadding(padding_);
		rect_.set(
		    this.getPaddingLeft() - this.padding_.left,
		    this.getPaddingTop() - this.padding_.top,
		    this.getMeasuredWidth() - this.getPaddingRight() + this.padding_.right,
		    this.getMeasuredHeight() - this.getPaddingBottom() + this.padding_.bottom);
		
		contentRect_.set(
			this.getPaddingLeft(),
			this.getPaddingTop(),
			this.getMeasuredWidth() - this.getPaddingRight(),
			this.getMeasuredHeight() - this.getPaddingBottom());
		
		this.shadow_.setBounds(rect_);
		
		// The scale is the width over the 612 reference. For w = 306 it is 0.5, so the button is
		// 31 px wide. left = (int)(306 - 31) / 2 = 137 and right = (int)(337) / 2 = 168, with
		// integer division after the cast.
		Float playButtonMarginRate = w / 612f;
		
		playButtonRect_.left = (int) (w - PLAY_BUTTON_WIDTH * playButtonMarginRate) / 2;
		playButtonRect_.right = (int) (w + PLAY_BUTTON_WIDTH * playButtonMarginRate) / 2;
		playButtonRect_.top = (int) (h - PLAY_BUTTON_HEIGHT * playButtonMarginRate) / 2;
		playButtonRect_.bottom = (int) (h + PLAY_BUTTON_HEIGHT * playButtonMarginRate) / 2;
		
		playButton_.setBounds(playButtonRect_);
		playButtonPressed_.setBounds(playButtonRect_);
	}
    
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Calls the superclass afterwards, so the click listener set by ImageLinkTile still fires.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			isPressed_ = true;
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isPressed_ = false;
			invalidate();
		default:
			break;
		}
		return super.onTouchEvent(event);
	}
    
	/**
	 * @return Overlay type
	 */
	public ImageLinkTile.Overlay getIconOverlay() {
		return iconOverlay_;
	}
	
	/**
	 * @param overlay Overlay type
	 */
	public void setIconOverlay(ImageLinkTile.Overlay overlay) {
		this.iconOverlay_ = overlay;
	}

	/**
	 * @return whether the contents are being loaded
	 */
	public boolean isLoading() {
		return isLoading_;
	}
	
	/**
	 * @param isLoading Whether the contents are being loaded
	 * This indicate to show activity indicator
	 */
	public void setLoading(boolean isLoading) {
		this.isLoading_ = isLoading;
	}

	public boolean isUmekusaSeed() {
		return umekusaSeed_;
	}

	public void setUmekusaSeed(boolean umekusaSeed) {
		this.umekusaSeed_ = umekusaSeed;
		// Invalidates so the placeholder logo is redrawn with the new seed.
		invalidate();
	}
	
	

}
