/*
 * Draws the store news card: title, subtitle, store name and a formatted date over the left area
 * of a twin tile that shows a thumbnail. init sets the new mark and background thumbnail. The
 * attribute constructors read the title, subtitle, date format and weekday names from XML.
 * onMeasure scales every text size and position by ratio_, and drawLeftRectContents paints the
 * four lines only once all their strings are non-null. The one-argument constructor does not read
 * attributes, which leaves dateFormat_ and weekArray_ null.
 */
package com.dorritor.global.modules.mystore_news;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.dorritor.global.R;
import com.dorritor.global.models.DateTimeHandler;
import com.dorritor.global.tile.TilesBaseTwinView;

public class MyStoreNewsTileView extends TilesBaseTwinView {

	private String title_ = "";
	private String subTitle_ = "";
	private float titleSize_;
	private float subTitleSize_;
    private float storeNameY_; 
    
    private String storeName_ = "";

	private float dateTextY_;
	private float dateTextSize_;
	
	/**
	 * Null until setDate yields text, so no text is drawn before the first successful setDate.
	 */
	private String dateText_ = null;
	
	private float titleY_;
	private float subTitleY_;

	private float textsX_;

	private Drawable storeNewsDrawable_;

	private String[] weekArray_;
	private String dateFormat_;

	public MyStoreNewsTileView(Context context) {
		super(context);
	}

	public MyStoreNewsTileView(Context context, AttributeSet attrs) {
		super(context, attrs);
		configureAttributes(attrs);
	}

    public MyStoreNewsTileView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		configureAttributes(attrs);
	}

	@Override
	protected void init(Context context) {
		setNewMark(false,true);
		super.init(context);
		
		// Uses the module's configured thumbnail when its resource id is non-zero, and otherwise
		// the built-in thumbnail.
		storeNewsDrawable_ = getResources().getDrawable(MyStoreNewsModule.ResourceConfig.tile_my_store_news_thumbnail != 0 ? 
				MyStoreNewsModule.ResourceConfig.tile_my_store_news_thumbnail :  R.drawable.thumbnail_mystore
				);
		
		setBgDrawables(null,storeNewsDrawable_);
	
	}
	
	private void configureAttributes(AttributeSet attrs) {
		Resources res = getContext().getResources();
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.uniqlo_global);
		// getString returns null when an attribute is absent, and a null title or subtitle then
		// suppresses all the text drawing.
		title_ = typedArray.getString(R.styleable.uniqlo_global_uq_title);
		subTitle_ = typedArray.getString(R.styleable.uniqlo_global_uq_subtitle);
		dateFormat_ = typedArray.getString(R.styleable.uniqlo_global_uq_date_format);
		int weekArrayResourceId = typedArray.getResourceId(R.styleable.uniqlo_global_uq_week_array, 0);
		weekArray_ = res.getStringArray(weekArrayResourceId);
		// The TypedArray must be recycled after reading so it can be reused.
		typedArray.recycle();
	}

	@Override
	public void render() {
		super.render();
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		// 22 = left margin text
		// 30 = line-height of date text
		// 299 = height of left rect

		titleSize_ = 36.0f * ratio_;
		subTitleSize_ = 20.0f * ratio_;
        dateTextSize_ = ratio_ * 30.0f;
        
		textsX_ = rectLeft_.left + 22.0f * ratio_;
		// With ratio_ 1 the baselines come out at top + 114.5 for the title, 144.5 for the
		// subtitle, 189.5 for the store name and 224.5 for the date, and ratio_ 2 doubles each
		// offset.
		titleY_ = rectLeft_.top + 299.0f * ratio_ / 2.0f - ratio_ * 35.0f;
		subTitleY_ = titleY_ + ratio_ * 30.0f;
		storeNameY_ = subTitleY_ + 45.0f* ratio_;
		dateTextY_ = storeNameY_ + 35.0f * ratio_;

	}

	protected void drawLeftRectContents(Canvas canvas, int bgColor, Drawable bgDrawable) {
		super.drawLeftRectContents(canvas, bgColor, bgDrawable);

		// All four strings must be non-null; if one is missing, only the parent's background is
		// drawn.
		if(title_ == null || subTitle_ == null  || storeName_ == null ||
				dateText_ == null){
			return;
		}
		
		paint_.setColor(Color.WHITE);
		paint_.setTextSize(titleSize_);
		paint_.setTypeface(tfUniqloBold_);
		canvas.drawText(title_, textsX_, titleY_, paint_);

		paint_.setColor(Color.WHITE);
		paint_.setTextSize(subTitleSize_);
		paint_.setTypeface(tfUniqloRegular_);
		canvas.drawText(subTitle_, textsX_, subTitleY_, paint_);
	
		// The store name reuses the subtitle size and typeface, and fake bold is switched off
		// again so later drawing with the shared paint is not bolded.
		paint_.setFakeBoldText(true);
		canvas.drawText(storeName_, textsX_,storeNameY_, paint_);
		paint_.setFakeBoldText(false);
		
		paint_.setColor(Color.WHITE);
        paint_.setTextSize(dateTextSize_);
    	paint_.setTypeface(tfUniqloYoubi_);
    	canvas.drawText(dateText_, textsX_, dateTextY_, paint_);
	}
    
	public void setStoreName(String storeName){
		// A null name keeps the previous value, so a recycled view goes on showing the name it was
		// last given.
		if(storeName == null){
			return;
		}
		storeName_ = storeName;
	}
	
	private void setDateText(String dateText){
		if(dateText == null){
			return;
		}
		dateText_ = dateText;
	}
	
	public void setDate(long date){
		// The date is formatted with the XML date format and weekday array; a null result is
		// ignored by setDateText.
		String dateText = DateTimeHandler.getDateAndWeekStringFromDate(date,dateFormat_, weekArray_);
		setDateText(dateText);
	}
}
