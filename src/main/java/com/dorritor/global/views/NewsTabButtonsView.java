/*
 * Builds two equal-width text tabs from the tab_button_titles array, in TAB_INDEX order, and calls
 * the listener stored for a tab when it is tapped. setTabIndex only recolours the tabs; a tap does
 * not change the selection by itself, so the caller has to call setTabIndex from its listener. The
 * first tab is marked selected on creation.
 */
package com.dorritor.global.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorritor.global.R;

/**
 * The two news tabs, the brand's news and the user's store news; the selected one is marked.
 */
public class NewsTabButtonsView extends LinearLayout {

    public enum TAB_INDEX {
        UNIQLO_NEWS, MYSTORE_NEWS
    }

    public interface OnClickButtonEventListener {
        void onClick();
    }

    /**
     * Both arrays are indexed by TAB_INDEX ordinal, so the enum order has to match the order of
     * the string array, which needs at least two titles.
     */
    private final TextView[] tabs_ = new TextView[2];
    private final OnClickButtonEventListener[] listeners_ = new OnClickButtonEventListener[2];

    public NewsTabButtonsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        String[] titles = context.getResources().getStringArray(R.array.tab_button_titles);
        for (int i = 0; i < tabs_.length; i++) {
            // Copied to a final local so each click listener keeps its own tab index.
            final int index = i;
            tabs_[i] = new TextView(context);
            tabs_[i].setText(titles[i]);
            tabs_[i].setGravity(Gravity.CENTER);
            tabs_[i].setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // A tab with no listener set ignores taps.
                    if (listeners_[index] != null) {
                        listeners_[index].onClick();
                    }
                }
            });
            addView(tabs_[i], new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        setTabIndex(TAB_INDEX.UNIQLO_NEWS);
    }

    public void setOnclickButtonUniqloNewsEventListener(OnClickButtonEventListener listener) {
        listeners_[TAB_INDEX.UNIQLO_NEWS.ordinal()] = listener;
    }

    public void setOnclickButtonMyStoreNewsEventListener(OnClickButtonEventListener listener) {
        listeners_[TAB_INDEX.MYSTORE_NEWS.ordinal()] = listener;
    }

    public void setTabIndex(TAB_INDEX index) {
        for (int i = 0; i < tabs_.length; i++) {
            // Exactly one tab is coloured as selected; the other gets the grey colours.
            boolean selected = i == index.ordinal();
            tabs_[i].setBackgroundColor(selected ? 0xFFCC0000 : 0xFFDDDDDD);
            tabs_[i].setTextColor(selected ? Color.WHITE : Color.DKGRAY);
        }
    }
}
