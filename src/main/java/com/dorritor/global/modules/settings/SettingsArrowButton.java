/*
 * A settings row that draws a label and a right-pointing arrow on the background owned by
 * SettingsButtonHelper. Geometry is laid out in 640×102 base units, scaled by ratio_ = measured
 * width / 640. onMeasure sets ratio_ and hands it to the helper, which the framework's later
 * onSizeChanged needs to place the background and build the arrow path. Touch events toggle
 * isPressed_, which tints text, arrow and background with a light-gray multiply filter while
 * pressed.
 */
package com.dorritor.global.modules.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dorritor.global.R;

public class SettingsArrowButton extends View{
	
	/**
	 * Multiplying by light gray darkens every color, giving the pressed look.
	 */
	private static final PorterDuffColorFilter COLOR_FILTER =
			new PorterDuffColorFilter(Color.LTGRAY, PorterDuff.Mode.MULTIPLY);
	
	private static final float BASE_WIDTH = 640.0f;
	private static final float BASE_HEIGHT = 102.0f;
	
	private SettingsButtonHelper helper_;
	
	private boolean isPressed_ = false;
	
	private float ratio_ = 0.0f;
	
	private TextPaint paint_ = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	
	private String text_ = "";
	
	private Path rightArrow_ = new Path();

	public SettingsArrowButton(Context context) {
		super(context);
		init();
	}

	public SettingsArrowButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
		configureAttributes(attrs);
	}

	public SettingsArrowButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
		configureAttributes(attrs);
	}
	
	private void init(){
		helper_ = new SettingsButtonHelper(getContext());
	}
	
	private void configureAttributes(AttributeSet attrs){
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.uniqlo_global);
		String text = a.getString(R.styleable.uniqlo_global_uq_text);
		a.recycle();
		
		if (text != null)
			setText(text);
	}
	
	public String getText(){
		return text_;
	}
	
	public void setText(String text){
		// Null is rejected so onDraw never gets null text; a missing XML attribute just keeps the
		// "" default.
		if (text == null) throw new NullPointerException();
		text_ = text;
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec);
		// Height follows width only; heightMeasureSpec is ignored. Example: width 1080 gives ratio
		// 1.6875 and height (int)172.125 = 172.
		ratio_ = w/BASE_WIDTH;
		int h = (int)(BASE_HEIGHT * ratio_);
		setMeasuredDimension(w, h);
		helper_.setRatio(ratio_);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		// A chevron of six points with its tip at (607, 52) base units; the default FILL style
		// closes and fills it.
		rightArrow_.reset();
		rightArrow_.moveTo(594.0f * ratio_, 39.0f * ratio_);
		rightArrow_.lineTo(590.0f * ratio_, 43.0f * ratio_);
		rightArrow_.lineTo(599.0f * ratio_, 52.0f * ratio_);
		rightArrow_.lineTo(590.0f * ratio_, 61.0f * ratio_);
		rightArrow_.lineTo(594.0f * ratio_, 65.0f * ratio_);
		rightArrow_.lineTo(607.0f * ratio_, 52.0f * ratio_);
		
		helper_.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Both filters are set on every draw because paint and drawable keep their last filter
		// between draws.
		paint_.setColorFilter(isPressed_ ? COLOR_FILTER : null);
		helper_.setColorFilter(isPressed_ ? COLOR_FILTER : null);
		helper_.drawBackground(canvas);
		paint_.setColor(0xFF222222);
		paint_.setTextSize(26.8943f * ratio_);
		canvas.drawText(text_, 37.5f * ratio_, 63.0f * ratio_, paint_);
		paint_.setColor(0xFF666666);
		canvas.drawPath(rightArrow_, paint_);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// DOWN sets the pressed state, UP and CANCEL clear it, and MOVE leaves it. The result
		// comes from View.onTouchEvent, so click handling still applies.
		switch (event.getAction()){
		case MotionEvent.ACTION_DOWN:{
			isPressed_ = true;
			invalidate();
			break;
		}
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:{
			isPressed_ = false;
			invalidate();
			break;
		}
		}
		return super.onTouchEvent(event);
	}
	
	
}
