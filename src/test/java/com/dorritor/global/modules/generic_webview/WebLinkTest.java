/*
 * Checks that an app-scheme web link built from a title and a page URL opens the web fragment on
 * that page, with the title in the navigation bar. The module's resource ids are static fields, so
 * they are set before the module is loaded and before the story manager resolves the link.
 */
package com.dorritor.global.modules.generic_webview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.dorritor.de.catalogue.R;
import com.dorritor.global.GlobalConfig;
import com.dorritor.global.fragments.UQNavigationFragment;
import com.dorritor.global.models.ScreenTestBase;
import com.dorritor.global.modules.ModuleManager;
import com.dorritor.global.story.StoryManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WebLinkTest extends ScreenTestBase {

    @Test
    public void anAppWebLinkOpensTheWebPageWithItsTitle() {
        GenericWebviewModule.ResourceConfig.generic_wabview_fragment = R.layout.generic_wabview_fragment;
        GenericWebviewModule.ResourceConfig.generic_webview_ec_member_cookie_path = R.string.generic_webview_ec_member_cookie_path;
        GenericWebviewModule.ResourceConfig.generic_webview_ec_member_alert_dialog_message =
                R.string.generic_webview_ec_member_alert_dialog_message;
        GenericWebviewModule.ResourceConfig.generic_webview_ec_member_alert_dialog_ok_button =
                R.string.generic_webview_ec_member_alert_dialog_ok_button;
        GenericWebviewModule.ResourceConfig.generic_webview_ec_member_alert_dialog_cancel_button =
                R.string.generic_webview_ec_member_alert_dialog_cancel_button;
        ModuleManager.newInstance(context).loadModule(new GenericWebviewModule());
        // A page served by the test server, so the URL is a full address under its base.
        String page = server.base() + "/pages/store.html";
        WebFragment f = (WebFragment) StoryManager.getInstance().queryUrl(
                GlobalConfig.APP_SCHEMA_WebSchema("Online Store", page));
        UQNavigationFragment nav = show(f);

        WebView web = (WebView) f.getView().findViewById(R.id.generic_webview_html5webview);
        // Robolectric's shadow keeps the last URL the WebView was asked to load.
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        // The title is read from the navigation fragment's bar, not from the web fragment.
        assertEquals("Online Store", ((android.widget.TextView) nav.getView()
                .findViewById(R.id.navigation_bar_title)).getText().toString());
    }
}
