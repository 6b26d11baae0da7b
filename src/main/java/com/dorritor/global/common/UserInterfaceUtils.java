package com.dorritor.global.common;

import android.content.Context;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

import com.dorritor.global.fragments.DisableMultiTouchPreventation;

/**
 * Helpers shared by the views and fragments.
 */
public class UserInterfaceUtils {

    /** True for touch events of a second finger, which screens ignore. */
    public static boolean preventMultiTouchEvent(MotionEvent ev) {
        return ev.getPointerCount() > 1 || ev.getActionIndex() > 0;
    }

    /** True when the fragment's class is marked DisableMultiTouchPreventation. */
    public static boolean checkMultiTouchPreventationDisabled(Fragment fragment) {
        return fragment.getClass().isAnnotationPresent(DisableMultiTouchPreventation.class);
    }

    public static void hideSoftwareKeyboard(Context context, IBinder windowToken) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(windowToken, 0);
        }
    }

    /** Stops a web view that is going away and frees what it holds. */
    public static void releaseWebView(WebView webView) {
        if (webView != null) {
            webView.stopLoading();
            webView.setWebViewClient(null);
            webView.setWebChromeClient(null);
            webView.destroy();
        }
    }

    public interface BounceListener {
        /** distance is how far the finger has moved past the enabled edge since the stroke began. */
        void onBouncing(long strokeTime, float distance);

        void onBounceCancelled(long strokeTime);
    }

    /**
     * Follows a horizontal drag and, at an enabled edge (right-wards at the left edge, left-wards
     * at the right edge), takes it over as a bounce until the finger lifts.
     */
    public static class Bouncer {
        private BounceListener listener_;
        private boolean leftEnabled_;
        private boolean rightEnabled_;
        private float startX_;
        private long startTime_;
        private boolean bouncing_;

        public void setBounceListener(BounceListener listener) {
            listener_ = listener;
        }

        public void setLeftEnabled(boolean enabled) {
            leftEnabled_ = enabled;
        }

        public void setRightEnabled(boolean enabled) {
            rightEnabled_ = enabled;
        }

        public void onInterceptTouchEvent(MotionEvent ev) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                startX_ = ev.getX();
                startTime_ = ev.getEventTime();
                bouncing_ = false;
            }
        }

        /** True while the event belongs to a bounce. */
        public boolean onTouchEvent(MotionEvent ev) {
            switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onInterceptTouchEvent(ev);
                return false;
            case MotionEvent.ACTION_MOVE:
                float distance = ev.getX() - startX_;
                if ((distance > 0 && leftEnabled_) || (distance < 0 && rightEnabled_)) {
                    bouncing_ = true;
                    if (listener_ != null) {
                        listener_.onBouncing(ev.getEventTime() - startTime_, distance);
                    }
                    return true;
                }
                return bouncing_;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean was = bouncing_;
                bouncing_ = false;
                if (was && listener_ != null) {
                    listener_.onBounceCancelled(ev.getEventTime() - startTime_);
                }
                return was;
            default:
                return bouncing_;
            }
        }
    }
}
