package com.dorritor.global.modules.store_locator.search_list;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The search panel's free-text field: one line of the store name or address to look for.
 */
public class StoreLocatorSearchPanelFreeTextInputView extends EditText {

    public StoreLocatorSearchPanelFreeTextInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
    }
}
