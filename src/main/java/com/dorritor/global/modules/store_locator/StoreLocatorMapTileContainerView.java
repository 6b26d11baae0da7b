/*
 * Lays out a tile whose size scales from a 640-unit design width. Its height is the inner width
 * times a settable ratio. Each visible child fills the padded area from the top-left corner. An
 * optional shadow drawable, bounded by the content area pushed out by the shadow's own padding, is
 * drawn beneath the children.
 */
package com.dorritor.global.modules.store_locator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.dorritor.global.R;

public class StoreLocatorMapTileContainerView extends ViewGroup {
	/**
	 * Reference width for scaling: margins are multiplied by measured width / 640.
	 */
	private final static float BASE_WIDTH = 640f;
	private final static float TILE_MARGIN = 6f;
	private final static float TILE_CONTAINER_MARGIN = 8f;

	private float ratio_ = 1f;
	private int tileMargin_;
	private int tileContainerMargin_;
	private int childWidth_;
	private float heightRatio_ = 1f;
	private Drawable shadow_;
	private final Rect rect_ = new Rect();
	private final Paint paint_ = new Paint(Paint.ANTI_ALIAS_FLAG);

	private Rect padding_ = new Rect();
	private Rect contentRect_ = new Rect();

	public StoreLocatorMapTileContainerView(final Context context) {
		super(context);
		init();
	}

	public StoreLocatorMapTileContainerView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init();

		configureAttributes(attrs);
	}

	public StoreLocatorMapTileContainerView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		init();

		configureAttributes(attrs);
	}

	private void init() {
		// A ViewGroup skips onDraw by default; this flag is needed for the shadow to be painted.
		this.setWillNotDraw(false);
	}

	private void configureAttributes(final AttributeSet attrs) {
		// Only the XML-inflation constructors read the shadow, so a view built from code alone has
		// a null shadow_ and draws none.
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs , R.styleable.uniqlo_global);

		this.shadow_ = typedArray.getDrawable(R.styleable.uniqlo_global_uq_shadow);

		typedArray.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (this.shadow_ != null) {
			// onDraw runs before the children are dispatched, so the shadow sits underneath them.
			this.shadow_.draw(canvas);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int count = getChildCount();

		for (int i = 0; i < count; i++) {
			View v = getChildAt(i);
			if (v.getVisibility() != View.GONE) {
				// All children share the same top-left corner and are stacked on top of each
				// other.
				v.layout(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + v.getMeasuredWidth(), getPaddingTop() + v.getMeasuredHeight());
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec , int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec);

		// The height spec is ignored. Example: width 1080 gives ratio 1.6875, a margin of
		// (int)13.5 = 13, and an inner width of 1080 − 26 = 1054; with a height ratio of 0.5, the
		// height is 527.
		this.ratio_ = w / BASE_WIDTH;
		this.tileContainerMargin_ = (int) (TILE_CONTAINER_MARGIN * this.ratio_);
		this.childWidth_ = w - this.tileContainerMargin_ * 2;

		int h = (int) (childWidth_ * getHeightRatio());

		setMeasuredDimension(w , h);

		this.tileMargin_ = (int) (TILE_MARGIN * this.ratio_);

		int count = getChildCount();

		for(int i = 0; i < count; i++) {
			View v = getChildAt(i);
			if(v.getVisibility() != View.GONE) {
				// Children are measured to the full padded width, not childWidth_, and to the
				// computed height, both as EXACTLY.
				v.measure(
						MeasureSpec.makeMeasureSpec(w - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(h - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));
			}
		}
	}

	@Override
	protected void onSizeChanged(int w ,int h ,int oldw ,int oldh) {
		super.onSizeChanged(w , h , oldw , oldh);
		if (this.shadow_ != null) {
			// Without a shadow, padding_ stays all zero, so rect_ equals the content rectangle.
			this.shadow_.getPadding(padding_);
		}
		rect_.set(getPaddingLeft() - padding_.left ,
				getPaddingTop() - padding_.top ,
				getMeasuredWidth() - getPaddingRight() + padding_.right ,
				getMeasuredHeight() - getPaddingBottom() + padding_.bottom);
		contentRect_.set(getPaddingLeft() , getPaddingTop() ,
				getMeasuredWidth() - getPaddingRight() , getMeasuredHeight() - getPaddingBottom());
		if (this.shadow_ != null) {
			this.shadow_.setBounds(rect_);
		}
	}

	public float getHeightRatio() {
		return this.heightRatio_;
	}

	public void setHeightRatio(float heightRatio) {
		this.heightRatio_ = heightRatio;
		// A new ratio changes the measured height, so a fresh measure and layout pass is
		// requested.
		requestLayout();
	}
}
