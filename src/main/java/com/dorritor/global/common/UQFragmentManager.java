/*
 * Process-wide registry, created lazily by getInstance, holding a list of fragment observer
 * plug-ins, the current navigation fragment and an optional menu listener. The navigation fragment
 * is stored with setCurrentNavigation and read back with a check that it is still attached;
 * setMenuAction forwards to the menu listener only when one is set.
 */
package com.dorritor.global.common;

import com.dorritor.global.fragments.UQFragmentObserver;
import com.dorritor.global.fragments.UQNavigationFragment;

import java.util.ArrayList;

public class UQFragmentManager {
    private final ArrayList<UQFragmentObserver> fragmentObservers_;

    private UQFragmentManager() {
        fragmentObservers_ = new ArrayList<UQFragmentObserver>();
    }

    /**
     * Returns the live list, so callers change the registry directly; addPlugIn accepts duplicates
     * and deletePlugIn removes only the first equal entry, returning false if none matched.
     */
    public ArrayList<UQFragmentObserver> getPlugIns() {
        return fragmentObservers_;
    }

    public void addPlugIn(UQFragmentObserver p) {
        getPlugIns().add(p);
    }

    public boolean deletePlugIn(UQFragmentObserver p) {
        return getPlugIns().remove(p);
    }

    public void clearPlugIn() {
        getPlugIns().clear();
    }

    private static UQFragmentManager manager_;

    public static UQFragmentManager getInstance() {
        if (manager_ == null)
            try {
                manager_ = new UQFragmentManager();
            } catch (IllegalStateException e) {
                throw new IllegalStateException();
            }
        return manager_;
    }

    private UQNavigationFragment navigation_ = null;

    public void setCurrentNavigation(UQNavigationFragment nav) {
        navigation_ = nav;
    }

    public UQNavigationFragment getCurrentNavigation() {
        // A fragment that is being removed or has no activity is dropped here, and the caller gets
        // IllegalStateException instead of a stale reference.
        if (navigation_ != null && !navigation_.isRemoving() && navigation_.getActivity() != null) {
            return navigation_;
        } else {
            navigation_ = null;
            throw new IllegalStateException();
        }
    }

    public void setMenuAction(UQNavigationFragment nav) {
        if (menuListener_ != null)
            menuListener_.setMenuAction(nav);
    }

    public static interface MenuListener {
        public void setMenuAction(UQNavigationFragment nav);
    }

    private MenuListener menuListener_;

    public MenuListener getMenuListener() {
        return menuListener_;
    }

    public void setMenuListener(MenuListener menuListener) {
        this.menuListener_ = menuListener;
    }
}
