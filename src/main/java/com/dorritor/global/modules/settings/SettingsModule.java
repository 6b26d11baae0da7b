/*
 * Adds a lookup handler that turns the settings scheme into a SettingsFragment, and defines that
 * fragment. The fragment inflates a layout whose id the app assigns through ResourceConfig and
 * takes its title from the layout root's tag. It then wires each row: the registration row always,
 * the four info-page rows only when the start model has a result, and the support row to the
 * listener the app sets. It also appends the user id and the app version to their row labels. Each
 * link row logs the tap and pushes the page resolved for its URL.
 */
package com.dorritor.global.modules.settings;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorritor.global.GlobalConfig;
import com.dorritor.global.R;
import com.dorritor.global.analytics.AnalyticsManager;
import com.dorritor.global.fragments.FragmentFactory;
import com.dorritor.global.fragments.UQFragment;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.gen.Start;
import com.dorritor.global.models.global.StartModel;
import com.dorritor.global.modules.Module;
import com.dorritor.global.modules.ModuleManager;
import com.dorritor.global.story.StoryManager;

import java.io.UnsupportedEncodingException;

/**
 * The settings screen behind uniqloapp://settings: the registration form, the app's pages (usage,
 * FAQ, terms, privacy), the support mail, the user id and the app version.
 */
public class SettingsModule implements Module {

    /**
     * The app assigns the layout id before the screen is created; the field holds 0 until then.
     */
    public static class ResourceConfig {
        public static int settings_fragment;
    }

    /** The support row's action, which the app sets. */
    public static View.OnClickListener supportButtonClicked;

    @Override
    public void onLoadModule(ModuleManager manager) {
        StoryManager.getInstance().getUrlLookupHandlers().add(new StoryManager.UrlLookupHandler() {
            @Override
            public UQFragment queryUrl(StoryManager sm, String title, String url) {
                // Any URL starting with the settings scheme opens the screen with empty arguments,
                // whatever follows the prefix.
                return url.startsWith(GlobalConfig.APP_SCHEMA_UQLinkSettings)
                        ? FragmentFactory.getInstance().createFragment(SettingsFragment.class, new Bundle()) : null;
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    }

    @Override
    public boolean onNewIntent(Intent intent) {
        return false;
    }

    @Override
    public boolean onPushNotificationReceived(Bundle extras) {
        return false;
    }

    /** The settings screen. */
    public static class SettingsFragment extends UQFragment {

        @Override
        protected void writeActionLog() {
            // Logged with no extra data; the rows log their URL separately in linkRow.
            AnalyticsManager.ALOG(AnalyticsManager.A_ACTION_SETTINGS, null);
        }

        @Override
        protected View onCustomCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View layout = inflater.inflate(ResourceConfig.settings_fragment, container, false);
            // The title comes from the tag on the layout's root, so the layout must carry a string
            // tag; a missing tag gives a null title.
            setNavigationTitle((String) layout.getTag());
            linkRow(layout, R.id.settings_user_registration, GlobalConfig.APP_SCHEMA_UQLinkUserRegistration);
            Start start = ((StartModel) ModelManager.getInstance().get(ModelKey.START)).getResult();
            // Without a start result the four rows get no click listeners, so taps on them do
            // nothing until the screen is created again after the start model answers.
            if (start != null) {
                try {
                    linkRow(layout, R.id.settings_app_usage, GlobalConfig.APP_SCHEMA_APP_USE(start));
                    linkRow(layout, R.id.settings_qa, GlobalConfig.APP_SCHEMA_QA(start));
                    linkRow(layout, R.id.settings_eula, GlobalConfig.APP_SCHEMA_CONDITIONS(start));
                    linkRow(layout, R.id.settings_privacy_policy, GlobalConfig.APP_SCHEMA_PRIVACY_POLICY(start));
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
            // The listener is read once, at creation; assigning supportButtonClicked later does
            // not reach a screen already built, and a null value leaves the row without an action.
            layout.findViewById(R.id.settings_contact_us).setOnClickListener(supportButtonClicked);
            SettingsButton userId = (SettingsButton) layout.findViewById(R.id.settings_user_id);
            // Two spaces separate the label from the value; for example, the label "User ID" and
            // the id 1234 give "User ID  1234".
            userId.setText(userId.getText() + "  " + ModelManager.getInstance().getUserPreferences().getDisplayUserId());
            try {
                SettingsButton version = (SettingsButton) layout.findViewById(R.id.settings_app_version);
                // getAppliVersionForUser declares NameNotFoundException; it is rethrown unchecked,
                // which ends the screen's creation.
                version.setText(version.getText() + "  " + GlobalConfig.getAppliVersionForUser(getActivity()));
            } catch (PackageManager.NameNotFoundException e) {
                throw new IllegalStateException(e);
            }
            return layout;
        }

        /** A row that opens its page in this window. */
        private void linkRow(View layout, int id, final String url) {
            // The URL is final so the anonymous listener can capture it; the page is resolved when
            // the row is tapped, not when it is wired.
            layout.findViewById(id).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsManager.ALOGS(AnalyticsManager.A_ACTION_SETTINGS, null, url);
                    StoryManager.getInstance().openPushWindow(StoryManager.getInstance().queryUrl(url));
                }
            });
        }
    }
}
