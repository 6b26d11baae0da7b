/*
 * Text button that paints two optional drawables from XML attributes behind its text: a border
 * filling the view and an image inset by 4 px. Their drawable state is kept in step by hand.
 * setEnabled switches between an enabled set and an empty set, and touch events swap in a pressed
 * set on DOWN and back to normal on UP or CANCEL. Every change goes through changeStateSet, which
 * also invalidates the view so the new look is drawn.
 */
package com.dorritor.global.modules.barcode.scan;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.dorritor.global.R;

public class BarcodeSubmitButton extends TextView {
	/**
	 * State sets passed to setState; the disabled set is empty, so state-list drawables fall back
	 * to their default item.
	 */
	private static final int[] STATE_NORMAL = { android.R.attr.state_enabled };
	private static final int[] STATE_DISABLED = {};
	private static final int[] STATE_PRESSED = { android.R.attr.state_enabled, android.R.attr.state_pressed };
	private Drawable backgroundBorder_;
	private Drawable backgroundImage_;

	public BarcodeSubmitButton(final Context context) {
		super(context);
	}

	public BarcodeSubmitButton(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		configureAttributes(context, attrs);
	}

	public BarcodeSubmitButton(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		configureAttributes(context, attrs);
	}

	private void configureAttributes(final Context context, final AttributeSet attrs) {
		final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BarcodeSubmitButton);
		backgroundBorder_ = typedArray.getDrawable(R.styleable.BarcodeSubmitButton_backgroundBorder);
		backgroundImage_ = typedArray.getDrawable(R.styleable.BarcodeSubmitButton_backgroundImage);
		typedArray.recycle();
		
		// Drawables loaded from attributes carry no state yet. Starting them from the enabled flag
		// shows the right look before any touch.
		final int[] stateSet = isEnabled() ? STATE_NORMAL : STATE_DISABLED;
		if(backgroundBorder_ != null) backgroundBorder_.setState(stateSet);
		if(backgroundImage_ != null) backgroundImage_.setState(stateSet);
	}
	
	@Override
	protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if(backgroundBorder_ != null) backgroundBorder_.setBounds(0, 0, w, h);
		// Insetting the image 4 px on every side leaves the border visible around it.
		if(backgroundImage_ != null) backgroundImage_.setBounds(4, 4, w - 4, h - 4);
	}
	
	@Override
	protected void onDraw(final Canvas canvas) {
		// Drawn before super.onDraw so the text lands on top of both drawables.
		if(backgroundBorder_ != null) backgroundBorder_.draw(canvas);
		if(backgroundImage_ != null) backgroundImage_.draw(canvas);
		super.onDraw(canvas);
	}
	
	/**
	 * Applies one state set to both drawables and redraws the view; drawables that are null are
	 * skipped.
	 */
	private void changeStateSet(final int[] stateSet) {
		if(backgroundBorder_ != null) {
			backgroundBorder_.setState(stateSet);
			backgroundBorder_.invalidateSelf();
		}
		if(backgroundImage_ != null) {
			backgroundImage_.setState(stateSet);
			backgroundImage_.invalidateSelf();
		}
		
		invalidate();
	}
	
	@Override
	public void setEnabled(final boolean enabled) {
		super.setEnabled(enabled);
		// Calling super first keeps isEnabled() in step with the look that onTouchEvent checks
		// later.
		changeStateSet(enabled ? STATE_NORMAL : STATE_DISABLED);
	}
	
	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		if(isEnabled()) {
			// Only DOWN, UP and CANCEL change the look, and nothing changes while disabled. super always
			// runs, so click handling still happens.
			if(event.getAction() == MotionEvent.ACTION_DOWN) {
				changeStateSet(STATE_PRESSED);
			} else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				changeStateSet(STATE_NORMAL);
			}
		}
		// The result comes from TextView, so the state handling never changes whether the gesture
		// is consumed.
		return super.onTouchEvent(event);
	}
}
