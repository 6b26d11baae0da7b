package com.dorritor.global.common;

/**
 * Passes the vertical scrolls of the home pages to the home cube, which hides its tutorial
 * popups while the user scrolls.
 */
public class UQSanjikuManager {

    public interface OnSanjikuScrollListener {
        void onSanjikuScroll(float dy);
    }

    private static final UQSanjikuManager instance_ = new UQSanjikuManager();

    private OnSanjikuScrollListener listener_;

    public static UQSanjikuManager getInstance() {
        return instance_;
    }

    public void setOnSanjikuScrollListener(OnSanjikuScrollListener listener) {
        listener_ = listener;
    }

    /** dy is positive when the finger moves up. */
    public void displatchSanjikuOnScroll(float dy) {
        if (listener_ != null) {
            listener_.onSanjikuScroll(dy);
        }
    }
}
