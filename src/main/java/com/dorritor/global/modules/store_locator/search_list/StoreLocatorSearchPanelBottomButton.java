/*
 * Draws a single line of text whose height and font size scale with the view's width against a
 * 582×90 base. The text comes from a format template read from styled attributes. That template is
 * filled with either the current search condition or a fallback read from a second attribute. The
 * message is rebuilt and redrawn whenever the condition changes.
 */
package com.dorritor.global.modules.store_locator.search_list;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.dorritor.global.R;

/**
 * 絞り込みパネル最下部のボタン部分
 */
public class StoreLocatorSearchPanelBottomButton extends View {
	private static final float BASE_WIDTH = 582f; // ベースサイズ(幅px)☆
	private static final float BASE_HEIGHT = 90f; // ベースサイズ(高さpx)☆
	private static final float TEXT1_SIZE = 28f;
	private static final float TEXT1_LEFT = 9f;
	private static final float TEXT1_BASELINE = 58f;

	// Text
	private String searchResultMessage;
	private String searchResultMessageNoCondition_; // 絞り込み条件がない状態
	private String searchCondition_; // 絞り込み条件
	private String message_;

	private float ratio_;
	private float text1Size_;
	private float text1Left_;

	private TextPaint paint_ = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	private Paint.FontMetrics fontMrx_ = new Paint.FontMetrics(); // 計測用

	public StoreLocatorSearchPanelBottomButton(Context context) {
		super(context);
		// With null attrs the strings come only from theme defaults, and both become empty when
		// none are set.
		configureAttributes(null);
	}

	public StoreLocatorSearchPanelBottomButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		configureAttributes(attrs);
	}

	public StoreLocatorSearchPanelBottomButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		configureAttributes(attrs);
	}

	private void configureAttributes(AttributeSet attrs) {
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.uniqlo_global);

		searchResultMessage = a.getString(R.styleable.uniqlo_global_uq_text);
		if (searchResultMessage == null) {
			searchResultMessage = new String();
		}

		searchResultMessageNoCondition_ = a.getString(R.styleable.uniqlo_global_uq_text2);
		if (searchResultMessageNoCondition_ == null) {
			searchResultMessageNoCondition_ = new String();
		}
		// The template is applied with exactly one argument, so a template with more than one
		// format specifier would throw here.
		message_ = String.format(searchResultMessage, searchResultMessageNoCondition_);

		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint_.setColor(0xff666666);

		// Clips to the width left after the text offset, cutting the end off with an ellipsis.
		CharSequence s = TextUtils.ellipsize(message_, paint_, getMeasuredWidth() - text1Left_, TextUtils.TruncateAt.END);
		canvas.drawText(s, 0, s.length(), text1Left_, getPaddingTop() + TEXT1_BASELINE * ratio_, paint_);

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec);
		// Padding is removed before scaling; for example, a width of 600 with 9 px padding on each
		// side gives ratio 1 and a height of 90 plus the vertical padding.
		ratio_ = (w - getPaddingLeft() - getPaddingRight()) / BASE_WIDTH;
		int h = (int) (BASE_HEIGHT * ratio_) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(w, h);

		paint_.setTextSize(10);
		paint_.getFontMetrics(fontMrx_);
		// Measures the font at size 10, then scales so that the ascent-to-descent span equals 28 ×
		// ratio; for example, a span of 12 at size 10 with ratio 1 gives 28 / 12 × 10 ≈ 23.3.
		text1Size_ = TEXT1_SIZE * ratio_ / (fontMrx_.descent - fontMrx_.ascent) * paint_.getTextSize();
		paint_.setTextSize(text1Size_);

		// Paddingを考慮。
		text1Left_ = getPaddingLeft() + TEXT1_LEFT * ratio_;

	}

	public String getSearchCondition() {
		return searchCondition_;
	}

	public void setSearchCondition(String searchCondition) {
		searchCondition_ = searchCondition;
		String s;
		// A null or empty condition falls back to the no-condition text, while the raw value is
		// still what getSearchCondition returns.
		if (searchCondition != null && searchCondition.length() > 0) {
			s = searchCondition;
		} else {
			s = searchResultMessageNoCondition_;
		}

		message_ = String.format(searchResultMessage, s);
		invalidate();
	}
}
