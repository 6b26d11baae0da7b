/*
 * Draws one store row straight onto the canvas, with every position written for a 640-unit-wide
 * design and scaled by the view's real width. setDataSource loads the shop types, formats and
 * ellipsizes the service-time and open-hours strings, and sizes the distance text once. onMeasure
 * derives ratio_ and the row height, and sets the shadow drawable's bounds. onDraw paints the
 * name, hours, type badges, distance and arrow from those stored values. onTouchEvent toggles a
 * pressed flag that darkens the paint and the background.
 */
package com.dorritor.global.modules.store_locator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dorritor.global.R;
import com.dorritor.global.models.gen.StoreMasterItem;

import java.util.ArrayList;

public class StoreLocatorItemView extends View {
	
	/**
	 * Design-space width; ratio_ is real width divided by this, so every hard-coded coordinate
	 * below assumes a 640-wide row.
	 */
	private static final float BASE_WIDTH = 640.0f;
	private static final float BASE_HEIGHT = 156.0f;
	/**
	 * Used when the store has non-empty open hours, adding 23 design units (179 - 156), the same
	 * offset onDraw uses to push badges and the arrow down.
	 */
	private static final float BASE_HEIGHT_WITH_OPEN_HOURS = 179.0f;
	
	private static final int VERTICAL_PADDING = 6;
	private static final int HORIZONTAL_PADDING = 14;
	private static final int TEXT3_COLOR = 0xFF555555;
	private static final float SERVICE_TIME_TEXT_SIZE = 17.6955f;
	private static final float TEXT3_SIZE = 15.6047f;
	private static final float TEXT3_PADDING = 5f;
	
	/**
	 * Target width of the distance text at its unscaled 46.8171 size: longer text is shrunk to
	 * this width and shorter text is right-aligned within it.
	 */
	private static final float DEFAULT_TEXT4_WIDTH = 155.70312f;
	
	private Drawable backgorundDrawable_;
	private String serviceTimeFormat_;
	private boolean isPressed_ = false;
	private ArrayList<String> shopTypes_ = new ArrayList<String>();
	/**
	 * Placeholder until onMeasure replaces it with the real scale.
	 */
	private float ratio_ = 0.5f;
	private StoreMasterItem dataSource_;
	private Rect rect_ = new Rect();
	private TextPaint paint_ = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Filled by setDataSource, already ellipsized, so onDraw only paints it.
	 */
	private CharSequence serviceTime = "";
	private CharSequence serviceTimeAnnotation = "";
	private RectF markerRect_ = new RectF();
	private Paint.FontMetrics fontMatrics_ = new Paint.FontMetrics();
	private Rect backgroundRect_ = new Rect();
	private Rect backgroundPadding_ = new Rect();
	/**
	 * Multiplies colours by light grey, darkening text, badges and background while pressed.
	 */
	private ColorFilter colorFilter_ = new PorterDuffColorFilter(0xFFCCCCCC, PorterDuff.Mode.MULTIPLY);
	/**
	 * Arrow outline in design coordinates; onDraw scales the canvas by ratio_ before drawing it.
	 */
	private static final Path RIGHT_ARROW = new Path();

	private String text4 = "";
	/**
	 * Font scale for the distance, below 1 only when the text is wider than DEFAULT_TEXT4_WIDTH.
	 */
	private float text4Ratio_ = 1.0f;
	private float text4PaddingLeft_ = 0.0f;
	
	
	static {
		RIGHT_ARROW.moveTo(593.651f, 64.99f);
		RIGHT_ARROW.lineTo(589.151f, 69.49f);
		RIGHT_ARROW.lineTo(597.651f, 77.99f);
		RIGHT_ARROW.lineTo(589.151f, 86.49f);
		RIGHT_ARROW.lineTo(593.651f, 90.99f);
		RIGHT_ARROW.lineTo(606.651f, 77.99f);
	}
	
	public StoreLocatorItemView(Context context) {
		super(context);
		init();
	}

	public StoreLocatorItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
		configureAttributes(attrs);
	}
	
	public StoreLocatorItemView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
		configureAttributes(attrs);
	}

	private void init() {
	}
	
	private void configureAttributes(AttributeSet attrs) {
		// initialize default attributes
		final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.uniqlo_global);
		
		backgorundDrawable_ = a.getDrawable(R.styleable.uniqlo_global_uq_shadow);
		// Fills backgroundPadding_ with the drawable's own inner padding, which onMeasure uses to
		// push the drawable's bounds outward.
		backgorundDrawable_.getPadding(backgroundPadding_);
		serviceTimeFormat_ = a.getString(R.styleable.uniqlo_global_uq_text);
		
		a.recycle();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec);
		// For a 1080-pixel width, ratio_ = 1.6875 and the plain height is (int)(156 * 1.6875) =
		// 263. The height depends on dataSource_ at measure time.
		ratio_ = (float)w / BASE_WIDTH;

		int h = 0;
		if(dataSource_ != null && dataSource_.getOpenHours() != null && dataSource_.getOpenHours().length() > 0) {
			h = (int) (BASE_HEIGHT_WITH_OPEN_HOURS * ratio_);
		} else {
			h = (int) (BASE_HEIGHT * ratio_);			
		}
		setMeasuredDimension(w, h);
		backgroundRect_.set(rect_);
		// The card is inset 14 by 6 design units, then grown by the drawable padding so the shadow
		// lies outside the inset. For example, with ratio 1.6875 and left padding 4, left =
		// (int)(23.625 - 4) = 19.
		backgroundRect_.left = (int) (HORIZONTAL_PADDING * ratio_ - backgroundPadding_.left);
		backgroundRect_.top = (int) (VERTICAL_PADDING * ratio_ - backgroundPadding_.top);
		backgroundRect_.right = (int) (w - HORIZONTAL_PADDING * ratio_ + backgroundPadding_.right);
		backgroundRect_.bottom = (int) (h - VERTICAL_PADDING * ratio_ + backgroundPadding_.bottom);
		backgorundDrawable_.setBounds(backgroundRect_);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(dataSource_ != null) {
			// The filter is set on the paint as well as the drawable, so the text and badges
			// darken with the background.
			paint_.setColorFilter(isPressed_ ? colorFilter_ : null);
			backgorundDrawable_.setColorFilter(isPressed_ ? colorFilter_ : null);
			backgorundDrawable_.draw(canvas);
			// text1(Store name)
			paint_.setColor(0xFF000000);
			paint_.setTypeface(Typeface.DEFAULT_BOLD);
			paint_.setTextSize(23.8459f * ratio_);
			// Integer arithmetic: a width of 1080 leaves 972 pixels for the name before it is cut
			// with an ellipsis.
			CharSequence storeName = TextUtils.ellipsize(dataSource_.getName(), paint_, getMeasuredWidth() * 9 / 10, TextUtils.TruncateAt.END);
			canvas.drawText(storeName, 0, storeName.length(), 37.9761f * ratio_, 50.7983f * ratio_, paint_);
			
			// text2(Service time, Open hours)
			paint_.setColor(TEXT3_COLOR);
			paint_.setTypeface(Typeface.DEFAULT);
			paint_.setTextSize(SERVICE_TIME_TEXT_SIZE * ratio_);
			canvas.drawText(serviceTime, 0, serviceTime.length(), 37.9765f * ratio_, 85.1523f * ratio_ , paint_);
			
			// The save here and the restore after the badges limit the 23-unit shift to the
			// badges, so the distance text is positioned from the unshifted origin.
			canvas.save();
			
			// text2(open hours)			
			if(serviceTimeAnnotation.length() > 0) {
				canvas.drawText(serviceTimeAnnotation, 0, serviceTimeAnnotation.length(), 37.9765f * ratio_, 108.1523f * ratio_ , paint_);
				canvas.translate(0, 23f * ratio_);
			}
			
			// text3(Store types)
			paint_.setTextSize(TEXT3_SIZE * ratio_);
			paint_.getFontMetrics(fontMatrics_);
			float left = 37.9765f * ratio_;
			markerRect_.top = 104.063f * ratio_;
			// Badge height is the font's full line height plus padding above and below.
			markerRect_.bottom = markerRect_.top + (fontMatrics_.bottom - fontMatrics_.top) + TEXT3_PADDING * ratio_ * 2;
			for(String marker : shopTypes_) {
				float textWidth = paint_.measureText(marker);
				markerRect_.left = left;
				markerRect_.right = markerRect_.left + textWidth + TEXT3_PADDING * ratio_ * 2;
				paint_.setColor(TEXT3_COLOR);
				canvas.drawRect(markerRect_, paint_);
				paint_.setColor(0xFFFFFFFF);
				// Subtracting the negative fontMetrics.top moves from the badge top to the
				// baseline, then padding moves the text inside the badge.
				canvas.drawText(marker, left + TEXT3_PADDING * ratio_, markerRect_.top + -fontMatrics_.top + TEXT3_PADDING * ratio_ , paint_);
				// Moves to the next badge: badge width plus a gap of half the text size.
				left += TEXT3_PADDING * ratio_ * 2 + textWidth + TEXT3_SIZE * ratio_ / 2;
			}
			canvas.restore();
			
			//text4(distance)
			paint_.setTypeface(Typeface.DEFAULT);
			paint_.setColor(0xFFFF0000);
			paint_.setTextSize(46.8171f * text4Ratio_ * ratio_);
			paint_.getFontMetrics(fontMatrics_);
			float measuredTextHeight = getMeasuredHeight();
			float textHeight = fontMatrics_.bottom - fontMatrics_.top;
			// The left padding computed for short text right-aligns it, so the text ends near
			// 410.07 + 155.7 design units.
			float x = 410.0741f * ratio_ + text4PaddingLeft_ * ratio_;
			// Centres the text vertically: (height - line height) / 2 is the text box top, and
			// subtracting the negative top gives the baseline. For a 263-pixel row and a 60-pixel
			// line with top -48, the result is 101.5 + 48 = 149.5.
			float y = (measuredTextHeight - textHeight) / 2f - fontMatrics_.top;
			canvas.drawText(text4, x, y, paint_);
			
			// arrow
			canvas.save();
			// Scaling lets the arrow path stay in design units. The 11.5-unit shift is half the
			// extra open-hours height, so the arrow stays centred in the taller row.
			canvas.scale(ratio_, ratio_);
			if(serviceTimeAnnotation.length() > 0) {
				canvas.translate(0, 23f / 2f);
			}
			paint_.setColor(0xFF666666);
			canvas.drawPath(RIGHT_ARROW, paint_);
			canvas.restore();
		}
	}
	
	public StoreMasterItem getDataSource() {
		return dataSource_;
	}
	
	public void setDataSource(StoreMasterItem dataSource) {
		this.dataSource_ = dataSource;
		shopTypes_.clear();
		if(dataSource != null) {
			StoreLocatorModule.storeMasterItemBuilder.toListShopTypes(getContext(), dataSource, shopTypes_);
			// Text is measured at the unscaled size, so the 352 ellipsize width is in design units
			// and stays valid once onDraw scales the font by ratio_.
			paint_.setTextSize(SERVICE_TIME_TEXT_SIZE);
			String serviceTimeText = StoreLocatorUtils.getServiceTime(serviceTimeFormat_, dataSource_);
			serviceTime = TextUtils.ellipsize(serviceTimeText, paint_, 352.0f, TextUtils.TruncateAt.END);
			
			String openHours = dataSource_.getOpenHours();
			serviceTimeAnnotation = openHours == null ? "" : TextUtils.ellipsize(openHours, paint_, 352.0f, TextUtils.TruncateAt.END);

			//text4(distance)
			text4 = StoreLocatorModule.storeMasterItemBuilder.toStringDistanceFromPosition(dataSource);
			paint_.setTextSize(46.8171f);
			// If the text measures 200, the ratio becomes 155.7 / 200 = 0.78 with no padding. If
			// it measures 100, the padding is 55.7 and the ratio stays 1.
			if( paint_.measureText(text4) > DEFAULT_TEXT4_WIDTH) {
				text4PaddingLeft_ = 0;
				text4Ratio_ = DEFAULT_TEXT4_WIDTH / paint_.measureText(text4);
			} else {
				text4PaddingLeft_ = DEFAULT_TEXT4_WIDTH - paint_.measureText(text4);
				text4Ratio_ = 1;
			}
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only down, up and cancel change the pressed state, and each one redraws. Every event
		// still goes to the default View handling.
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				isPressed_ = true;
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				isPressed_ = false;
				invalidate();
				break;
		}
		return super.onTouchEvent(event);
	}

}
