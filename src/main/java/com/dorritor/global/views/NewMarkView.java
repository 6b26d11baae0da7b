/*
 * Draws the new_mark drawable at 92 x 93 units on a 640-unit reference width. It is scaled by the
 * screen width that DisplayAttributes reports, or left unscaled when that class has no instance.
 * onMeasure computes the size, the drawable bounds and two offsets, and onDraw then stretches the
 * drawable over those bounds.
 */
package com.dorritor.global.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.dorritor.global.R;
import com.dorritor.global.common.DisplayAttributes;

public class NewMarkView extends View {
    private Drawable newMark_;
    private Rect rect_ = new Rect();
    private Paint paint_ = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Path path1_ = new Path();
    private Path path2_ = new Path();
    private Path path3_ = new Path();

    /**
     * Scaled offsets recomputed on each measure, which overwrites any value set through the
     * setters.
     */
    private int relativeX;
    private int relativeY;

	{
		path1_.moveTo(3, 0);// 始点
		path1_.lineTo(45, 0);
		path1_.lineTo(91, 46);
		path1_.lineTo(91, 88);
		path1_.close();// 終点

		path2_.moveTo(3, 0);// 始点
		path2_.lineTo(10, 0);
		path2_.lineTo(10, 6);
		path2_.lineTo(0, 6);
		path2_.close();// 終点

		path3_.moveTo(87, 82);// 始点
		path3_.lineTo(91, 82);
		path3_.lineTo(91, 90);
		path3_.lineTo(87, 92);
		path3_.close();// 終点
	}

    public NewMarkView(Context context) {
        super(context);
        init(context);
    }

    public NewMarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NewMarkView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.newMark_ = getResources().getDrawable(R.drawable.new_mark);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	float ratio = 1.0f;
    	if (DisplayAttributes.getInstance() != null) {
    		// Example: a 1080 px screen gives ratio 1.6875, so the view measures (int)155.25 = 155
    		// by (int)156.9375 = 156 px, relativeX is (int)8.4375 = 8 and relativeY is (int)10.125
    		// = 10.
    		ratio = (float) DisplayAttributes.getInstance().getWidth() / 640.0f;
    	}
    	final float newMarkWidth = 92.0f * ratio;
    	final float newMarkHeight = 93.0f * ratio;

		// The parent's measure specs are ignored; the size depends only on the screen width.
		setMeasuredDimension((int) newMarkWidth, (int) newMarkHeight);

		this.relativeX = (int) (5.0f * ratio);
		this.relativeY = (int) (6.0f * ratio);

        rect_.set(0, 0, (int) newMarkWidth, (int) newMarkHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Bounds are reapplied on every draw because rect_ can change after each measure.
        this.newMark_.setBounds(rect_);
        this.newMark_.draw(canvas);
    }

	public int getRelativeX() {
		return relativeX;
	}

	public void setRelativeX(int relativeX) {
		this.relativeX = relativeX;
	}

	public int getRelativeY() {
		return relativeY;
	}

	public void setRelativeY(int relativeY) {
		this.relativeY = relativeY;
	}
}
