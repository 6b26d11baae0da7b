/*
 * Draws a news tile: in the left rectangle of TilesBaseTwinView it writes a title, a subtitle and
 * a date line over a background drawable. Title, subtitle, date format and weekday labels come
 * from XML attributes. setDataSource formats a news date into dateText_, and setImageDesc changes
 * the image source. Text positions and sizes are recomputed in onMeasure from the base class's
 * ratio_ and rectLeft_. The background starts as an UmekusaDrawable and is replaced by the
 * descriptor's drawable once one is available.
 */
package com.dorritor.global.modules.news;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.dorritor.global.R;
import com.dorritor.global.drawable.UmekusaDrawable;
import com.dorritor.global.models.DateTimeHandler;
import com.dorritor.global.models.gen.News;
import com.dorritor.global.models.global.ImageManager;
import com.dorritor.global.tile.TilesBaseTwinView;

public class NewsTileView extends TilesBaseTwinView{

	private float titleY_;
	private float titleSize_;
	private float subTitleY_;
	private float subTitleSize_;
	private float dateTextSize_;

	private ImageManager.ImageDescriptor imageDesc_;

	/**
	 * Drawable passed as the second argument of setBgDrawables; null means the descriptor is asked
	 * for its drawable on the next draw.
	 */
	private Drawable drawable_ = null;

	private float textY_;

	private float textsX_;
	private String dateFormat_;
	private String[] weekArray_;

	/**
	 * Starts empty rather than null, so the null check in drawLeftRectContents does not block
	 * drawing before any news arrives.
	 */
	private String dateText_ = "";

	private String title_;
	private String subTitle_;
	
	/**
	 * No attributes are read here, so title_ and subTitle_ stay null and drawLeftRectContents
	 * draws no text or image.
	 */
	public NewsTileView(Context context) {
		super(context);
	}

	public NewsTileView(Context context, AttributeSet attrs) {
		super(context, attrs);
		configureAttributes(attrs);
	}

	public NewsTileView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		configureAttributes(attrs);
	}

	@Override
	protected void init(Context context) {
		super.init(context);

		// Placeholder background shown until an image drawable is set; the new mark starts as
		// setNewMark(false, true).
		this.drawable_ = new UmekusaDrawable();
		setBgDrawables(null, this.drawable_);

		// New mark
		setNewMark(false, true);
	}

	private void configureAttributes(AttributeSet attrs) {
		Resources res = getContext().getResources();

		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.uniqlo_global);
		title_ = a.getString(R.styleable.uniqlo_global_uq_title);
		subTitle_ = a.getString(R.styleable.uniqlo_global_uq_subtitle);
		dateFormat_ = a.getString(R.styleable.uniqlo_global_uq_date_format);

		// The layout editor cannot resolve the resource, so seven fixed labels, Sunday first, are
		// used instead.
		if (isInEditMode()){
			weekArray_ = new String[]{"(Su)","(M)","(Tu)","(W)","(Th)","(F)","(Sa)"};
		}else{
			int resId = a.getResourceId(R.styleable.uniqlo_global_uq_week_array, 0);
			weekArray_ = res.getStringArray(resId);
		}

		// The TypedArray must be returned after reading; every value needed has already been
		// copied out.
		a.recycle();
	}

	@Override
	public void render() {
		super.render();
	}

	public void setDateText(String dateText){
		this.dateText_ = dateText;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Sizes scale from base units; for example, ratio_ 0.5 gives title 18, subtitle 10 and
		// date 15 pixels.
		titleSize_ = ratio_ * 36.0f;
		subTitleSize_ = ratio_ * 20.0f;
		dateTextSize_ = ratio_ * 30.0f;

		textsX_ = rectLeft_.left + (22.0f*ratio_);
		// These are text baselines. With ratio_ 1 and rectLeft_.top 0: title 299/2 - 8 = 141.5,
		// subtitle 171.5, date 211.5.
		titleY_ = rectLeft_.top + (299.0f*ratio_)/2.0f - 8.0f*ratio_;
		subTitleY_ = this.titleY_ + 30.0f*ratio_;
		textY_ = this.subTitleY_ + 40.0f*ratio_;
	}

	@Override
	protected void drawLeftRectContents(Canvas canvas, int bgColor,
			Drawable bgDrawable) {
		super.drawLeftRectContents(canvas, bgColor, bgDrawable);
		// Beyond the base drawing, nothing is added until all three strings are non-null.
		if (title_ != null && subTitle_ != null && dateText_ != null){
			drawTextContents(canvas);
			// After setImageDesc clears drawable_, the drawable is taken from the new descriptor.
			// If it returns null, the next draw asks again.
			if (this.drawable_ == null && this.imageDesc_ != null){
				this.drawable_ = this.imageDesc_.getDrawable();
			}
			if (this.drawable_ != null){
				setBgDrawables(null, this.drawable_);
				invalidate();
			}
		}
	}

	/**
	 * paint_ is shared, so color, size and typeface are set again before each line; all three
	 * lines start at the same x.
	 */
	protected void drawTextContents(Canvas canvas) {
		paint_.setColor(Color.WHITE);
		paint_.setTextSize(titleSize_);
		paint_.setTypeface(tfUniqloBold_);
		canvas.drawText(title_, this.textsX_, this.titleY_, paint_);

		paint_.setColor(Color.WHITE);
		paint_.setTextSize(subTitleSize_);
		paint_.setTypeface(tfUniqloRegular_);
		canvas.drawText(subTitle_, this.textsX_, this.subTitleY_, paint_);

		paint_.setColor(Color.WHITE);
		paint_.setTextSize(dateTextSize_);
		paint_.setTypeface(tfUniqloYoubi_);

		canvas.drawText(dateText_, this.textsX_, this.textY_, paint_);
	}


	public ImageManager.ImageDescriptor getImageDesc() {
		return imageDesc_;
	}

	public void setImageDesc(ImageManager.ImageDescriptor imageDesc) {
		this.imageDesc_ = imageDesc;
		// Clearing drawable_ makes the next drawLeftRectContents fetch from the new descriptor.
		this.drawable_ = null;
		invalidate();
	}

	/**
	 * Only the date comes from the news item, formatted with the XML date format and weekday
	 * labels; the title and subtitle stay as set from attributes.
	 */
	public void setDataSource(News news){
		String dateString = DateTimeHandler.getDateAndWeekStringFromDate(news.getDate(), dateFormat_, weekArray_);
		this.setDateText(dateString);

		invalidate();
	}


}
