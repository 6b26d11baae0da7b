/*
 * Paints a vertical linear gradient over the whole view, color0 at the top to color1 at the
 * bottom, colors which XML attributes can override. When the parent leaves the height unspecified,
 * the height is 5 px scaled by the width's ratio to 640. The gradient shader is cached and rebuilt
 * only when the measured height differs from the last drawn rectangle's bottom.
 */
package com.dorritor.global.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.dorritor.global.R;

public class FrameShadowView extends View {

	/**
	 * Base size for image resources
	 */
	private static final float BASE_WIDTH = 640f;
	
	/**
	 * Base size for image resources
	 */
	private static final float BASE_HEIGHT = 5f;
	
    private float ratio_ = 1;
	private Paint paint_ = new Paint(Paint.ANTI_ALIAS_FLAG);
	private LinearGradient gradient_ = null;
	private Rect rect_ = new Rect();
	/**
	 * The alpha byte is zero, so the default top color is fully transparent while the bottom one
	 * is opaque.
	 */
	private int color0 = 0xC0C0C0;
	private int color1 = 0xFFC0C0C0;

	public FrameShadowView(Context context) {
		super(context);
	}

	public FrameShadowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		configureAttributes(context, attrs);
	}

	public FrameShadowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		configureAttributes(context, attrs);
	}
	
	private void configureAttributes(Context context, AttributeSet attrs) {
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.uniqlo_global);
		color0 = typedArray.getColor(R.styleable.uniqlo_global_uq_color_gradient_top, color0);
		color1 = typedArray.getColor(R.styleable.uniqlo_global_uq_color_gradient_bottom, color1);
		typedArray.recycle();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Built from the height at the first draw and rebuilt whenever that height changes.
		if(gradient_ == null || rect_.bottom != getMeasuredHeight()) {
			gradient_ = new LinearGradient(0, 0, 0, getMeasuredHeight(), color0, color1, Shader.TileMode.CLAMP);
		}
		rect_.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
		paint_.setShader(gradient_);
		canvas.drawRect(rect_, paint_);
	}
	
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        
        // Width relative to the 640 px base; at 1080 wide the ratio is 1.6875 and an unspecified
        // height becomes (int) 8.4375 = 8 px.
        ratio_ = ((float) MeasureSpec.getSize(widthMeasureSpec)) / BASE_WIDTH;
        
        int heightSpec = MeasureSpec.getMode(heightMeasureSpec);
        int h;
        if(heightSpec == MeasureSpec.UNSPECIFIED) {
        	// Usually, this situation happens when parent view is horizontal LinearLayout.
        	h = (int)(BASE_HEIGHT * ratio_);
        }
        else {
        	// For exact and at-most modes the offered size is taken as is.
        	h = MeasureSpec.getSize(heightMeasureSpec);
        }
        super.setMeasuredDimension(w, h);
    }

	
}
