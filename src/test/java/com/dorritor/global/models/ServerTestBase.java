package com.dorritor.global.models;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.dorritor.global.GlobalConfig;
import com.dorritor.global.models.global.UserSettingsModel;
import com.dorritor.global.story.StoryManager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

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
        GlobalConfig.API_URL_BASE = server.apiUrl();
        context = RuntimeEnvironment.getApplication();
        pref = new UserSettingsModel(context.getSharedPreferences("uniqlo-app-v3", Context.MODE_PRIVATE));
        ModelManager.newInstance(context, pref);
        StoryManager.newInstance();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("condition not reached");
    }
}
