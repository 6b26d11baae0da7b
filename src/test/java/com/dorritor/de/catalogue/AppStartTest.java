/*
 * Drives the whole app under Robolectric against a StandInServer started for each test, whose API
 * URL replaces GlobalConfig.API_URL_BASE before the activity is built. The static helpers shown,
 * register, dialog and homePage find and operate screens through the fragment tree as a user would
 * see them, and StartApp calls them too. Each test builds MainActivity from a link intent, waits
 * for the registration form, registers, and then checks where the link leads and which calls the
 * server recorded in server.received.
 */
package com.dorritor.de.catalogue;

import static com.dorritor.global.models.ServerTestBase.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.dorritor.de.catalogue.modules.user_registration.LocalUserRegistrationFragment;
import com.dorritor.de.catalogue.modules.side_menu.SideMenuListFragment;
import com.dorritor.global.GlobalConfig;
import com.dorritor.global.common.UQFragmentManager;
import com.dorritor.global.fragments.UQNavigationFragment;
import com.dorritor.global.fragments.InfomationFlowFragment;
import com.dorritor.global.views.NumberPadKeyboard;
import com.dorritor.global.modules.cubic.CubicTransformFragment;
import com.dorritor.global.modules.generic_webview.WebFragment;
import com.dorritor.global.modules.news.NewsFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import standin.StandInServer;

/**
 * The app as a device starts it: UniqloApplication, then MainActivity, against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(0);
        // Set in @Before, so the app's requests from its start-up on go to this test's server.
        GlobalConfig.API_URL_BASE = server.apiUrl();
    }

    @After
    public void stopServer() {
        // Stopped after every test, so the next test starts a server of its own.
        server.stop();
    }

    /** The fragment on screen: the deepest child of the root navigation. */
    static Fragment shown(MainActivity activity) {
        Fragment shown = null;
        FragmentManager fm = activity.getSupportFragmentManager();
        // Walks down from the activity's fragment manager, taking at each level the last visible
        // fragment in the list and descending into its child manager. The walk stops at a level
        // with no visible fragment or no fragment list, and the result is null when nothing at the
        // top level is visible.
        while (fm != null && fm.getFragments() != null) {
            Fragment next = null;
            for (Fragment f : fm.getFragments()) {
                if (f != null && f.isVisible()) {
                    next = f;
                }
            }
            if (next == null) {
                break;
            }
            shown = next;
            fm = next.getChildFragmentManager();
        }
        return shown;
    }

    /**
     * The device finds itself in Berlin; then the registration form on screen is filled as a user
     * would (postal code, sex, both consents) and sent, and the dialog that answers it is closed.
     */
    static void register(MainActivity activity) throws InterruptedException {
        Location berlin = new Location(LocationManager.NETWORK_PROVIDER);
        berlin.setLatitude(52.52);
        berlin.setLongitude(13.40);
        // Robolectric's location shadow delivers this fix to the app's listeners; idling the main
        // looper lets it be handled before the form is read.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(berlin);
        shadowOf(Looper.getMainLooper()).idle();
        View form = shown(activity).getView();
        NumberPadKeyboard pad = (NumberPadKeyboard) form.findViewById(R.id.number_pad_keyboard);
        // Fixed 400 x 400 bounds make the key grid below fall on known pixel positions.
        pad.layout(0, 0, 400, 400);
        // The pad is treated as a 4-column grid of 100 px cells; index k in this string gives
        // column k % 4 and row k / 4, with spaces for cells without a digit. Example: '1' is at
        // index 0, touched at x = 50, y = 50; '0' is at index 13, touched at x = 150, y = 350.
        String keys = "123 456 789  0";
        for (char c : "10115".toCharArray()) {
            int k = keys.indexOf(c);
            float x = (k % 4) * 100 + 50, y = (k / 4) * 100 + 50;
            long t = SystemClock.uptimeMillis();
            // A DOWN and an UP at the same time and place make one tap.
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        }
        ((RadioButton) form.findViewById(R.id.sex_female)).setChecked(true);
        ((CheckBox) form.findViewById(R.id.input_aree_privacy_policy1)).setChecked(true);
        ((CheckBox) form.findViewById(R.id.input_aree_privacy_policy2)).setChecked(true);
        form.findViewById(R.id.submit_button).performClick();
        // The server answers asynchronously, so the helper waits until a dialog fragment has been
        // added before closing it with its OK button.
        await(() -> dialog(activity) != null);
        dialog(activity).getDialog().findViewById(R.id.btn_ok).performClick();
    }

    static DialogFragment dialog(MainActivity activity) {
        // Searches only the activity's top-level fragments and returns the first added
        // DialogFragment, or null.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && f.isAdded()) {
                return (DialogFragment) f;
            }
        }
        return null;
    }

    /** The home page of the home cube, when the cube is on screen at its home page. */
    static InfomationFlowFragment homePage(MainActivity activity) {
        Fragment page = shown(activity);
        Fragment cube = page != null ? page.getParentFragment() : null;
        // The page on screen counts only when its parent is the cube; anywhere else the result is
        // null.
        if (!(cube instanceof CubicTransformFragment)) {
            return null;
        }
        ViewPager pager = (ViewPager) cube.getView().findViewById(R.id.cubic_view_pager);
        // Pager fragments are tagged android:switcher:<pager id>:<position>, so this finds the
        // page at the current item; it is null until that page is attached.
        return (InfomationFlowFragment) cube.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + pager.getId() + ":" + pager.getCurrentItem());
    }

    @Test
    public void aFirstLaunchFromAPushLeadsToTheRegistrationFormThenToTheHomeCubeAndThePushedPage() throws Exception {
        // Opened from a push's notification, as GcmIntentService builds its intent.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(LocalConfig.BUNDLE_KEY_PUSH_ID, 42).putExtra(LocalConfig.BUNDLE_KEY_PUSH_MESSAGE, "Knitwear")
                .setData(Uri.parse("uniqloapp://web?url=" + server.base() + "/pages/knit.html&title=Knitwear"));
        // setup() runs create, start and resume with the intent, so its push extras and link are
        // handled as on a real launch.
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class, push).setup().get();
        await(() -> shown(activity) instanceof LocalUserRegistrationFragment);
        // The app logs in at start-up, before the form is filled.
        assertTrue(server.received.contains("login"));

        register(activity);
        // The stores nearest to the location became the user's stores.
        assertEquals(5, Collections.frequency(server.received, "insertFavoriteStore"));

        // The home cube comes up and the pushed page opens over it; closing the page shows the
        // cube's home page with its tiles.
        await(() -> shown(activity) instanceof WebFragment);
        // Back closes the pushed page; the home page then counts as reached only once its
        // main_flow holds at least one tile.
        activity.onBackPressed();
        await(() -> homePage(activity) != null
                && ((ViewGroup) homePage(activity).getView().findViewById(R.id.main_flow)).getChildCount() > 0);

        // The menu button opens the side menu.
        UQNavigationFragment root = UQFragmentManager.getInstance().getCurrentNavigation();
        // The tap must add the side menu under the tag side_menu in the root navigation's child
        // manager.
        root.getNavLeftButtonImageView().performClick();
        await(() -> root.getChildFragmentManager().findFragmentByTag("side_menu") instanceof SideMenuListFragment);
    }

    @Test
    public void theNewsUrlOpensTheNewsScreenAtTheNewsPageOfTheStartResult() throws Exception {
        Intent news = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .setData(Uri.parse("uniqloapp://uniqlo_news?tab_flag=1"));
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class, news).setup().get();
        await(() -> shown(activity) instanceof LocalUserRegistrationFragment);
        register(activity);

        await(() -> shown(activity) instanceof NewsFragment);
        WebView page = (WebView) shown(activity).getView().findViewById(R.id.sb_webview);
        // The WebView shadow records the last URL passed to it, which here must be the news page
        // of this test's server.
        assertEquals(server.base() + "/pages/news.html", shadowOf(page).getLastLoadedUrl());
    }
}
