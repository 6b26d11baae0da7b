/*
 * Draws a red scan guide of three horizontal bars and four short corner ticks, sized from the
 * view's width and padding. onMeasure sets the tick length from the width. onSizeChanged, which
 * Android calls after measuring, turns that length and the XML-set widths and percentages into
 * seven rectangles. onDraw only paints those stored rectangles, so any change to the geometry
 * shows up only after a size change.
 */
package com.dorritor.global.modules.barcode.scan;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.dorritor.global.R;

public class BarcodeScanMarker extends View {
	private Paint paint_ = new Paint();
	/**
	 * Index 1 is the centre bar; 0 and 2 are the top and bottom bars, placed the same distance
	 * above and below it.
	 */
	private Rect[] horizontalLine_ = { new Rect(), new Rect(), new Rect() };
	private Rect verticalLineTopLeft_ = new Rect();
	private Rect verticalLineTopRight_ = new Rect();
	private Rect verticalLineBottomLeft_ = new Rect();
	private Rect verticalLineBottomRight_ = new Rect();
	/**
	 * Thickness in pixels and share of the padded width in percent for the top and bottom bars and
	 * their ticks; the Center pair does the same for the middle bar. The defaults stay when the
	 * one-argument constructor is used or an attribute is absent.
	 */
	protected int lineWidth_ = 1;
	protected int percent_ = 100;
	protected int lineCenterWidth_ = 1;
	protected int percentCenter_ = 100;
	/**
	 * Length of the corner ticks, rewritten as one twentieth of the width on every measure pass.
	 */
	private int lineHeight_ = 1;
	
	public BarcodeScanMarker(final Context context) {
		super(context);
		init(context);
	}

	public BarcodeScanMarker(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init(context);
		configureAttributes(context, attrs);
	}

	public BarcodeScanMarker(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		init(context);
		configureAttributes(context, attrs);
	}

	private void init(final Context context) {
		paint_.setColor(0xffff0000);
		paint_.setStyle(Paint.Style.FILL);
	}
	
	private void configureAttributes(final Context context, final AttributeSet attrs) {
		final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BarcodeScanMarker);
		lineWidth_ = typedArray.getDimensionPixelSize(R.styleable.BarcodeScanMarker_markerWidth, 1);
		percent_ = typedArray.getInteger(R.styleable.BarcodeScanMarker_markerPercent, 100);
		lineCenterWidth_ = typedArray.getDimensionPixelSize(R.styleable.BarcodeScanMarker_markerCenterWidth, 1);
		percentCenter_ = typedArray.getInteger(R.styleable.BarcodeScanMarker_markerCenterPercent, 100);
		typedArray.recycle();
	}
	
	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawRect(horizontalLine_[0], paint_);
		canvas.drawRect(horizontalLine_[1], paint_);
		canvas.drawRect(horizontalLine_[2], paint_);
		canvas.drawRect(verticalLineTopLeft_, paint_);
		canvas.drawRect(verticalLineTopRight_, paint_);
		canvas.drawRect(verticalLineBottomLeft_, paint_);
		canvas.drawRect(verticalLineBottomRight_, paint_);
	}
	
	@Override
	protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Each side loses half of the unused percentage of the padded width; e.g. width 400, no
		// padding and percent_ 80 give 400 * 20 / 100 / 2 = 40 px per side. Multiplying before
		// dividing keeps integer truncation to the end.
		final int extraMergin = (w - getPaddingLeft() - getPaddingRight()) * (100 - percent_) / 100 / 2;  
		final int extraMerginCenter = (w - getPaddingLeft() - getPaddingRight()) * (100 - percentCenter_) / 100 / 2;  

		horizontalLine_[1].left = getPaddingLeft() + extraMerginCenter;
		horizontalLine_[1].right = w - getPaddingRight() - extraMerginCenter;
		// Centres the middle bar vertically in the padded area, shifted up by half its thickness.
		horizontalLine_[1].top = (h - getPaddingTop() - getPaddingBottom()) / 2 + getPaddingTop() - lineCenterWidth_ / 2;
		horizontalLine_[1].bottom = horizontalLine_[1].top + lineCenterWidth_;
		
		// The outer bars sit half the middle bar's length above and below it, so the frame is as
		// tall as the middle bar is long; with width 400 and percentCenter_ 100 that is 200 px
		// each way.
		final int topBottomMergin = horizontalLine_[1].width() / 2; 
		
		horizontalLine_[0].left = getPaddingLeft() + extraMergin;
		horizontalLine_[0].right = w - getPaddingRight() - extraMergin;
		horizontalLine_[0].top = horizontalLine_[1].top - topBottomMergin; 
		horizontalLine_[0].bottom = horizontalLine_[0].top + lineWidth_;
		
		horizontalLine_[2].left = getPaddingLeft() + extraMergin;
		horizontalLine_[2].right = w - getPaddingRight() - extraMergin;
		horizontalLine_[2].top = horizontalLine_[1].top + topBottomMergin;
		horizontalLine_[2].bottom = horizontalLine_[2].top + lineWidth_;

		// Top ticks hang down from the top bar's top edge, and bottom ticks rise to end at the
		// bottom bar's top edge. Each is lineHeight_ long and lineWidth_ thick, flush with the bar
		// ends.
		verticalLineTopLeft_.left = horizontalLine_[0].left;
		verticalLineTopLeft_.right = verticalLineTopLeft_.left + lineWidth_;
		verticalLineTopLeft_.top = horizontalLine_[0].top;
		verticalLineTopLeft_.bottom = verticalLineTopLeft_.top + lineHeight_;

		verticalLineTopRight_.left = horizontalLine_[0].right - lineWidth_;
		verticalLineTopRight_.right = verticalLineTopRight_.left + lineWidth_;
		verticalLineTopRight_.top = verticalLineTopLeft_.top;
		verticalLineTopRight_.bottom = verticalLineTopLeft_.bottom;
		
		verticalLineBottomLeft_.left = horizontalLine_[2].left;
		verticalLineBottomLeft_.right = verticalLineBottomLeft_.left + lineWidth_;
		verticalLineBottomLeft_.top = horizontalLine_[2].top - lineHeight_;
		verticalLineBottomLeft_.bottom = verticalLineBottomLeft_.top + lineHeight_;

		verticalLineBottomRight_.left = horizontalLine_[2].right - lineWidth_;
		verticalLineBottomRight_.right = verticalLineBottomRight_.left + lineWidth_;
		verticalLineBottomRight_.top = verticalLineBottomLeft_.top;
		verticalLineBottomRight_.bottom = verticalLineBottomLeft_.bottom;
	}
	
	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		// Both spec sizes are taken as they are, whatever the mode, so the view fills whatever it
		// is offered.
		final int w  = MeasureSpec.getSize(widthMeasureSpec);
		final int h = MeasureSpec.getSize(heightMeasureSpec);
		
		// e.g. width 400 gives 20 px ticks; this value must be set before onSizeChanged reads it.
		lineHeight_ = w / 20;
		
		setMeasuredDimension(w, h);
	}
}
