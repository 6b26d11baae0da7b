/*
 * Builds, in code, a horizontal row of three child views: the here button, the store title and the
 * route button. Each button's click goes to a listener the owner sets. That listener is checked
 * for null at click time, so it can be set or replaced after construction. setBalloonMode shows
 * both buttons in FULL mode and hides them in NOICON mode, leaving only the title.
 */
package com.dorritor.global.modules.store_locator;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorritor.global.R;

/**
 * The balloon over a store's marker: its name and, in FULL mode, the buttons that show the way
 * from the user's position or open the route.
 */
public class MapBalloonView extends LinearLayout {

    public enum BALLOON_MODE {
        FULL, NOICON
    }

    public interface OnClickButtonEventListener {
        void onClick();
    }

    private final TextView title_;
    private final ImageView left_;
    private final ImageView right_;
    private OnClickButtonEventListener leftListener_;
    private OnClickButtonEventListener rightListener_;

    public MapBalloonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        left_ = new ImageView(context);
        left_.setImageResource(R.drawable.map_btn_here);
        title_ = new TextView(context);
        title_.setTextColor(Color.BLACK);
        // 12 pixels on each side keep the title off the buttons; the value is raw pixels, not
        // scaled for density.
        title_.setPadding(12, 0, 12, 0);
        right_ = new ImageView(context);
        right_.setImageResource(R.drawable.map_btn_route);
        addView(left_);
        addView(title_);
        addView(right_);
        // Clicks are routed through the listener fields rather than to a fixed action, so the
        // setters below can change the action at any time.
        left_.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (leftListener_ != null) {
                    leftListener_.onClick();
                }
            }
        });
        right_.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (rightListener_ != null) {
                    rightListener_.onClick();
                }
            }
        });
    }

    public void setTitle(String title) {
        title_.setText(title);
    }

    public void setBalloonMode(BALLOON_MODE mode) {
        // GONE rather than INVISIBLE, so in NOICON mode the buttons take no space and the balloon
        // shrinks to the title.
        int visibility = mode == BALLOON_MODE.FULL ? VISIBLE : GONE;
        left_.setVisibility(visibility);
        right_.setVisibility(visibility);
    }

    public void setOnclickLeftButtonEventListener(OnClickButtonEventListener listener) {
        leftListener_ = listener;
    }

    public void setOnclickRightButtonEventListener(OnClickButtonEventListener listener) {
        rightListener_ = listener;
    }
}
