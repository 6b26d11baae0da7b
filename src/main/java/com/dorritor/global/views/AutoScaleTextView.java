/*
 * Draws a block of text that is laid out once at a fixed base width in base pixels and then scaled
 * as a whole to the width it is measured at. Attributes give the base width, text size, padding
 * and text. setText builds a StaticLayout in base units, onMeasure derives the ratio and the
 * scaled height, and onDraw scales the canvas by that ratio before drawing the layout. The text
 * size must be set on the paint before setText runs, because the layout takes its line breaks from
 * the paint at build time.
 */
package com.dorritor.global.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.dorritor.global.R;

public class AutoScaleTextView extends View {

	private int baseWidth_ = 640;
	private int baseTextSize_ = 0;
	private int basePadding_ = 0;
	/**
	 * A value of -1 on any side means "not set", so the getters fall back to basePadding_ for that
	 * side.
	 */
	private int basePaddingLeft_ = -1;
	private int basePaddingRight_ = -1;
	private int basePaddingTop_ = -1;
	private int basePaddingBottom_ = -1;

	/**
	 * Set in onMeasure and read in onDraw, so drawing depends on a measure pass having run first.
	 */
	private float ratio_ = 0.0f;

	private TextPaint paint_ = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	private String text_ = "";
	private StaticLayout layout_ = null;

	public AutoScaleTextView(Context context) {
		super(context);
	}


	public AutoScaleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		configureAttributes(attrs);
	}


	public AutoScaleTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		configureAttributes(attrs);
	}


	/**
	 * Every value read here is in base pixels, not screen pixels; scaling happens only at measure
	 * and draw time.
	 */
	private void configureAttributes(AttributeSet attrs) {

		TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.uniqlo_global);

		baseWidth_ = typedArray.getDimensionPixelSize(R.styleable.uniqlo_global_uq_base_width, baseWidth_);
		baseTextSize_ = typedArray.getDimensionPixelSize(R.styleable.uniqlo_global_uq_base_text_size, baseTextSize_);
		basePadding_ = typedArray.getDimensionPixelSize(R.styleable.uniqlo_global_uq_base_padding, basePadding_);
		basePaddingLeft_ = typedArray.getDimensionPixelSize(R.styleable.uniqlo_global_uq_base_padding_left, basePaddingLeft_);
		basePaddingRight_ = typedArray.getDimensionPixelSize(R.styleable.uniqlo_global_uq_base_padding_right, basePaddingRight_);
		basePaddingTop_ = typedArray.getDimensionPixelSize(R.styleable.uniqlo_global_uq_base_padding_top, basePaddingTop_);
		basePaddingBottom_ = typedArray.getDimensionPixelSize(R.styleable.uniqlo_global_uq_base_padding_bottom, basePaddingBottom_);

		String text = typedArray.getString(R.styleable.uniqlo_global_uq_text);

		typedArray.recycle();

		/* textSize */
		paint_.setTextSize(baseTextSize_);

		/* text */
		if (text != null) {
			setText(text);
		}
	}


	public String getText() {
		return text_;
	}


	/**
	 * Rejects null at once, so getText never returns null.
	 */
	public void setText(String text) {
		if (text == null) {
			throw new NullPointerException();
		}

		text_ = text;

		// The wrap width is the base width minus the left and right base padding. The layout keeps
		// this width until setText is called again, so changing padding later does not re-wrap the
		// text.
		final int w = baseWidth_ - getBasePaddingLeft() - getBasePaddingRight();
		layout_ = new StaticLayout(text, paint_, w, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);

		requestLayout();
		invalidate();
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		final int w = MeasureSpec.getSize(widthMeasureSpec);
		// All base values are converted by this one ratio, for example 320 / 640 = 0.5.
		ratio_ = w / (float) baseWidth_;

		int h = 0;
		if (layout_ != null) {
			h += (int) (layout_.getHeight() * ratio_);
		}
		// With ratio 0.5, a layout 100 px high and top and bottom padding of 20 each, h = 50 + (40
		// × 0.5) = 70.
		h += (getBasePaddingTop() + getBasePaddingBottom()) * ratio_;

		setMeasuredDimension(w, (int) h);
	}


	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (layout_ != null) {
			canvas.save(Canvas.MATRIX_SAVE_FLAG);
			// The canvas is scaled before the translate, so the padding offset is given in base
			// pixels and is scaled together with the text.
			canvas.scale(ratio_, ratio_);
			canvas.translate(getBasePaddingLeft(), getBasePaddingTop());
			layout_.draw(canvas);
			canvas.restore();
		}
	}


	/**
	 * An explicit side value of 0 or more wins over the shared padding; the other three getters
	 * follow the same rule.
	 */
	public int getBasePaddingLeft() {
		return basePaddingLeft_ >= 0 ? basePaddingLeft_ : basePadding_;
	}


	public void setBasePaddingLeft(int basePaddingLeft) {
		this.basePaddingLeft_ = basePaddingLeft;

		requestLayout();
		invalidate();
	}


	public int getBasePaddingRight() {
		return basePaddingRight_ >= 0 ? basePaddingRight_ : basePadding_;
	}


	public void setBasePaddingRight(int basePaddingRight) {
		this.basePaddingRight_ = basePaddingRight;

		requestLayout();
		invalidate();
	}


	public int getBasePaddingTop() {
		return basePaddingTop_ >= 0 ? basePaddingTop_ : basePadding_;
	}


	public void setBasePaddingTop(int basePaddingTop) {
		this.basePaddingTop_ = basePaddingTop;

		requestLayout();
		invalidate();
	}


	public int getBasePaddingBottom() {
		return basePaddingBottom_ >= 0 ? basePaddingBottom_ : basePadding_;
	}


	public void setBasePaddingBottom(int basePaddingBottom) {
		this.basePaddingBottom_ = basePaddingBottom;

		requestLayout();
		invalidate();
	}

}
