/*
 * Wires the navigation bar's left button so that a tap opens or closes the side menu, built from
 * SideMenuListFragment with an empty argument bundle.
 */
package com.dorritor.de.catalogue.modules.side_menu;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dorritor.global.common.UQFragmentManager;
import com.dorritor.global.fragments.UQNavigationFragment;

public class LocalMenuListener implements UQFragmentManager.MenuListener {

    @Override
    public void setMenuAction(final UQNavigationFragment nav) {
        ImageView leftImageView = nav.getNavLeftButtonImageView();
        leftImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps are ignored unless the navigation fragment is resumed, so the menu only
                // toggles while that fragment is in the foreground.
                if(nav.isResumed()){
                    nav.toggleSideMenu(SideMenuListFragment.class, new Bundle());
                }
            }
        });
    }

}
