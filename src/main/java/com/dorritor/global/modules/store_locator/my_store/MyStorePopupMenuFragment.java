/*
 * Builds a popup menu for one store from a link list and shows the store's name as its title.
 * newInstance packs the links, the title and the store itself into the arguments. The listener
 * built here reads the store back from those arguments when a button is tapped, so the arguments
 * must keep the store under that key.
 */
package com.dorritor.global.modules.store_locator.my_store;

import android.os.Bundle;

import com.dorritor.global.GlobalConfig;
import com.dorritor.global.common.dialog.PopupMenuFragment;
import com.dorritor.global.fragments.FragmentFactory;
import com.dorritor.global.models.gen.LinkData;
import com.dorritor.global.models.gen.StoreMasterItem;
import com.dorritor.global.story.StoryManager;
import com.dorritor.global.views.PopupMenuView;

import java.util.Locale;

/**
 * The menu of a my store: its links, each schema formatted with the store's number.
 */
public class MyStorePopupMenuFragment extends PopupMenuFragment {

    public static MyStorePopupMenuFragment newInstance(FragmentFactory factory, StoreMasterItem item,
            LinkData[] links) {
        Bundle args = new Bundle();
        args.putParcelableArray(GlobalConfig.BUNDLE_KEY_LINK_DATA, links);
        args.putString(GlobalConfig.BUNDLE_KEY_POP_UP_TITLE, item.getName());
        args.putParcelable(GlobalConfig.BUNDLE_KEY_STORE_MASTER_ITEM, item);
        return factory.createFragment(MyStorePopupMenuFragment.class, args);
    }

    @Override
    protected PopupMenuView.PopupMenuListener getPopUpMenuListener() {
        return new PopupMenuView.PopupMenuListener() {
            @Override
            public void onClose(PopupMenuView view) {
                dismiss();
            }

            @Override
            public void onButtonClick(PopupMenuView view, LinkData link) {
                // Read from the arguments at tap time; fragment arguments survive the fragment
                // being recreated.
                StoreMasterItem item = getArguments().getParcelable(GlobalConfig.BUNDLE_KEY_STORE_MASTER_ITEM);
                // Each link schema is a format pattern; for example, the schema "store=%s" with
                // store id 1234 gives "store=1234". Locale.US fixes how any numbers in the pattern
                // are written.
                StoryManager.getInstance().openPushWindow(link.getWebViewTitle(),
                        String.format(Locale.US, link.getLinkSchema(), item.getGlobalStoreId()));
                // The menu closes after the page opens; the close button only dismisses.
                dismiss();
            }
        };
    }
}
