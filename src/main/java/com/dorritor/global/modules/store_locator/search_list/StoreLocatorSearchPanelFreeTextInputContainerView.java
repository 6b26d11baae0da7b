/*
 * Lays out a single-row input container whose children are measured to a fixed 460×86 slot, scaled
 * from a 640×100 base, and placed after a left offset. The container paints its own background,
 * the megane drawable on the left and a circular clear button with a cross on the right. Touches
 * in a square at the right edge, as wide as the view is tall, act as that clear button. They
 * update a pressed flag that changes the circle's colour, and releasing there fires the clear
 * listener. Measuring sets ratio_, which the size-change handler then uses to rebuild the cross
 * path.
 */
package com.dorritor.global.modules.store_locator.search_list;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dorritor.global.R;

/**
 * 絞り込みパネル上部、フリーテキストの入力コンテナ部分
 */
public class StoreLocatorSearchPanelFreeTextInputContainerView extends ViewGroup {
	private static final float BASE_WIDTH = 640f; // ベースサイズ(幅px)☆
	private static final float BASE_HEIGHT = 100f; // ベースサイズ(高さpx)☆
	private static final float CHILD_WIDTH = 460f; // 子ビューの幅(px)
	private static final float CHILD_HEIGHT = 86f; // 子ビューの高さ(px)
	private static final float CHILD_LEFT = 72f;

	private final Rect meganeBounds_ = new Rect();
	
	/**
	 * Starts at 1 but is overwritten on every measure; drawing and layout use whatever the last
	 * measure set.
	 */
	private float ratio_ = 1f;

	private boolean isClearButtonPressed_;
	private Drawable megane_;
	private View.OnClickListener onClearButtonClickedListener_;
	private Rect rect_ = new Rect();
	private Paint paint_ = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path clearButtonPath_ = new Path();

	public StoreLocatorSearchPanelFreeTextInputContainerView(Context context) {
		super(context);
		init(context);
	}

	public StoreLocatorSearchPanelFreeTextInputContainerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public StoreLocatorSearchPanelFreeTextInputContainerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context) {
		// A ViewGroup skips onDraw by default; without this call the background and buttons would
		// not be painted.
		setWillNotDraw(false);
		megane_ = context.getResources().getDrawable(R.drawable.megane);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 背景
		{
			// Fills the area inside the padding, then draws two 1 px lines along the top and a 1
			// px line down each side.
			rect_.left = getPaddingLeft();
			rect_.right = getMeasuredWidth() - getPaddingRight();
			rect_.top = getPaddingTop();
			rect_.bottom = getMeasuredHeight() - getPaddingBottom();
			paint_.setColor(0xffeeeeee);
			canvas.drawRect(rect_, paint_);

			rect_.left = getPaddingLeft();
			rect_.right = getMeasuredWidth() - getPaddingRight();
			rect_.top = getPaddingTop();
			rect_.bottom = rect_.top + 1;
			paint_.setColor(0xffcbcbcb);
			canvas.drawRect(rect_, paint_);

			rect_.top++;
			rect_.bottom = rect_.top + 1;
			paint_.setColor(0xffe2e2e2);
			canvas.drawRect(rect_, paint_);

			rect_.left = getPaddingLeft();
			rect_.right = rect_.left + 1;
			rect_.top = getPaddingTop();
			rect_.bottom = getMeasuredHeight() - getPaddingBottom();
			paint_.setColor(0xffe2e2e2);
			canvas.drawRect(rect_, paint_);

			rect_.left = getMeasuredWidth() - 1 - getPaddingRight();
			rect_.right = rect_.left + 1;
			rect_.top = getPaddingTop();
			rect_.bottom = getMeasuredHeight() - getPaddingBottom();
			paint_.setColor(0xffe2e2e2);
			canvas.drawRect(rect_, paint_);
		}

		
		// The drawable's bounds are set in onMeasure, so it is positioned only after a measure
		// pass.
		megane_.draw(canvas);

		// クリアボタン
		canvas.save();
		// The origin sits 48 base units in from the right padding and 27 down from the top; the
		// circle, centred at about 19 units, and the cross, spanning 10 to 28, share this origin.
		canvas.translate(getMeasuredWidth() - (48f * ratio_ + getPaddingRight()), getPaddingTop() + 27f * ratio_);
		{
			paint_.setColor(isClearButtonPressed() ? 0xff888888 : 0xffa6a6a6);
			canvas.drawCircle(18.998f * ratio_, 18.998f * ratio_, 18.641f * ratio_, paint_);
		}

		{
			paint_.setColor(0xffffffff);
			canvas.drawPath(clearButtonPath_, paint_);
		}
		canvas.restore();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int childLeft = (int) (CHILD_LEFT * ratio_) + getPaddingLeft();
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			if (v.getVisibility() != View.GONE) {
				// Centres each child in the scaled base height; for example, ratio 0.5 gives a
				// height of 50 and a child height of 43, so the child sits 3 px below the top
				// padding after truncation.
				int childTop = (int) (getPaddingTop() + (BASE_HEIGHT * ratio_ - v.getMeasuredHeight()) / 2f);
				v.layout(childLeft, childTop, childLeft + v.getMeasuredWidth(), childTop + v.getMeasuredHeight());
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec);
		// The height ignores the vertical padding and the height spec; for example, a width of 320
		// gives ratio 0.5, a height of 50, and children measured exactly 230×43.
		ratio_ = w / BASE_WIDTH;
		int h = (int) (BASE_HEIGHT * ratio_);
		setMeasuredDimension(w, h);

		int childWidth = (int) (CHILD_WIDTH * ratio_);
		int childHeight = (int) (CHILD_HEIGHT * ratio_);
		measureChildren(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
		
		meganeBounds_.left = (int)(getPaddingLeft() + 10f * ratio_);
		meganeBounds_.right = (int)(meganeBounds_.left + 48f * ratio_);
		// Centres a 48-unit square vertically; at ratio 0.5 it is 24 px high, starting 13 px below
		// the top padding and 5 px in from the left padding.
		meganeBounds_.top = getPaddingTop() + (int) ((h - 48f * ratio_) / 2f);
		meganeBounds_.bottom = (int) (meganeBounds_.top + 48f * ratio_);

		megane_.setBounds(meganeBounds_);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		// Relies on onMeasure having already set ratio_ for the new size; the path is rebuilt only
		// here, when the size changes.
		resetClearButtonPath(ratio_);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 右端の正方形領域はクリアボタンとして扱う
		if (event.getX() > getMeasuredWidth() - getMeasuredHeight()) {
			// Every event in this square is consumed, so none reaches the default handling; a
			// release here clears the pressed state and then notifies the listener, if one is set.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				setClearButtonPressed(true);
				return true;
			case MotionEvent.ACTION_UP:
			    setClearButtonPressed(false);
			    if (onClearButtonClickedListener_ != null) {
                    onClearButtonClickedListener_.onClick(this);
                }
			    return true;
			case MotionEvent.ACTION_CANCEL:
				setClearButtonPressed(false);
				return true;
			default:
				return true;
			}
		}
		// A release or cancel outside the square still clears a pressed state left from a press
		// inside it, for example when the finger slides out.
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			setClearButtonPressed(false);
		}
		return super.onTouchEvent(event);
	}

	public OnClickListener getOnClearButtonClickedListener() {
		return onClearButtonClickedListener_;
	}

	public void setOnClearButtonClickedListener(OnClickListener onClearButtonClickedListener) {
		onClearButtonClickedListener_ = onClearButtonClickedListener;
	}

	public boolean isClearButtonPressed() {
		return isClearButtonPressed_;
	}

	public void setClearButtonPressed(boolean isClearButtonPressed) {
		isClearButtonPressed_ = isClearButtonPressed;
		// Redraws so the circle's colour follows the flag.
		invalidate();
	}
	
	private void resetClearButtonPath(final float s) {
		// ×印の形
		clearButtonPath_.reset();

		// Points are in base units from the clear button's origin, scaled by s, and trace the
		// twelve corners of a filled outline centred near 19 units to match the circle.
		clearButtonPath_.moveTo( 12f * s, 10f * s );
		clearButtonPath_.lineTo( 10f * s, 12f * s );
		clearButtonPath_.lineTo( 17f * s, 19f * s );
		clearButtonPath_.lineTo( 10f * s, 26f * s );
		clearButtonPath_.lineTo( 12f * s, 28f * s );
		clearButtonPath_.lineTo( 19f * s, 21f * s );
		clearButtonPath_.lineTo( 26f * s, 28f * s );
		clearButtonPath_.lineTo( 28f * s, 26f * s );
		clearButtonPath_.lineTo( 21f * s, 19f * s );
		clearButtonPath_.lineTo( 28f * s, 12f * s );
		clearButtonPath_.lineTo( 26f * s, 10f * s );
		clearButtonPath_.lineTo( 19f * s, 17f * s );
	}
}
