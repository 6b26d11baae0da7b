/*
 * Builds the tutorial fragment with a flag saying whether registration is still needed, stored in
 * its arguments so it survives fragment recreation. The view inflates a frame, takes its
 * navigation title from the frame's tag, and loads the start result's app-use page into the web
 * view when there is one. Each id-less direct child of the frame gets one shared listener. That
 * listener records the tutorial as seen and replaces the screen according to the flag. The
 * module's lifecycle hooks do nothing.
 */
package com.dorritor.global.modules.tutorial;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dorritor.global.GlobalConfig;
import com.dorritor.global.R;
import com.dorritor.global.fragments.FragmentFactory;
import com.dorritor.global.fragments.UQFragment;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.gen.Start;
import com.dorritor.global.models.global.StartModel;
import com.dorritor.global.models.global.UserSettingsModel;
import com.dorritor.global.modules.ModuleManager;
import com.dorritor.global.story.StoryManager;

/**
 * The tutorial: the app's "how to use" page with a button under it that marks the tutorial seen
 * and goes on to the registration form or the home cube.
 */
public class TutorialModule implements com.dorritor.global.modules.Module {

    public static class ResourceConfig {
        public static int tutorial_fragment;
    }

    public static class TutorialFragment extends UQFragment {
        public static TutorialFragment newInstance(FragmentFactory factory, boolean needUserRegistration) {
            Bundle args = new Bundle();
            args.putBoolean(GlobalConfig.BUNDLE_KEY_NEED_USER_REGISTRATION, needUserRegistration);
            return factory.createFragment(TutorialFragment.class, args);
        }

        @Override
        protected View onCustomCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            ViewGroup frame = (ViewGroup) inflater.inflate(ResourceConfig.tutorial_fragment, container, false);
            // The frame's tag must be a string set in the layout; a tag of any other type fails
            // this cast.
            setNavigationTitle((String) frame.getTag());
            Start start = ((StartModel) ModelManager.getInstance().get(ModelKey.START)).getResult();
            // With no start result or no app-use URL, the web view stays empty but the buttons
            // still work.
            if (start != null && start.getAppUseUrl() != null) {
                ((WebView) frame.findViewById(R.id.tutorial_webview)).loadUrl(start.getAppUseUrl());
            }
            View.OnClickListener done = new View.OnClickListener() {
                public void onClick(View v) {
                    UserSettingsModel pref = ModelManager.getInstance().getUserPreferences();
                    UserSettingsModel.Editor editor = pref.edit();
                    // The flag is set through an editor and committed before navigating, so it is
                    // stored even as this fragment is replaced.
                    pref.setTutorialSeen(true, editor);
                    editor.commit();
                    // Read from the arguments at tap time: true goes to the registration form, and
                    // false skips it.
                    if (getArguments().getBoolean(GlobalConfig.BUNDLE_KEY_NEED_USER_REGISTRATION)) {
                        StoryManager.getInstance().replaceUserRegistrationForm();
                    } else {
                        StoryManager.getInstance().replaceSanjikuFragment();
                    }
                }
            };
            // The frame's children without an id are its buttons.
            for (int i = 0; i < frame.getChildCount(); i++) {
                // Only direct children are checked, so a button nested inside another group gets
                // no listener.
                if (frame.getChildAt(i).getId() == View.NO_ID) {
                    frame.getChildAt(i).setOnClickListener(done);
                }
            }
            return frame;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    }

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
