/*
 * Runs ServerTestBase's start-up sequence against the server with the native core library loaded,
 * then clears the recorded calls, so each test sees only its own requests. One test checks that
 * device info is sent again only after a user setting has changed; the other checks that actions
 * are held until the tenth, then sent as one batch and removed from disk.
 */
package com.dorritor.global.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.dorritor.global.googleanalytics.GoogleAnalyticsManager;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.ServerTestBase;
import com.dorritor.global.models.global.UpdateDeviceInfoModel;
import com.dorritor.global.models.global.UserSettingsModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;

import standin.StandInServer;

/**
 * What the app reports about the device: its info, sent when it changed, and the action log, sent
 * in batches.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DeviceReportsTest extends ServerTestBase {

    @Before
    public void signIn() throws Exception {
        System.loadLibrary("uniqlo-core-jp-v40");
        registerStartUpModels();
        runStartUpSequence();
        // Cleared so the counts below start at zero.
        server.received.clear();
    }

    @Test
    public void theDeviceInfoIsSentOncePerHash() throws Exception {
        final UpdateDeviceInfoModel model = new UpdateDeviceInfoModel();
        ModelManager.getInstance().register(ModelKey.UPDATE_DEVICE_INFO, model);
        model.startRequest();
        await(() -> !model.isBusy() && server.received.contains("updateDeviceInfo"));
        // A second request with nothing changed sends nothing, so the count stays 1.
        model.startRequest();
        await(() -> !model.isBusy());
        assertEquals(1, Collections.frequency(server.received, "updateDeviceInfo"));

        UserSettingsModel.Editor editor = pref.edit();
        // A new user id changes what would be sent, so the next request must go out again, making
        // 2.
        pref.setUserId("another-user", editor);
        editor.commit();
        model.startRequest();
        await(() -> !model.isBusy() && Collections.frequency(server.received, "updateDeviceInfo") == 2);
    }

    @Test
    public void theActionLogIsSentAndEmptiedAtTheHoldCount() throws Exception {
        StandInServer.User user = server.device(pref.getDeviceId());
        // The log starts empty: the actions of the sign-in are dropped.
        File dir = context.getFilesDir();
        // Deletes the action log files that the start-up sequence left, so the count below starts
        // from an empty log.
        for (File f : dir.listFiles((d, name) -> name.startsWith("uniqlo_action"))) {
            f.delete();
        }
        GoogleAnalyticsManager.initialize(context, context.getPackageName());
        // Nine actions stay below the hold count, so nothing is sent, yet each is a tracker hit,
        // read by reflection from the manager's private static field.
        for (int i = 0; i < 9; i++) {
            AnalyticsManager.ALOG("/coupon/", AnalyticsParams.create().add("id", i));
        }
        assertFalse(server.received.contains("pushDeviceLog"));
        // Each action is also a Google Analytics hit.
        Field tracker = GoogleAnalyticsManager.class.getDeclaredField("tracker_");
        tracker.setAccessible(true);
        assertEquals(9, ((Tracker) tracker.get(null)).sentHits.size());
        // The tenth action reaches the count: one log of ten lines arrives at the server and the
        // log files are deleted.
        AnalyticsManager.ALOG("/coupon/", AnalyticsParams.create().add("id", 9));
        await(() -> user.logs.size() == 1);
        assertEquals(10, user.logs.get(0).split("\n").length);
        await(() -> dir.listFiles((d, name) -> name.startsWith("uniqlo_action")).length == 0);
    }
}
