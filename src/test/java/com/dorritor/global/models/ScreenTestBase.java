/*
 * Adds a signed-in user and a live activity on top of the server setup; JUnit runs the
 * superclass's startServer before openActivity. openActivity loads the native library, registers
 * the start-up models, runs the start-up sequence to its end and then builds an activity whose
 * root frame has the main-pane id. The story manager's global handler is replaced: dialogs and
 * dialog fragments are shown on this activity, and dialog fragments are also kept in dialogs,
 * while screen replacements do nothing. show puts a screen at the root of a new navigation
 * fragment and settles it before returning.
 */
package com.dorritor.global.models;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

import com.dorritor.de.catalogue.R;
import com.dorritor.global.common.dialog.CommonDialogModule;
import com.dorritor.global.fragments.FragmentFactory;
import com.dorritor.global.fragments.UQFragment;
import com.dorritor.global.fragments.UQNavigationFragment;
import com.dorritor.global.story.StoryManager;

import org.apache.http.Header;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * A signed-in user and an activity that shows screens in a navigation fragment; the dialogs the
 * screens open are shown there and kept.
 */
public abstract class ScreenTestBase extends ServerTestBase {

    protected FragmentActivity activity;
    /**
     * Every dialog fragment opened through the handler, in opening order; nothing clears it during
     * a test.
     */
    protected final List<DialogFragment> dialogs = new ArrayList<DialogFragment>();

    @Before
    public void openActivity() throws Exception {
        System.loadLibrary("uniqlo-core-jp-v40");
        registerStartUpModels();
        // Returns only once the sequence reaches a terminal state, so each test starts with the
        // user set up.
        runStartUpSequence();
        // The factory and the static layout ids are set before any screen or dialog is built,
        // because those read them.
        FragmentFactory.setInstance(new FragmentFactory());
        UQNavigationFragment.LAYOUT_ID = R.layout.uq_fragment_navigation;
        CommonDialogModule.ResourceConfig.alert_dialog = R.layout.alert_dialog;
        CommonDialogModule.ResourceConfig.popup_menu = R.layout.popup_menu;
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        root.setId(R.id.main_pane);
        activity.setContentView(root);
        // Installed after the activity exists, since the dialog callbacks show on its fragment
        // manager.
        StoryManager.getInstance().setGlobalApplicationEventHandler(new StoryManager.GlobalApplicationEventHandler() {
            public void openDialog(Dialog dialog) {
                dialog.show();
            }

            public void openDialogFragment(DialogFragment d) {
                // The fragment is recorded before it is shown, with no tag, on the activity's
                // fragment manager.
                dialogs.add(d);
                d.show(activity.getSupportFragmentManager(), null);
            }

            public void replaceSplashScreen() {
            }

            public void replaceUserRegistrationForm() {
            }

            public void replaceMentenace() {
            }

            public void replaceSanjikuFragment() {
            }

            public void openLocationSourceSettings() {
            }

            public void openTutorialFragment(boolean needUserRegistration) {
            }

            public void showFatalError(String url, String responseCode) {
            }

            // Returns false for every API response.
            public boolean hookApiResponseReceived(AsyncApiClient client, int statusCode, String effectiveUrl,
                    String newReleaseUrl, Object response, String ipAddress, String domain, String port,
                    String apiType, String apiParameter, Header[] requestHeaders, String requestBody,
                    Object metaData, AsyncRequestHandler callbackHandler) {
                return false;
            }

            public void openExternalApp(Intent intent) {
                activity.startActivity(intent);
            }
        });
    }

    /** Shows the screen as the root of a navigation fragment. */
    protected UQNavigationFragment show(UQFragment f) {
        UQNavigationFragment nav = UQNavigationFragment.newInstance();
        nav.setRootFragment(f, 0);
        activity.getSupportFragmentManager().beginTransaction().add(R.id.main_pane, nav).commit();
        // Executing the transaction and idling the looper here means the screen's view exists when
        // show returns.
        activity.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        return nav;
    }
}
