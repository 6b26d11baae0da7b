/*
 * Scales the fixed pixel sizes of child views by the ratio of the layout's offered width to a base
 * width, which defaults to 640 and can be set from XML. During measurement each child that has no
 * tag gets its positive width and height scaled once, and then the normal relative layout
 * measurement runs on the changed params.
 */
package com.dorritor.global.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.dorritor.global.R;

public class AutoResizeRelativeLayout extends RelativeLayout {

	private int baseWidth_ = 640;
	private float ratio_ = 1.0f;


	public AutoResizeRelativeLayout(Context context) {
		super(context);
	}


	public AutoResizeRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		configureAttributes(context, attrs);
	}


	public AutoResizeRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		configureAttributes(context, attrs);
	}


	private void configureAttributes(Context context, AttributeSet attrs) {

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.uniqlo_global);
		baseWidth_ = a.getDimensionPixelSize(R.styleable.uniqlo_global_uq_base_width, baseWidth_);
		a.recycle();
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec);
		// With a 1280 px width spec and the default base of 640, the ratio is 2.0, so a child
		// declared 100 px wide becomes 200 px.
		ratio_ = w / (float) baseWidth_;

		// Each child's layout params are scaled only once; the tag marks a child as already processed
		for (int i = 0; i < getChildCount(); ++i) {
			View v = getChildAt(i);
			if (v.getTag() == null) {
				LayoutParams params = (LayoutParams) v.getLayoutParams();
				// Storing the params as the tag keeps later measure passes from scaling the same
				// child again; a child that already carries a tag of its own is never scaled.
				v.setTag(params);
				// Only positive sizes are scaled, so MATCH_PARENT and WRAP_CONTENT, which are
				// negative constants, pass through unchanged.
				if (params.width > 0)
					params.width = (int) (params.width * ratio_);
				if (params.height > 0)
					params.height = (int) (params.height * ratio_);
			}
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

}
