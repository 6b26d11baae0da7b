/*
 * Reads the uq_store_locator_search_selection_items attribute, an array of string-array resources,
 * and builds one full-width check box per entry, stacked vertically. Two parallel arrays keep each
 * resource id and its box at the same index. This lets callers read or restore the check states by
 * position, look a box up by its array id, or get a box's label. With no attribute set, both
 * arrays stay empty and every query reports nothing checked.
 */
package com.dorritor.global.modules.store_locator.search_list;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.dorritor.global.R;

/**
 * The search panel's check boxes, one per item array of uq_store_locator_search_selection_items;
 * each array's first entry is its label.
 */
public class StoreLocatorSearchPanelItemsSelectorView extends LinearLayout {

    /**
     * Start empty rather than null so the getters work when the attribute is missing.
     */
    private int[] itemArrayIds_ = new int[0];
    private CheckBox[] boxes_ = new CheckBox[0];

    public StoreLocatorSearchPanelItemsSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The styled attributes are recycled right after the one id is read, before the nested
        // array is opened.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.uniqlo_global);
        int itemsId = a.getResourceId(R.styleable.uniqlo_global_uq_store_locator_search_selection_items, 0);
        a.recycle();
        if (itemsId != 0) {
            Resources res = context.getResources();
            TypedArray items = res.obtainTypedArray(itemsId);
            // Sized together so that index i refers to the same item in both arrays.
            itemArrayIds_ = new int[items.length()];
            boxes_ = new CheckBox[items.length()];
            for (int i = 0; i < itemArrayIds_.length; i++) {
                // An entry that is not a resource yields 0, and getStringArray(0) then throws, so
                // every entry must be a string array.
                itemArrayIds_[i] = items.getResourceId(i, 0);
                boxes_[i] = new CheckBox(context);
                // Only the first string labels the box; the array's other entries are not read
                // here.
                boxes_[i].setText(res.getStringArray(itemArrayIds_[i])[0]);
                addView(boxes_[i], new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            items.recycle();
        }
    }

    public boolean[] getCheckStatus() {
        boolean[] status = new boolean[boxes_.length];
        for (int i = 0; i < boxes_.length; i++) {
            status[i] = boxes_[i].isChecked();
        }
        return status;
    }

    public void setCheckStatus(boolean[] status) {
        // Stops at the shorter length, so a saved status of a different size restores only what
        // fits; for example, 3 saved values on 5 boxes set the first 3 and leave the rest
        // unchanged.
        for (int i = 0; i < boxes_.length && i < status.length; i++) {
            boxes_[i].setChecked(status[i]);
        }
    }

    /** Whether the box of the given item array is checked; false for an array not shown. */
    public boolean isCheckedFromId(int itemArrayId) {
        for (int i = 0; i < itemArrayIds_.length; i++) {
            if (itemArrayIds_[i] == itemArrayId) {
                return boxes_[i].isChecked();
            }
        }
        return false;
    }

    /**
     * No range check: an index outside 0 to the box count minus one throws
     * ArrayIndexOutOfBoundsException.
     */
    public String getSearchItemText(int index) {
        return boxes_[index].getText().toString();
    }
}
