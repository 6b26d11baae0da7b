/*
 * Owns the row background used by both settings buttons. The host calls setRatio from onMeasure,
 * onSizeChanged to place the drawable, setColorFilter as needed, and drawBackground from onDraw.
 */
package com.dorritor.global.modules.settings;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.dorritor.global.R;

public class SettingsButtonHelper {
	
	private final Context context_;
	
	private Drawable backgroundDrawable_;
	
	private Rect backgroundPadding_ = new Rect();
	
	private Rect backgroundBounds_ = new Rect();
	
	private float ratio_;

	public SettingsButtonHelper(Context context) {
		context_ = context;
		backgroundDrawable_ = context.getResources().getDrawable(R.drawable.settings_button_background);
		// The padding is read once here and added around the bounds on every size change.
		backgroundDrawable_.getPadding(backgroundPadding_);
	}
	
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		// A 611×87 base rect at (14.5, 7.5) is centered in 640×102, since 14.5+611+14.5 = 640. It
		// is then grown by the padding. With ratio 1 this gives 14, 7, 625, 94 before padding,
		// because right and bottom are computed from the already truncated left and top.
		backgroundBounds_.left = (int)(14.5f * ratio_);
		backgroundBounds_.top = (int)(7.5f * ratio_);
		backgroundBounds_.right = (int)(backgroundBounds_.left + 611 * ratio_);
		backgroundBounds_.bottom = (int)(backgroundBounds_.top + 87 * ratio_);
		backgroundBounds_.left -= backgroundPadding_.left;
		backgroundBounds_.top -= backgroundPadding_.top;
		backgroundBounds_.right += backgroundPadding_.right;
		backgroundBounds_.bottom += backgroundPadding_.bottom;
		backgroundDrawable_.setBounds(backgroundBounds_);
	}

	public void drawBackground(Canvas canvas) {
		backgroundDrawable_.draw(canvas);
	}

	public float getRatio() {
		return ratio_;
	}

	public void setRatio(float ratio) {
		this.ratio_ = ratio;
	}
	
	public void setColorFilter(ColorFilter filter){
		backgroundDrawable_.setColorFilter(filter);
	}
}
