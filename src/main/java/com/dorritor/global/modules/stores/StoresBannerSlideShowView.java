package com.dorritor.global.modules.stores;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.dorritor.global.views.DisableParentViewPagerInteraction;

/**
 * The pager of the banner tile. It keeps its horizontal drags from the home cube, knows whether a
 * finger is on it, and tells when a finger moved it to another page.
 */
public class StoresBannerSlideShowView extends ViewPager implements DisableParentViewPagerInteraction {

    public interface UserOperationListener {
        void onPageChanged(ViewPager pager, int oldPage, int newPage);
    }

    private UserOperationListener userOperationListener_;
    private boolean touched_;

    public StoresBannerSlideShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUserOperationListener(UserOperationListener listener) {
        userOperationListener_ = listener;
    }

    /** True while a finger is on the pager. */
    public boolean isTouched() {
        return touched_;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        touched_ = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
        int before = getCurrentItem();
        boolean handled = super.onTouchEvent(ev);
        if (action == MotionEvent.ACTION_UP && before != getCurrentItem() && userOperationListener_ != null) {
            userOperationListener_.onPageChanged(this, before, getCurrentItem());
        }
        return handled;
    }
}
