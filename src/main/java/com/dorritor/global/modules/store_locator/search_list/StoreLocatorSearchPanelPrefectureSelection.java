package com.dorritor.global.modules.store_locator.search_list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.dorritor.global.models.gen.PrefectureItem;

/**
 * The search panel's prefecture button: the selected prefecture's name, or its hint while none
 * is selected, with a clear mark at its right end while one is.
 */
public class StoreLocatorSearchPanelPrefectureSelection extends TextView {

    public interface OnClearButtonClickedListener {
        void onClick(StoreLocatorSearchPanelPrefectureSelection v);
    }

    private PrefectureItem selected_;
    private OnClearButtonClickedListener clearListener_;
    private boolean clearPressed_;

    public StoreLocatorSearchPanelPrefectureSelection(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSelectedPrefecture(PrefectureItem item) {
        selected_ = item;
        setText(item != null ? item.getName() + "  \u00d7" : null);
    }

    public PrefectureItem getSelectedPrefecture() {
        return selected_;
    }

    public void setOnClearButtonClickedListener(OnClearButtonClickedListener listener) {
        clearListener_ = listener;
    }

    /** A touch on the right end, where the clear mark is, clears instead of clicking. */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean onClear = selected_ != null && ev.getX() > getWidth() - getHeight();
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            clearPressed_ = onClear;
            break;
        case MotionEvent.ACTION_UP:
            if (clearPressed_ && onClear && clearListener_ != null) {
                clearPressed_ = false;
                clearListener_.onClick(this);
                return true;
            }
            break;
        default:
            break;
        }
        return clearPressed_ || super.onTouchEvent(ev);
    }
}
