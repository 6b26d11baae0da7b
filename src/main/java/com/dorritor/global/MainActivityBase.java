/*
 * Ties the activity's lifecycle to StoryManager and the start-up service. onCreate resets
 * StoryManager's flags, registers this activity as its three handlers, puts up the splash root,
 * queues any URL in the intent, asks for a location and runs the sequence; the start-up observer
 * turns the terminal state into onStartUpFinished. Each root screen (splash, registration form,
 * tutorial, cube, offline page) is installed through replaceRoot. replaceRoot clears the back
 * stack and sets a fresh root navigation, which the back-stack listener makes current again once
 * all windows are closed. onDestroy removes the observers and the location listener, so the models
 * and the location manager stop calling into a finished activity.
 */
package com.dorritor.global;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.dorritor.global.analytics.AnalyticsManager;
import com.dorritor.global.analytics.AnalyticsParams;
import com.dorritor.global.common.DisplayAttributes;
import com.dorritor.global.common.UQFragmentManager;
import com.dorritor.global.common.dialog.alert_dialog.UQAlertDialogFragment;
import com.dorritor.global.fragments.FragmentFactory;
import com.dorritor.global.fragments.TransitionContext;
import com.dorritor.global.fragments.UQFragment;
import com.dorritor.global.fragments.UQNavigationFragment;
import com.dorritor.global.models.AsyncApiClient;
import com.dorritor.global.models.AsyncRequestHandler;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.UniqloAppliStartUpService;
import com.dorritor.global.models.app_start.AppStartUtilModel;
import com.dorritor.global.models.gen.LinkData;
import com.dorritor.global.models.global.UserSettingsModel;
import com.dorritor.global.models.start_up_sequences.UniqloAppliStartUpSequenceActionsImpl;
import com.dorritor.global.modules.ModuleManager;
import com.dorritor.global.modules.cubic.CubicTransformFragment;
import com.dorritor.global.modules.splash_screen.SplashScreenModule;
import com.dorritor.global.modules.tutorial.TutorialModule;
import com.dorritor.global.modules.user_registration.UserRegistrationModel;
import com.dorritor.global.story.FutureStory;
import com.dorritor.global.story.StoryManager;

import org.apache.http.Header;

import java.util.Observable;
import java.util.Observer;

/**
 * The app's one activity: it holds the root navigation, opens the windows, dialogs and screens
 * that StoryManager asks for, runs the start-up sequence behind the splash screen and then shows
 * the registration form, the tutorial or the home cube, as the user's settings ask. A push or URL
 * in the intent is opened once the home cube is up.
 */
public abstract class MainActivityBase extends FragmentActivity implements StoryManager.NavigationHandler,
        StoryManager.GlobalApplicationEventHandler, StoryManager.AnalyticsEventHandler {

    /** Windows are laid over the root navigation in the activity's content view. */
    private static final int MAIN_LAYOUT_ID = android.R.id.content;

    /**
     * The navigation that replaceRoot last installed; it is null until the first replaceRoot,
     * which is why the back-stack listener checks it.
     */
    private UQNavigationFragment rootNavigation_;
    private UniqloAppliStartUpService startUpService_;
    /**
     * Set by the first new-release offer, so later answers during this activity's life offer
     * nothing more.
     */
    private boolean updateOffered_ = false;
    /**
     * Kept so that onDestroy can cancel a single location update that has not arrived yet.
     */
    private LocationListener locationListener_;

    /**
     * Called on every state change of the start-up service but acts only on a terminal state. It
     * detaches itself first, so a later notification cannot run onStartUpFinished a second time.
     */
    private final Observer startUpObserver_ = new Observer() {
        @Override
        public void update(Observable observable, Object state) {
            if (startUpService_.isTerminalState()) {
                startUpService_.deleteObserver(this);
                // Only COMPLETE counts as success; any other terminal state leads to the fatal
                // error.
                onStartUpFinished(state == UniqloAppliStartUpService.InitState.COMPLETE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        DisplayAttributes.newInstance().resetAttributes(getWindowManager());

        StoryManager sm = StoryManager.getInstance();
        // The process may outlive an earlier activity: this one runs its own start-up sequence.
        sm.setSequenceState(FutureStory.SequenceState.INCOMPLETE);
        // Stays false until the cube is installed; replaceSanjikuFragment sets it true from a
        // posted runnable.
        sm.setMainFragmentCreated(false);
        sm.setNavigationHandler(this);
        sm.setGlobalApplicationEventHandler(this);
        sm.setAnalyticsEventHandler(this);
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // A closed window hands the screen back to the root navigation.
                if (getSupportFragmentManager().getBackStackEntryCount() == 0 && rootNavigation_ != null) {
                    UQFragmentManager.getInstance().setCurrentNavigation(rootNavigation_);
                }
            }
        });
        // Modules get onCreate before the intent and start-up steps below, so they are ready for
        // the dispatchOnNewIntent call in openIntent.
        ModuleManager.getInstance().dispatchOnCreate(savedInstanceState);

        // The splash becomes the root first, so a current navigation exists before anything below
        // can open a window.
        replaceSplashScreen();
        // The launch intent is handled here; intents that arrive later come through onNewIntent.
        openIntent(getIntent());
        requestLocation();

        UserSettingsModel pref = ModelManager.getInstance().getUserPreferences();
        // The observer is added before run, so a state that is reached during run itself is still
        // seen.
        startUpService_ = new UniqloAppliStartUpService(new UniqloAppliStartUpSequenceActionsImpl(this), pref);
        startUpService_.addObserver(startUpObserver_);
        startUpService_.run();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the intent now being handled.
        setIntent(intent);
        openIntent(intent);
    }

    /**
     * A push's extras go to the modules, and the URL the intent carries (a push's transition or a
     * link into the app) opens once the home cube is up; the modules may take it first.
     */
    private void openIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        // Only intents with a push id count as pushes. The id is read with getInt, so an extra
        // stored under another type is logged as 0.
        if (extras != null && extras.containsKey(GlobalConfig.BUNDLE_KEY_PUSH_ID)) {
            ModuleManager.getInstance().dispatchOnPushNotificationReceived(extras);
            AnalyticsManager.ALOG("/push/", AnalyticsParams.create().add("push_id",
                    extras.getInt(GlobalConfig.BUNDLE_KEY_PUSH_ID)));
        }
        // A module that returns true has taken the intent, and no URL story is queued.
        if (ModuleManager.getInstance().dispatchOnNewIntent(intent)) {
            return;
        }
        // Null for an intent without data, such as a plain start from the launcher, and then no
        // story is queued.
        String url = intent.getDataString();
        if (url != null) {
            // The URL is queued with StoryManager rather than opened here, so it waits until the
            // home cube is up.
            StoryManager.getInstance().setFutureStory(new FutureStory(url, FutureStory.ApplicationState.ACTIVE,
                    FutureStory.SequenceState.COMPLETE, true));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        StoryManager.getInstance().setApplicationState(FutureStory.ApplicationState.ACTIVE);
    }

    @Override
    protected void onPause() {
        // INACTIVE is set before super.onPause, so StoryManager sees the change before the
        // activity pauses.
        StoryManager.getInstance().setApplicationState(FutureStory.ApplicationState.INACTIVE);
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Back first closes the top window of the current navigation. Only when there is none, or
        // an IllegalStateException occurs, does FragmentActivity's default back handling run.
        if (!closeWindow()) {
            super.onBackPressed();
        }
    }

    private void onStartUpFinished(boolean succeeded) {
        if (!succeeded) {
            // The service status becomes the code in parentheses. The dialog cannot be cancelled,
            // and its OK finishes the activity.
            showFatalError(GlobalConfig.API_URL_BASE, String.valueOf(startUpService_.getStatus()));
            return;
        }
        // Set before any screen is chosen, so StoryManager's sequence state is COMPLETE by the
        // time the next root is installed.
        StoryManager.getInstance().setSequenceState(FutureStory.SequenceState.COMPLETE);
        requestMobileApiLocalModel(ModelManager.getInstance());
        UserRegistrationModel registration = (UserRegistrationModel) ModelManager.getInstance().get(ModelKey.USER_REGISTRATION);
        // The registration model may not be registered, hence the null check here and in the
        // location callback.
        if (registration != null) {
            registration.finishInitSequence();
        }
        UserSettingsModel pref = ModelManager.getInstance().getUserPreferences();
        // Registration comes before the tutorial, and the cube follows only when both are done.
        // For example, a registered user who has not seen the tutorial gets the tutorial with
        // needUserRegistration false.
        if (!pref.isUserRegistrationFinished()) {
            replaceUserRegistrationForm();
        } else if (!pref.isTutorialSeen()) {
            openTutorialFragment(false);
        } else {
            replaceSanjikuFragment();
        }
        AppStartUtilModel appStart = (AppStartUtilModel) ModelManager.getInstance().get(ModelKey.APP_START);
        if (appStart != null) {
            // The observer is added before the first check, so a terms notice that the model
            // reports later is shown as well.
            appStart.addObserver(termsObserver_);
            showTermsOfService(appStart);
        }
    }

    private final Observer termsObserver_ = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            // The observable is the AppStartUtilModel this observer was added to, so the cast
            // holds.
            showTermsOfService((AppStartUtilModel) observable);
        }
    };

    /** Shows the notice of newer terms of service that the start result brought, once. */
    private void showTermsOfService(AppStartUtilModel appStart) {
        if (appStart.isDisplayPopUp()) {
            // The flag is cleared before the dialog is built, so a notification that arrives while
            // the dialog is open does not show a second one.
            appStart.clearDisplayPopUp();
            final UQAlertDialogFragment dialog = UQAlertDialogFragment.newInstance(FragmentFactory.getInstance(),
                    appStart.getTosPopupMessage());
            dialog.setPositiveButtonClickListener(getString(android.R.string.ok), new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            openDialogFragment(dialog);
        }
    }

    @Override
    protected void onDestroy() {
        // startUpService_ is always set in onCreate. Deleting an observer that has already removed
        // itself does nothing.
        startUpService_.deleteObserver(startUpObserver_);
        if (locationListener_ != null) {
            ((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(locationListener_);
        }
        AppStartUtilModel appStart = (AppStartUtilModel) ModelManager.getInstance().get(ModelKey.APP_START);
        if (appStart != null) {
            appStart.deleteObserver(termsObserver_);
        }
        super.onDestroy();
    }

    /**
     * Asks once for the device's location; when it comes, it is kept as the user's and the
     * registration (which looks for the nearest stores) is told. Without one, the default
     * location stands.
     */
    private void requestLocation() {
        LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
        try {
            // The listener is assigned while the arguments are evaluated, before
            // requestSingleUpdate runs, so onDestroy can remove it even if the call then throws.
            lm.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, locationListener_ = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    UserSettingsModel pref = ModelManager.getInstance().getUserPreferences();
                    UserSettingsModel.Editor editor = pref.edit();
                    // Both coordinates go through one editor and are written by a single commit.
                    pref.setLatitude((float) location.getLatitude(), editor);
                    pref.setLongitude((float) location.getLongitude(), editor);
                    editor.commit();
                    UserRegistrationModel registration = (UserRegistrationModel) ModelManager.getInstance()
                            .get(ModelKey.USER_REGISTRATION);
                    if (registration != null) {
                        registration.receiveLocation();
                    }
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            }, getMainLooper());
        } catch (SecurityException | IllegalArgumentException e) {
            // No location provider or no permission.
        }
    }

    /** The requests each launch makes once the start-up sequence is over. */
    protected void requestMobileApiLocalModel(ModelManager mm) {
    }

    /** Makes the fragment the root of a new root navigation. */
    private void replaceRoot(UQFragment fragment) {
        // A null fragment leaves the current root and navigation untouched.
        if (fragment == null) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        // Popping every entry inclusively removes all windows over the old root, so the new
        // navigation starts with an empty back stack.
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        UQNavigationFragment nav = UQNavigationFragment.newInstance();
        nav.setRootFragment(fragment, 0);
        // commitAllowingStateLoss lets this run after onSaveInstanceState, for example when
        // start-up finishes while the activity is in the background; the change may then be lost
        // on restore.
        fm.beginTransaction().replace(MAIN_LAYOUT_ID, nav).commitAllowingStateLoss();
        // The field and UQFragmentManager are both pointed at the new navigation, so window calls
        // and the back-stack listener use it.
        rootNavigation_ = nav;
        UQFragmentManager.getInstance().setCurrentNavigation(nav);
    }

    // ---- StoryManager.NavigationHandler

    @Override
    public void openWindow(UQFragment fragment, boolean isExecutePending) {
        // Windows open on whichever navigation is current, which need not be the root.
        UQFragmentManager.getInstance().getCurrentNavigation().openWindow(fragment, MAIN_LAYOUT_ID,
                UQNavigationFragment.TRANSACTION_ANIMATION_TYPE_MODAL, isExecutePending);
    }

    @Override
    public void swapWindow(UQFragment fragment, boolean isExecutePending) {
        UQFragmentManager.getInstance().getCurrentNavigation().swapWindow(fragment, MAIN_LAYOUT_ID,
                UQNavigationFragment.TRANSACTION_ANIMATION_TYPE_MODAL, isExecutePending);
    }

    @Override
    public void openPushWindow(UQFragment fragment, boolean isExecutePending) {
        UQFragmentManager.getInstance().getCurrentNavigation().openWindow(fragment, MAIN_LAYOUT_ID,
                UQNavigationFragment.TRANSACTION_ANIMATION_TYPE_PUSH, isExecutePending);
    }

    @Override
    public void openModalWindow(UQFragment fragment) {
        // A modal window is the plain openWindow with its pending transaction executed at once.
        openWindow(fragment, true);
    }

    @Override
    public void openPopUpWindow(UQFragment fragment) {
        // Pop-ups are added as a view of the current navigation with the MODAL2 animation, not as
        // a window with a back-stack entry.
        UQFragmentManager.getInstance().getCurrentNavigation().addFragmentView(fragment,
                UQNavigationFragment.TRANSACTION_ANIMATION_TYPE_MODAL2, null);
    }

    @Override
    public boolean closeWindow() {
        try {
            return UQFragmentManager.getInstance().getCurrentNavigation().closeWindowIfExists();
        } catch (IllegalStateException e) {
            // Any IllegalStateException counts as no window closed, so back falls to the activity.
            return false;
        }
    }

    // ---- StoryManager.GlobalApplicationEventHandler

    @Override
    public void openDialog(Dialog dialog) {
        dialog.show();
    }

    @Override
    public void openDialogFragment(DialogFragment d) {
        // Shown with a null tag, so the dialog cannot be looked up later by tag.
        d.show(getSupportFragmentManager(), null);
    }

    @Override
    public void replaceSplashScreen() {
        // Pop-ups are disabled on the splash, tutorial and offline roots and enabled on the
        // registration form and the cube.
        StoryManager.getInstance().setPopupDisabled(true);
        replaceRoot(SplashScreenModule.SplashScreenFragment.newInstance(FragmentFactory.getInstance()));
    }

    @Override
    public void replaceUserRegistrationForm() {
        StoryManager.getInstance().setPopupDisabled(false);
        // The form is resolved by StoryManager from its app URL, like the offline page below.
        replaceRoot(StoryManager.getInstance().queryUrl("uniqloapp://user_registration"));
    }

    @Override
    public void replaceMentenace() {
        StoryManager.getInstance().setPopupDisabled(true);
        replaceRoot(StoryManager.getInstance().queryUrl(getString(R.string.offline_page_url)));
    }

    @Override
    public void replaceSanjikuFragment() {
        StoryManager.getInstance().setPopupDisabled(false);
        replaceRoot(CubicTransformFragment.newInstance(FragmentFactory.getInstance()));
        // Once the cube's navigation is in place, the stories waiting for it may open.
        new Handler(getMainLooper()).post(new Runnable() {
            public void run() {
                // commit schedules the transaction on the main thread before this post is made, so
                // the flag turns true after the cube is in place.
                StoryManager.getInstance().setMainFragmentCreated(true);
            }
        });
    }

    @Override
    public void openLocationSourceSettings() {
        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    @Override
    public void openTutorialFragment(boolean needUserRegistration) {
        StoryManager.getInstance().setPopupDisabled(true);
        // needUserRegistration is passed on to the tutorial; onStartUpFinished passes false.
        replaceRoot(TutorialModule.TutorialFragment.newInstance(FragmentFactory.getInstance(), needUserRegistration));
    }

    @Override
    public void showFatalError(String url, String responseCode) {
        // Not cancelable, so back cannot dismiss it, and OK, its only button, finishes the
        // activity.
        new AlertDialog.Builder(this).setMessage(getString(R.string.error_network) + " (" + responseCode + ")")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).setCancelable(false).show();
    }

    /**
     * Offers the newer release that an answer names, once a launch; the answer still goes to its
     * handler.
     */
    @Override
    public boolean hookApiResponseReceived(AsyncApiClient asyncApiClient, int statusCode, String effectiveUrl,
            String newReleaseUrl, Object response, String ipAddress, String domain, String port,
            String uniqloApiType, String uniqloApiParameter, Header[] requestHeaders, String requestBody,
            Object metaData, AsyncRequestHandler callbackHandler) {
        // A null or empty URL, or an offer already made, leaves the answer alone. For example, a
        // second answer that names a release after the first offer shows nothing.
        if (newReleaseUrl != null && newReleaseUrl.length() > 0 && !updateOffered_) {
            updateOffered_ = true;
            final Uri release = Uri.parse(newReleaseUrl);
            // The dialog's message is the release URL itself.
            openDialog(new AlertDialog.Builder(this).setMessage(newReleaseUrl)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            openExternalApp(new Intent(Intent.ACTION_VIEW, release));
                        }
                    }).setNegativeButton(android.R.string.cancel, null).create());
        }
        // Returning false lets the answer go on to its handler, whether or not a dialog was shown.
        return false;
    }

    @Override
    public void openExternalApp(Intent intent) {
        startActivity(intent);
    }

    // ---- StoryManager.AnalyticsEventHandler

    @Override
    public void writeExternalAppUrlActionLog(LinkData linkData, TransitionContext transitionContext) {
        // Only the link's schema and the transition context are logged, with no path or
        // parameters.
        AnalyticsManager.ALOGS(null, null, linkData.getLinkSchema(), transitionContext);
    }

    @Override
    public void writeGadgetWithUrlActionLog(LinkData linkData, TransitionContext transitionContext) {
        AnalyticsParams params = AnalyticsParams.create();
        // The gadget id is added only when the transition came from a layout item.
        if (transitionContext != null && transitionContext.getLayoutItem() != null) {
            params.add("gadget_id", transitionContext.getLayoutItem().getGadgetId());
        }
        AnalyticsManager.ALOGS(null, params, linkData.getLinkSchema(), transitionContext);
    }
}
