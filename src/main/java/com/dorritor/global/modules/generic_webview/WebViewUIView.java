/*
 * Draws a four-button toolbar scaled to the view's measured width and reports taps by button
 * index, 0 to 3 from left to right. onMeasure sets a width ratio against a 640-unit base and uses
 * it to lay out the shadow, the background and four equal button rectangles. onDraw tints each
 * button by its state, then draws the shadow, the background and the buttons. onTouchEvent uses
 * the same ratio to map x to a button. The button states are shared between the public setters and
 * touch handling, and INACTIVE and INVISIBLE buttons ignore touches.
 */
package com.dorritor.global.modules.generic_webview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dorritor.global.R;

public class WebViewUIView extends View{
	
	/**
	 * INACTIVE and INVISIBLE count as disabled in isDisableState; touch handling sets PRESS during
	 * a move and resets it back to ACTIVE.
	 */
	public enum BTN_STATE{
		ACTIVE,
		INACTIVE,
		PRESS,
		INVISIBLE,
	}

	/**
	 * Sizes are in base units and are multiplied by ratio_ to get pixels; FULL_HEIGHT 93 is
	 * SHADOW_HEIGHT 5 plus BUTTONS_HEIGHT 88.
	 */
	public static final int FULL_HEIGHT = 93;
	public static final int BUTTONS_WIDTH = 160;
	public static final int BUTTONS_HEIGHT = 88;
	private static final int SHADOW_HEIGHT = 5;
	/**
	 * Four buttons of 160 units fill exactly this base width of 640.
	 */
	private static final int BASE_WIDTH = 640;

	private Drawable bgDrawable_, shadowDrawable_;
	private Drawable btn1Drawable_, btn2Drawable_, btn3Drawable_, btn4Drawable_;
	
	private final Rect bgRect_ = new Rect();
	private final Rect shadowRect_ = new Rect();

	private final Rect btn1Rect_ = new Rect();
	private final Rect btn2Rect_ = new Rect();
	private final Rect btn3Rect_ = new Rect();
	private final Rect btn4Rect_ = new Rect();

	/**
	 * Measured width divided by BASE_WIDTH; the touch hit tests also use it, so until the first
	 * measure they use 1.0.
	 */
	private float ratio_ = 1.0F;

	private BTN_STATE btn1State_ = BTN_STATE.ACTIVE;
	private BTN_STATE btn2State_ = BTN_STATE.ACTIVE;
	private BTN_STATE btn3State_ = BTN_STATE.ACTIVE;
	private BTN_STATE btn4State_ = BTN_STATE.ACTIVE;

	private OnClickButtonEventListener onClickButtonEventListener;

	public interface OnClickButtonEventListener {
		void onClick(int buttonIndex);
	}
	
	public OnClickButtonEventListener getOnClickButtonEventListener() {
		return onClickButtonEventListener;
	}
	
	public void setOnClickButtonEventListener(
			OnClickButtonEventListener onClickButtonEventListener) {
		this.onClickButtonEventListener = onClickButtonEventListener;
	}

	public WebViewUIView(Context context) {
		super(context);
		init(context);
	}

	public WebViewUIView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public WebViewUIView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * The drawables are loaded once here, and onMeasure and rendering rely on them being non-null.
	 */
	private void init(Context context) {
		final Resources res = getResources();
		bgDrawable_ = res.getDrawable(R.drawable.bg_webview);
		shadowDrawable_ = res.getDrawable(R.drawable.shadow_webview);

		btn1Drawable_ = res.getDrawable(R.drawable.btn_webview_back);
		btn2Drawable_ = res.getDrawable(R.drawable.btn_webview_next);
		btn3Drawable_ = res.getDrawable(R.drawable.btn_webview_pop);
		btn4Drawable_ = res.getDrawable(R.drawable.btn_webview_reload);

		setEnabled(true);
		setClickable(true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Only the width spec is read, and the view picks its own height from the ratio; for
		// example, a width of 1080 gives a ratio of 1.6875, a background top of (int)8.4375 = 8,
		// and a measured height of (int)156.9375 = 156.
		final int w = MeasureSpec.getSize(widthMeasureSpec);
		ratio_ = (float) w / (float) BASE_WIDTH;
		
		bgRect_.left = 0;
		bgRect_.top = (int) (SHADOW_HEIGHT * ratio_);
		bgRect_.right = (int) (BASE_WIDTH * ratio_);
		bgRect_.bottom = (int) (bgRect_.top + BUTTONS_HEIGHT * ratio_);
		
		// The shadow spans the button height from 0, so the background drawn over it leaves only
		// its top SHADOW_HEIGHT*ratio_ strip visible; at ratio 1.6875 that strip is rows 0 to 7.
		shadowRect_.left = 0;
		shadowRect_.top = 0;
		shadowRect_.right = (int) (BASE_WIDTH * ratio_);
		shadowRect_.bottom = (int) (shadowRect_.top + BUTTONS_HEIGHT * ratio_);
		
		btn1Rect_.left = 0;
		btn1Rect_.top = (int) (SHADOW_HEIGHT * ratio_);
		btn1Rect_.right = (int) (BUTTONS_WIDTH * ratio_);
		btn1Rect_.bottom = (int) (btn1Rect_.top + BUTTONS_HEIGHT * ratio_);
		
		// Each button copies the previous rectangle and moves one button width to the right; the
		// compound int += float truncates after each shift.
		btn2Rect_.set(btn1Rect_);
		btn2Rect_.left += BUTTONS_WIDTH * ratio_;
		btn2Rect_.right += BUTTONS_WIDTH * ratio_;
		
		btn3Rect_.set(btn2Rect_);
		btn3Rect_.left += BUTTONS_WIDTH * ratio_;
		btn3Rect_.right += BUTTONS_WIDTH * ratio_;
		
		btn4Rect_.set(btn3Rect_);
		btn4Rect_.left += BUTTONS_WIDTH * ratio_;
		btn4Rect_.right += BUTTONS_WIDTH * ratio_;

		bgDrawable_.setBounds(bgRect_);
		shadowDrawable_.setBounds(shadowRect_);

		btn1Drawable_.setBounds(btn1Rect_);
		btn2Drawable_.setBounds(btn2Rect_);
		btn3Drawable_.setBounds(btn3Rect_);
		btn4Drawable_.setBounds(btn4Rect_);

		// The width equals the spec width apart from float truncation.
		setMeasuredDimension((int) (BASE_WIDTH * ratio_), (int) (FULL_HEIGHT * ratio_));
	}

	@Override
	protected void onDraw(Canvas canvas){
		super.onDraw(canvas);
		rendering(canvas);
	}

	private void rendering(Canvas canvas) {
		setBackgroundColor(Color.TRANSPARENT);

		// Filters are set just before drawing, so a state change shows on the next draw, and each
		// setter calls invalidate to request it.
		setDrawableColorFilter(btn1Drawable_, btn1State_);
		setDrawableColorFilter(btn2Drawable_, btn2State_);
		setDrawableColorFilter(btn3Drawable_, btn3State_);
		setDrawableColorFilter(btn4Drawable_, btn4State_);
		
		// Later draws paint over earlier ones, so the buttons sit on top of the background and the
		// shadow.
		shadowDrawable_.draw(canvas);
		bgDrawable_.draw(canvas);
		
		btn1Drawable_.draw(canvas);
		btn2Drawable_.draw(canvas);
		btn3Drawable_.draw(canvas);
		btn4Drawable_.draw(canvas);
	}
	
	/**
	 * ACTIVE draws opaque and untinted; INACTIVE draws at alpha 100 of 255; PRESS keeps full alpha
	 * with a gray SRC_ATOP tint over the drawable's painted pixels; INVISIBLE falls to the default
	 * case with alpha 0.
	 */
	private void setDrawableColorFilter(Drawable drawable, BTN_STATE btnState) {
		switch (btnState) {
		case ACTIVE:
			drawable.setAlpha(255);
			drawable.clearColorFilter();
			break;
		case INACTIVE:
			drawable.setAlpha(100);
			drawable.clearColorFilter();
			break;
		case PRESS:
			drawable.setAlpha(255);
			drawable.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
			break;
		default:
			drawable.setAlpha(0);
			drawable.clearColorFilter();
			break;
		}
	}

	/**
	 * Returns pressed buttons to ACTIVE, while disabled buttons keep their INACTIVE or INVISIBLE
	 * state.
	 */
	private void resetStates() {
		if (!isDisableState(btn1State_)) {
			setButton1State(BTN_STATE.ACTIVE);
		}
		if (!isDisableState(btn2State_)) {
			setButton2State(BTN_STATE.ACTIVE);
		}
		if (!isDisableState(btn3State_)) {
			setButton3State(BTN_STATE.ACTIVE);
		}
		if (!isDisableState(btn4State_)) {
			setButton4State(BTN_STATE.ACTIVE);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A down event changes nothing, so the pressed look first appears on a move.
		int act = event.getAction();
		float x = event.getX();
		float y = event.getY();
		if (act == MotionEvent.ACTION_MOVE) {
			resetStates();
			// Only x picks the button, and any x at or past three widths, even beyond the right
			// edge, counts as the fourth; at ratio 1.0, x = 350 falls in 320 to 480 and presses
			// the third button.
			if (y > 0) {
				if (x < BUTTONS_WIDTH * ratio_) {
					if (!isDisableState(btn1State_)) {
						setButton1State(BTN_STATE.PRESS);
					}
				} else if (x < BUTTONS_WIDTH * ratio_ * 2) {
					if (!isDisableState(btn2State_)) {
						setButton2State(BTN_STATE.PRESS);
					}
				} else if (x < BUTTONS_WIDTH * ratio_ * 3) {
					if (!isDisableState(btn3State_)) {
						setButton3State(BTN_STATE.PRESS);
					}
				} else {
					if (!isDisableState(btn4State_)) {
						setButton4State(BTN_STATE.PRESS);
					}
				}
			}
		} else if (act == MotionEvent.ACTION_UP) {
			// The press is cleared first, then the button under the release point fires, even if a
			// different one was pressed during the drag; nothing fires when that button is
			// disabled or no listener is set.
			resetStates();
			if (y > 0) {
				if (x < BUTTONS_WIDTH * ratio_) {
					if (!isDisableState(btn1State_) && onClickButtonEventListener != null) {
						onClickButtonEventListener.onClick(0);
					}
				} else if (x < BUTTONS_WIDTH * ratio_ * 2) {
					if (!isDisableState(btn2State_) && onClickButtonEventListener != null) {
						onClickButtonEventListener.onClick(1);
					}
				} else if (x < BUTTONS_WIDTH * ratio_ * 3) {
					if (!isDisableState(btn3State_) && onClickButtonEventListener != null) {
						onClickButtonEventListener.onClick(2);
					}
				} else {
					if (!isDisableState(btn4State_) && onClickButtonEventListener != null) {
						onClickButtonEventListener.onClick(3);
					}
				}
			}
		} else if (act == MotionEvent.ACTION_CANCEL) {
			// A cancel only clears the pressed look and never fires the listener.
			resetStates();
		}

		// Every event is consumed, so later move and up events keep arriving here.
		return true;
	}

	/**
	 * Accepts any state, including PRESS, and triggers a redraw.
	 */
	public void setButton1State(BTN_STATE btn1State) {
		this.btn1State_ = btn1State;
		invalidate();
	}

	public void setButton2State(BTN_STATE btn2State) {
		this.btn2State_ = btn2State;
		invalidate();
	}

	public void setButton3State(BTN_STATE btn3State) {
		this.btn3State_ = btn3State;
		invalidate();
	}

	public void setButton4State(BTN_STATE btn4State) {
		this.btn4State_ = btn4State;
		invalidate();
	}
	
	private boolean isDisableState(BTN_STATE state) {
		return state == BTN_STATE.INACTIVE || state == BTN_STATE.INVISIBLE;
	}
}
