package com.dorritor.global.modules.store_locator.store_detail;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * One row of a store's details: its title, which is the view's tag, over its body, with an arrow
 * where the row leads on.
 */
public class StoreLocatorDetailItemView extends TextView {

    private String body_ = "";
    private boolean arrow_;

    public StoreLocatorDetailItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextColor(Color.DKGRAY);
        render();
    }

    public void setBody(String body) {
        body_ = body != null ? body : "";
        render();
    }

    public void setRightArrowVisible(boolean visible) {
        arrow_ = visible;
        render();
    }

    private void render() {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        String title = getTag() != null ? getTag().toString() : "";
        sb.append(title);
        sb.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length(), 0);
        sb.append(arrow_ ? "  \u203a\n" : "\n").append(body_);
        setText(sb);
    }
}
