/*
 * Gives each test a new server and fresh app state. startServer starts the server, points the API
 * base URL at it, makes a new model manager with the "DE" locale and a new story manager, installs
 * the local configuration and re-initializes analytics with this test's context. Subclasses then
 * call registerStartUpModels and runStartUpSequence to run the app's start-up against that server,
 * and await to drive the main looper until an asynchronous result arrives. stopServer stops the
 * server after each test.
 */
package com.dorritor.global.models;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.dorritor.de.catalogue.LocalConfig;
import com.dorritor.de.catalogue.LocalConfigurationHandler;
import com.dorritor.global.GlobalConfig;
import com.dorritor.global.analytics.AnalyticsManager;
import com.dorritor.global.models.global.GetIconInfoModel;
import com.dorritor.global.models.global.GetLayoutInfoModel;
import com.dorritor.global.models.global.GetSessionIdModel;
import com.dorritor.global.models.global.GetUserInfoModel;
import com.dorritor.global.models.global.ImageManager;
import com.dorritor.global.models.global.InitAppModel;
import com.dorritor.global.models.global.LoginModel;
import com.dorritor.global.models.global.StartModel;
import com.dorritor.global.models.global.UserSettingsModel;
import com.dorritor.global.models.start_up_sequences.UniqloAppliStartUpSequenceActionsImpl;
import com.dorritor.global.story.StoryManager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Starts the stand-in server, points the app's API at it and sets up the model manager.
 */
public abstract class ServerTestBase {

    protected StandInServer server;
    protected Context context;
    protected UserSettingsModel pref;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(0);
        // The API base URL is static, so it is set before any model sends a request.
        GlobalConfig.API_URL_BASE = server.apiUrl();
        context = RuntimeEnvironment.getApplication();
        pref = new UserSettingsModel(context.getSharedPreferences("uniqlo-app-v3", Context.MODE_PRIVATE));
        // The model manager is built on these preferences; the start-up sequence and the tests
        // read credentials and state from the same pref object.
        ModelManager.newInstance(context, pref).setLocaleString("DE");
        StoryManager.newInstance();
        GlobalConfig.setCurrentConfiguration(new LocalConfigurationHandler(context));
        GlobalConfig.defaultLocation = new LocalConfig.UQLocationManagerDefaultLocationHandler(context);
        // The action log keeps the first context it is given; each test has its own files.
        Field analytics = AnalyticsManager.class.getDeclaredField("inst_");
        analytics.setAccessible(true);
        // The field is static, so the reflective set takes a null target.
        analytics.set(null, null);
        AnalyticsManager.initialize(context);
    }

    /** Registers the models of the start-up sequence, as the application does. */
    protected StartModel registerStartUpModels() {
        ModelManager mm = ModelManager.getInstance();
        // The same StartModel is registered under START and given to the icon model; it is
        // returned so tests can read its result.
        StartModel start = new StartModel(context);
        mm.register(ModelKey.LOGIN, new LoginModel());
        mm.register(ModelKey.INIT_APP, new InitAppModel());
        mm.register(ModelKey.GET_SESSION_ID, new GetSessionIdModel());
        mm.register(ModelKey.GET_USER_INFO, new GetUserInfoModel());
        mm.register(ModelKey.START, start);
        mm.register(ModelKey.GET_LAYOUT_INFO, new GetLayoutInfoModel());
        mm.register(ModelKey.GET_ICON_INFO, new GetIconInfoModel(new ImageManager(context), start));
        return start;
    }

    /** Runs the start-up sequence to its end. */
    protected UniqloAppliStartUpService runStartUpSequence() throws InterruptedException {
        // Each call builds a new service on the shared preferences, so a second run in one test
        // starts from what the first run stored.
        final UniqloAppliStartUpService service =
                new UniqloAppliStartUpService(new UniqloAppliStartUpSequenceActionsImpl(context), pref);
        service.run();
        // await idles the looper until the service reports a terminal state, or fails after ten
        // seconds.
        await(() -> service.isTerminalState());
        return service;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // 500 rounds with a 20 ms sleep make the ten seconds; the looper is idled first in each
        // round, so posted callbacks run before the condition is checked.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        // An AssertionError makes JUnit report a failed test rather than an error.
        throw new AssertionError("condition not reached");
    }
}
