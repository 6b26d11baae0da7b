/*
 * Defines the splash fragment, which inflates the layout whose id the app places in ResourceConfig
 * and hides its parent's navigation bar each time it resumes. The module registers nothing and
 * handles no intents or pushes; the fragment is made only through newInstance.
 */
package com.dorritor.global.modules.splash_screen;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorritor.global.fragments.FragmentFactory;
import com.dorritor.global.fragments.UQFragment;
import com.dorritor.global.modules.ModuleManager;

/**
 * The splash screen shown while the app starts: its layout (a SplashScreenView) and the screen
 * that shows it without the navigation bar.
 */
public class SplashScreenModule implements com.dorritor.global.modules.Module {

    /**
     * The app assigns splash_screen_fragment before the fragment is inflated; until then it holds
     * 0.
     */
    public static class ResourceConfig {
        public static int splash_screen_fragment;
    }

    public static class SplashScreenFragment extends UQFragment {
        public static SplashScreenFragment newInstance(FragmentFactory factory) {
            // Created through the factory with empty arguments, like the other modules' fragments.
            return factory.createFragment(SplashScreenFragment.class, new Bundle());
        }

        @Override
        protected View onCustomCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(ResourceConfig.splash_screen_fragment, container, false);
        }

        @Override
        public void onResume() {
            super.onResume();
            // Done in onResume so the bar is hidden again whenever the screen comes back to the
            // front.
            getParentNavigationFragment().setNavigationBarHidden(true, false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    }

    /**
     * Empty because the splash screen has no URL scheme, so no lookup handler is added.
     */
    @Override
    public void onLoadModule(ModuleManager moduleManager) {
    }

    @Override
    public boolean onNewIntent(Intent intent) {
        return false;
    }

    @Override
    public boolean onPushNotificationReceived(Bundle extra) {
        return false;
    }
}
