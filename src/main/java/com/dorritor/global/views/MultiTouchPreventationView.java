package com.dorritor.global.views;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.dorritor.global.common.UserInterfaceUtils;

/**
 * Wraps a screen's view and drops the touches of a second finger.
 */
public class MultiTouchPreventationView extends FrameLayout {

    public MultiTouchPreventationView(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return UserInterfaceUtils.preventMultiTouchEvent(ev) || super.dispatchTouchEvent(ev);
    }
}
