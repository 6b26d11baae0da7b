/*
 * Reserves the space of a navigation bar: the width it is given is kept, and its height is 88/640
 * of that width. For example, 1080 px gives ratio 1.6875 and 148 px high. It scales from the width
 * in every orientation.
 */
package com.dorritor.global.common.navigation_bar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class NavigationBarSpacer extends View {
    private float ratio_ = 1.0f;

    public NavigationBarSpacer(Context context) {
        super(context);
    }

    public NavigationBarSpacer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NavigationBarSpacer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        ratio_ = w / 640.0f;
        setMeasuredDimension((int) (ratio_ * 640.0f), (int) (88.0f * ratio_));
    }
}
