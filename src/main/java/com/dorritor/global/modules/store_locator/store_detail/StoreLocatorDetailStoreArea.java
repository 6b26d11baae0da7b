/*
 * Draws a store's bold name, wrapped address, phone number and a row of filled label boxes, all
 * placed on a 613 by 181 design grid that is scaled to the measured width. setDataSource stores
 * the item, has the module's builder fill the label list, lays out the address at a fixed 560-unit
 * width, then requests layout and a redraw. onMeasure derives the scale ratio and adds height for
 * extra address lines, and onDraw reuses both values, so any draw before the first measure uses
 * the default ratio of 0.5.
 */
package com.dorritor.global.modules.store_locator.store_detail;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.dorritor.global.models.gen.StoreMasterItem;
import com.dorritor.global.modules.store_locator.StoreLocatorModule;

import java.util.ArrayList;

public class StoreLocatorDetailStoreArea extends View {
	private static final int ADDRESS_WIDTH = 560;
	private static final float BASE_WIDTH = 613;
	private static final float BASE_HEIGHT = 181;
	/**
	 * Sized in design units and never scaled, because the address layout is drawn under a canvas
	 * scale instead.
	 */
	private static final TextPaint ADDRESS_PAINT = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	static {
		ADDRESS_PAINT.setTextSize(23.01f);
		ADDRESS_PAINT.setColor(0xFF555555);
	}
	
	public StoreLocatorDetailStoreArea(Context context) {
		super(context);
		init(context);
	}

	public StoreLocatorDetailStoreArea(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public StoreLocatorDetailStoreArea(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
	}
	
	/**
	 * Pixels per design unit, set from the measured width in onMeasure.
	 */
	private float ratio_ = 0.5f;
	private TextPaint paint_ = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	private StoreMasterItem dataSource_;
	private final Rect markerRect_ = new Rect();
	private final ArrayList<String> handlingItems_ = new ArrayList<String>();
	private Paint.FontMetrics fontMetrix_ = new Paint.FontMetrics();
	private StaticLayout addressLayout_;
	/**
	 * Pixels the phone line and label boxes move down when the address takes more room than the
	 * base design allows.
	 */
	private float addressOffset_ = 0f;

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec);
		// For example, a width of 1226 gives a ratio of 2.0 and a base height of 362.
		ratio_ = w / BASE_WIDTH;
		int h = (int) (BASE_HEIGHT * ratio_);
		
		if(addressLayout_ != null) {
			// The first 32.5 design units of address height fit the base design; only the rest
			// adds height. With a 64-unit layout at ratio 2, the offset is 128 - 65 = 63 pixels. A
			// layout shorter than 32.5 units gives a negative offset.
			addressOffset_ = (int)(addressLayout_.getHeight() * ratio_ - 32.5f * ratio_);
			h = (int) (h + addressOffset_);
		} else {
			addressOffset_ = 0f;
		}
		
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// A local copy keeps the null check and all the drawing below tied to the same item.
		StoreMasterItem dataSource = dataSource_;
		if(dataSource != null) {
			canvas.save();
			canvas.translate(getPaddingLeft(), getPaddingTop());
			
			paint_.setColor(Color.BLACK);
			paint_.setTypeface(Typeface.DEFAULT_BOLD);
			paint_.setTextSize(23.75f * ratio_);
			float paddingLeft = 24f * ratio_;
			float paddingTop = 45f * ratio_;
			// Ellipsized to the width minus both side paddings, so a long name stays on one line.
			CharSequence name = TextUtils.ellipsize(dataSource.getName(), paint_, getMeasuredWidth() - paddingLeft * 2, TextUtils.TruncateAt.END);
			canvas.drawText(name, 0, name.length(), paddingLeft, paddingTop, paint_);
			
			if(addressLayout_ != null) {
				try {
					canvas.save();
					// Drawn in design units under the scale, so the 560-unit layout width becomes
					// 560 * ratio pixels. The finally block restores this inner save, keeping the
					// outer padding translate in place.
					canvas.scale(ratio_, ratio_);
					canvas.translate(26, 60);
					addressLayout_.draw(canvas);
				} finally {
					canvas.restore();
				}
			}
			
			paint_.setColor(0xFF555555);
			paint_.setTypeface(Typeface.DEFAULT);
			paint_.setTextSize(24.5396f * ratio_);
			canvas.drawText(dataSource.getPhone(), 26 * ratio_, 116.0498f * ratio_ + addressOffset_, paint_);
			
			markerRect_.left = (int)(24.667f * ratio_);
			markerRect_.top = (int) (133.25f * ratio_ + addressOffset_);
			markerRect_.bottom = (int) (markerRect_.top + 25.5f * ratio_);
			paint_.setTextSize(16.9479f * ratio_);
			paint_.getFontMetrics(fontMetrix_);
			// Centers the font's top-to-bottom span in the 25.5-unit box: box top plus half the
			// spare height, minus fontMetrics.top, which is negative.
			float baseline = markerRect_.top + ((markerRect_.height() - (fontMetrix_.bottom - fontMetrix_.top)) / 2f - fontMetrix_.top);
			for(String handling : handlingItems_) {
				float itemLeft = markerRect_.left + 6f * ratio_;
				// Each box is the text width plus 6 units of padding on each side. The next box
				// starts 8 units past this box's right edge.
				markerRect_.right = (int) (markerRect_.left + paint_.measureText(handling) + 12f * ratio_);
				paint_.setColor(0xFF555555);
				canvas.drawRect(markerRect_, paint_);
				paint_.setColor(Color.WHITE);
				canvas.drawText(handling, itemLeft, baseline, paint_);
				markerRect_.left = (int) (markerRect_.right + 8f * ratio_);
			}
			
			canvas.restore();
		}
	}

	/**
	 * @return the dataSource_
	 */
	public StoreMasterItem getDataSource() {
		return dataSource_;
	}

	/**
	 * @param dataSource the dataSource_ to set
	 */
	public void setDataSource(StoreMasterItem dataSource) {
		dataSource_ = dataSource;
		// Called even for a null item, so the builder decides what the label list holds then.
		StoreLocatorModule.storeMasterItemBuilder.toListShopTypes(getContext(), dataSource, this.handlingItems_);
		addressLayout_ = null;
		if(dataSource != null) {
			addressLayout_ = new StaticLayout(dataSource.getAddress(), ADDRESS_PAINT, ADDRESS_WIDTH, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, true);
		}
		// The address height feeds the measured height, so a new layout pass is needed as well as
		// a redraw.
		requestLayout();
		invalidate();
	}

}
