/*
 * Text view that draws a shadow drawable, taken from an XML attribute, just outside its padded
 * content area. It then fills that area red and draws its text on top in a typeface from
 * FontManager.
 */
package com.dorritor.global.modules.stores;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dorritor.global.R;
import com.dorritor.global.common.FontManager;

public class ManCategoryMenuView extends TextView {

	private final Paint paint_ = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final Rect rect_ = new Rect();

	private Drawable shadow_;

	private Rect padding_ = new Rect();

	private Rect contentRect_ = new Rect();

	public ManCategoryMenuView(Context context) {
		super(context);
		init();
	}

	public ManCategoryMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
		configureAttributes(attrs);
	}

	public ManCategoryMenuView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
		configureAttributes(attrs);
	}

	/** Internal Method ************************************************************/

	private void init() {
		// The font lookup is skipped in the layout editor preview, which then shows the default
		// typeface.
		if (!isInEditMode()) {
			Typeface tf = FontManager.getInstance().get(
					FontManager.Type.UNIQLO_NORMAL);
			setTypeface(tf);
		}
	}

	private void configureAttributes(AttributeSet attrs) {
		TypedArray a = getContext().obtainStyledAttributes(attrs,
				R.styleable.uniqlo_global);
		shadow_ = a.getDrawable(R.styleable.uniqlo_global_uq_shadow);
		// The TypedArray must be recycled once the drawable has been read.
		a.recycle();
	}

	/** Override super class's method *****************************************************/

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The shadow rect is the content rect grown outward by the drawable's own padding. With a
		// left padding of 10 and a shadow padding of 4, the shadow starts at x 6 while the content
		// starts at x 10.
		shadow_.getPadding(padding_);
		rect_.set(getPaddingLeft()-padding_.left, getPaddingTop()-padding_.top, getMeasuredWidth()-getPaddingRight()+padding_.right, getMeasuredHeight()-getPaddingBottom()+padding_.bottom);
		contentRect_.set(getPaddingLeft(), getPaddingTop(), getMeasuredWidth()-getPaddingRight(), getMeasuredHeight()-getPaddingBottom());
		shadow_.setBounds(rect_);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Order matters: the shadow goes first, then the red content fill over it, then super
		// draws the text on top.
		shadow_.draw(canvas);
		paint_.setColor(Color.RED);
		canvas.drawRect(contentRect_, paint_);
		super.onDraw(canvas);
	}
}
