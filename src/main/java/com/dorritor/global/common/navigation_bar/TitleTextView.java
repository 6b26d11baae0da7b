/*
 * Switches a title between two pixel text sizes: the minimum once the text wraps to two or more
 * lines, the maximum for a single line. Each setter and setText reapply the choice. Before any
 * layout the line count is 0 and the size is left unchanged.
 */
package com.dorritor.global.common.navigation_bar;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class TitleTextView extends TextView {
    /**
     * Pixel defaults until NavigationBarView supplies bounds scaled by its ratio.
     */
    private float maxTextSize = 21.0f;
    private float minTextSize = 17.0f;

    public TitleTextView(Context context) {
        super(context);
    }

    public TitleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TitleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setMaxTextSizePx(float size) {
        maxTextSize = size;
        adjustTextSize();
    }

    public void setMinTextSizePx(float size) {
        minTextSize = size;
        adjustTextSize();
    }

    private void adjustTextSize() {
        // getLineCount reads the current layout, so the choice follows the text as it was last
        // laid out.
        if (getLineCount() >= 2) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX , minTextSize);
        } else if (getLineCount() > 0) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX , maxTextSize);
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        adjustTextSize();
    }
}
