/*
 * View that draws an optional left icon, an optional right icon and one line of text, all set from
 * XML attributes. onMeasure sets the text size, caches the text bounds, and fixes the height from
 * the padding and the font's line spacing. onDraw then uses those bounds and the measured size to
 * place everything, so it relies on a measure pass having run first. An icon whose size is 0 takes
 * the full padded height.
 */
package com.dorritor.global.modules.barcode.scan;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.dorritor.global.R;

public class IconTextView extends View {
	private TextPaint textPaint_;
	private int fontSize_ = 10;
	private int baseline_ = 0;
	private Drawable icon_ = null;
	private int iconSize_ = 0;
	private Drawable iconRight_ = null;
	private int iconRightSize_ = 0;
	private String text_ = "";
	private Rect textBounds_ = new Rect();
	
	public IconTextView(final Context context) {
		super(context);
		init();
	}

	public IconTextView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init();
		configureAttributes(context, attrs);
	}

	public IconTextView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		init();
		configureAttributes(context, attrs);
	}

	private void init() {
		textPaint_ = new TextPaint();
		textPaint_.setAntiAlias(true);
		// Made clickable so it receives touch and click events like a button.
		setClickable(true);
	}
	
	private void configureAttributes(final Context context, final AttributeSet attrs) {
		final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.IconTextView);
		final String text = typedArray.getString(R.styleable.IconTextView_text);
		text_ = (text != null) ? text : "";
		icon_ = typedArray.getDrawable(R.styleable.IconTextView_icon);
		iconSize_ = typedArray.getDimensionPixelSize(R.styleable.IconTextView_iconSize, 0);
		iconRight_ = typedArray.getDrawable(R.styleable.IconTextView_iconRight);
		iconRightSize_ = typedArray.getDimensionPixelSize(R.styleable.IconTextView_iconRightSize, 0);
		fontSize_ = typedArray.getDimensionPixelSize(R.styleable.IconTextView_textSize, 10);
		baseline_ = typedArray.getDimensionPixelSize(R.styleable.IconTextView_textBaseline, 0);
		typedArray.recycle();
	}
	
	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);

		// e.g. a measured height of 48 with 4 px padding top and bottom gives 40.
		final int contentSize = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
		final int iconSize = (iconSize_ != 0) ? iconSize_ : contentSize;  
		
		if (icon_ != null) {
			// Centres the left icon vertically; the right icon below is aligned to the top padding
			// instead.
			final int top = (contentSize - iconSize) / 2;
			icon_.setBounds(getPaddingLeft(),
							getPaddingTop() + top,
							getPaddingLeft() + iconSize,
							getPaddingTop() + top + iconSize);
			icon_.draw(canvas);
		}

		if (iconRight_ != null) {
			final int iconRightSize = (iconRightSize_ != 0) ? iconRightSize_ : contentSize;
			iconRight_.setBounds(getMeasuredWidth() - getPaddingRight() - iconRightSize,
								 getPaddingTop(),
								 getMeasuredWidth() - getPaddingRight(),
								 getPaddingTop() + iconRightSize);			
			iconRight_.draw(canvas);
		}
		
		// Puts the text's vertical centre at the content centre, then lifts it by baseline_; e.g.
		// top padding 4, content 40 and text bounds 20 tall give 4 + 20 + 10 = 34, minus
		// baseline_.
		final int y = getPaddingTop() + (getMeasuredHeight() - getPaddingBottom() - getPaddingTop()) / 2 + textBounds_.height() / 2 - baseline_;
		// Text starts one and a half icon sizes past the left padding, e.g. 4 + 40 + 20 = 64,
		// whether or not a left icon is set.
		canvas.drawText(text_, getPaddingLeft() + iconSize + iconSize / 2, y, textPaint_);
	}
	
	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		textPaint_.setTextSize(fontSize_);
		textPaint_.getTextBounds(text_, 0, text_.length(), textBounds_);
		final int w = MeasureSpec.getSize(widthMeasureSpec);
		// Height is the padding plus the font's recommended line spacing, independent of the
		// height spec.
		final int h = getPaddingTop() + getPaddingBottom() + textPaint_.getFontMetricsInt(null);
		// A width spec of zero falls back to the text's own measured width.
		setMeasuredDimension((w == 0) ? textBounds_.width() : w, h);
	}
}
