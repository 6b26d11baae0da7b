/*
 * Declares store list actions: entering and leaving edit mode, the edit button, and clicking or
 * removing a StoreMasterItem shown in a view.
 */
package com.dorritor.global.fsm;

import android.view.View;

import com.dorritor.global.models.gen.StoreMasterItem;

public interface MyStoreListAction {

    void onEnterEditMode();

    void removeItem(View view, StoreMasterItem item);

    void onClickItem(View view, StoreMasterItem item);

    void onLeaveEditMode();

    void onClickEditButton();
}
