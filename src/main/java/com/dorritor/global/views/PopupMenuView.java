/*
 * Builds a vertical white panel whose first child is a title text, hidden until a title is set,
 * followed by one button per link. A click on a button hands the panel and that button's link to
 * the registered listener. The title must stay at child index 0, because setLinkData removes
 * everything after it before adding new buttons. The listener is read when a click happens, so it
 * can be set or replaced after the buttons exist.
 */
package com.dorritor.global.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorritor.global.common.FontManager;
import com.dorritor.global.models.gen.LinkData;

import java.util.List;

/**
 * A menu of links: a title, then one button per link, labelled with the link's label.
 */
public class PopupMenuView extends LinearLayout {

    public interface PopupMenuListener {
        void onClose(PopupMenuView view);

        /**
         * Receives the menu and the link of the button that was pressed.
         */
        void onButtonClick(PopupMenuView view, LinkData linkData);
    }

    private final TextView title_;
    /**
     * May stay null; clicks are then ignored.
     */
    private PopupMenuListener listener_;

    public PopupMenuView(Context context) {
        this(context, null);
    }

    public PopupMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        title_ = new TextView(context);
        title_.setTextColor(Color.BLACK);
        title_.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title_.setGravity(Gravity.CENTER);
        title_.setTypeface(FontManager.getInstance().get(FontManager.Type.UNIQLO_BOLD));
        // GONE takes the title out of the layout, so a menu without a title leaves no gap for it;
        // setPopUpTitle makes it visible.
        title_.setVisibility(GONE);
        addView(title_, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setPopupMenuListener(PopupMenuListener listener) {
        listener_ = listener;
    }

    public void setPopUpTitle(String title) {
        title_.setText(title);
        title_.setVisibility(VISIBLE);
    }

    /** Replaces the buttons with one for each link. */
    public void setLinkData(List<LinkData> links) {
        // Keeps child 0, the title, and removes every earlier button; when only the title is there
        // the count is 1 - 1 = 0 and nothing is removed.
        removeViews(1, getChildCount() - 1);
        // links must not be null; an empty list leaves the title alone.
        for (final LinkData link : links) {
            Button b = new Button(getContext());
            b.setText(link.getLinkLabel());
            b.setTextColor(Color.WHITE);
            b.setBackgroundColor(0xFFCC0000);
            // Each handler captures its own final link, so a button reports the link it was built
            // from, even after later calls.
            b.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    if (listener_ != null) {
                        listener_.onButtonClick(PopupMenuView.this, link);
                    }
                }
            });
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // The 8 is in raw pixels, not density-scaled, unlike the title's sp text size.
            lp.topMargin = 8;
            addView(b, lp);
        }
    }
}
