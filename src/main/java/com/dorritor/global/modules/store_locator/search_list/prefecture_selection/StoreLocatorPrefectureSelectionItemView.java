/*
 * A text row built in code for the prefecture list that keeps the PrefectureItem it shows, so a
 * click handler can get the item back from the view.
 */
package com.dorritor.global.modules.store_locator.search_list.prefecture_selection;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.dorritor.global.models.gen.PrefectureItem;

/**
 * One row of the prefecture list: the prefecture's name.
 */
public class StoreLocatorPrefectureSelectionItemView extends TextView {

    private PrefectureItem dataSource_;

    public StoreLocatorPrefectureSelectionItemView(Context context) {
        super(context);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        setTextColor(Color.DKGRAY);
        setGravity(Gravity.CENTER_VERTICAL);
        // Converts 16dp to pixels for the screen's density; for example, density 2 gives 32 pixels
        // of padding on every side.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());
        setPadding(pad, pad, pad, pad);
    }

    public void setDataSource(PrefectureItem item) {
        dataSource_ = item;
        // A null item throws here, since its name is read at once.
        setText(item.getName());
    }

    public PrefectureItem getDataSource() {
        return dataSource_;
    }
}
