/*
 * Draws the chirashi tile: a twin-panel tile whose left panel shows two title lines, a subtitle
 * and a date range. Texts and formats come from XML attributes. onMeasure turns fixed design
 * offsets into pixel positions using the inherited ratio_ and rectLeft_, and setDataSource fills
 * the date line from a ChirashiItem. Both a measure pass and a data bind must happen before the
 * text appears where intended.
 */
package com.dorritor.global.modules.chirashi;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.dorritor.global.R;
import com.dorritor.global.models.DateTimeHandler;
import com.dorritor.global.models.gen.ChirashiItem;
import com.dorritor.global.tile.TilesBaseTwinView;

public class ChirashiTileView extends TilesBaseTwinView {
    private float titleSize_, subTitleSize_, textY_, titleY_, title2Y_, subTitleY_, dateTextSize_;
    private Drawable chirashiDrawable_;
	private float textsX_;
	private String title_, title2_, subTItle_, dateFormat_, titleFormat_;
	private String[] weekArray_;
    private String dateText_ = "";
    private ChirashiItem item_;
    
	public ChirashiTileView(Context context) {
        super(context);
    }

    public ChirashiTileView(Context context, AttributeSet attrs) {
        super(context, attrs);
        configureAttributes(attrs);
    }

    public ChirashiTileView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        configureAttributes(attrs);
    }

    @Override
    protected void init(Context context) {
    	this.setNewMark(false, true);
        super.init(context);
        
        // Uses the configured thumbnail id when it is non-zero, and otherwise the bundled
        // thumbnail_chirashi drawable. The drawable is passed as the second background and null as
        // the first.
        chirashiDrawable_ = getResources().getDrawable(
        		(ChirashiModule.ResourceConfig.tile_chirashi_thumbnail != 0) ? ChirashiModule.ResourceConfig.tile_chirashi_thumbnail : R.drawable.thumbnail_chirashi);
        
        setBgDrawables(null, chirashiDrawable_);

    }

    private void configureAttributes(AttributeSet attrs) {
    	TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.uniqlo_global);
    	title_ =  a.getString(R.styleable.uniqlo_global_uq_text);
    	title2_ =  a.getString(R.styleable.uniqlo_global_uq_text2);
    	subTItle_ = a.getString(R.styleable.uniqlo_global_uq_subtitle);
		titleFormat_ = a.getString(R.styleable.uniqlo_global_uq_title);
    	dateFormat_ = a.getString(R.styleable.uniqlo_global_uq_date_format);
    	// The week-array attribute must be set, because with the default 0 getStringArray throws.
    	int resourceId = a.getResourceId(R.styleable.uniqlo_global_uq_week_array, 0);
    	weekArray_ = getContext().getResources().getStringArray(resourceId);
    	a.recycle();
    }
    
    @Override
    public void render() {
    	super.render();
    }

    public void setDateText(String dateText)
    {
        this.dateText_ = dateText;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Positions are design offsets times ratio_. At ratio_ 1 the title baseline is at top +
        // 124.5, the second title 37.5 lower at 162, the subtitle at 192 and the date at 232, all
        // 22 in from the left panel's edge.
        this.titleSize_ = 36.0f * this.ratio_;
        this.subTitleSize_ = 20.0f * this.ratio_;
        this.dateTextSize_ = 30.0f * this.ratio_;
        this.textsX_ = this.rectLeft_.left + 22.0f * this.ratio_;
        this.titleY_ = this.rectLeft_.top + 299.0f * this.ratio_ / 2.0f - 25.0f * this.ratio_;
        this.title2Y_ = this.titleY_ + 37.5f * this.ratio_;
        this.subTitleY_ = this.title2Y_ + 30.0f * this.ratio_;
        this.textY_ = this.subTitleY_ + 40.0f * this.ratio_;
    }
    
    @Override
	protected void drawLeftRectContents(Canvas canvas, int bgColor, Drawable bgDrawable) {
    	super.drawLeftRectContents(canvas, bgColor, bgDrawable);
        // Text is drawn only when all three labels came from XML; the Context-only constructor
        // leaves them null, so only the background shows. dateText_ starts empty, so the date line
        // stays blank until setDataSource runs.
        if (title_ == null || title2_ == null || subTItle_ ==null || dateText_ == null) {
            return;
        }
    	// The titles use the bold face at 36 units, the subtitle the regular face at 20, and the
    	// date a third face at 30, all in opaque white.
    	this.paint_.setColor(0xffffffff);
    	this.paint_.setTextSize(titleSize_);
    	this.paint_.setTypeface(tfUniqloBold_);
    	canvas.drawText(title_, textsX_, titleY_, paint_);
    	canvas.drawText(title2_, textsX_, title2Y_, paint_);
    	this.paint_.setColor(0xffffffff);
    	this.paint_.setTextSize(this.subTitleSize_);
        this.paint_.setTypeface(this.tfUniqloRegular_);
    	canvas.drawText(subTItle_, textsX_, subTitleY_, paint_);
    	this.paint_.setColor(0xffffffff);
    	this.paint_.setTextSize(this.dateTextSize_);
    	this.paint_.setTypeface(this.tfUniqloYoubi_);
    	canvas.drawText(dateText_, textsX_, textY_, paint_);
    }

	public void setDataSource(ChirashiItem chirashiItem) {
		item_ = chirashiItem;
		// Both dates go through the same date format and weekday names, and titleFormat_ then
		// joins them with the start first and the end second. For example, "%s - %s" gives "start
		// - end". A null titleFormat_ makes String.format throw.
		String startDate = DateTimeHandler.getDateAndWeekStringFromDate(chirashiItem.getStartDatetime(), dateFormat_, weekArray_);
		String endDate = DateTimeHandler.getDateAndWeekStringFromDate(chirashiItem.getEndDatetime(), dateFormat_, weekArray_);
		String date = String.format(titleFormat_, startDate, endDate);
		// setDateText does not redraw by itself, so invalidate follows.
		setDateText(date);
		invalidate();
	}
}
