/*
 * A plain settings row that draws a label on the background owned by SettingsButtonHelper, scaled
 * from 640×102 base units. onMeasure derives ratio_ from the measured width and passes it to the
 * helper before the framework calls onSizeChanged, which sizes the background. It applies no color
 * filters, and no pressed state is stored.
 */
package com.dorritor.global.modules.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dorritor.global.R;

public class SettingsButton extends View{
	
	private static final PorterDuffColorFilter COLOR_FILTER =
			new PorterDuffColorFilter(Color.LTGRAY, PorterDuff.Mode.MULTIPLY);
	
	private static final float BASE_WIDTH = 640.0f;
	private static final float BASE_HEIGHT = 102.0f;
	
	private SettingsButtonHelper helper_;
	
	private float ratio_ = 0.0f;
	
	private TextPaint paint_ = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	
	private String text_ = "";

	public SettingsButton(Context context) {
		super(context);
		init();
	}

	public SettingsButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
		configureAttributes(attrs);
	}

	public SettingsButton(Context context, AttributeSet attrs, int defStyle) {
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
		if (text == null) throw new NullPointerException();
		text_ = text;
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec);
		// Height follows width only. Example: width 1080 gives ratio 1.6875 and height
		// (int)172.125 = 172.
		ratio_ = w/BASE_WIDTH;
		int h = (int)(BASE_HEIGHT * ratio_);
		setMeasuredDimension(w, h);
		helper_.setRatio(ratio_);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The helper's bounds depend on the ratio that onMeasure has already set.
		helper_.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		helper_.drawBackground(canvas);
		paint_.setColor(0xFF222222);
		paint_.setTextSize(26.8943f * ratio_);
		// Example with ratio 1.6875: text size about 45.4, x about 63.3, baseline y about 106.3.
		canvas.drawText(text_, 37.5f * ratio_, 63.0f * ratio_, paint_);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Both branches only request a redraw; the return value comes from View.onTouchEvent.
		switch (event.getAction()){
		case MotionEvent.ACTION_DOWN:{
			invalidate();
			break;
		}
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:{
			invalidate();
			break;
		}
		}
		return super.onTouchEvent(event);
	}
	
	
}
