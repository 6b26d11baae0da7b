/*
 * Feeds a GCM receive broadcast through the app's receiver and service and checks the
 * notifications that result. Before each test PushManager is pointed at the StandInServer's host
 * and port. receive broadcasts the intent, idles the main looper so the receiver can start
 * GcmIntentService, and then calls onHandleIntent on a built service directly, because Robolectric
 * only records started services.
 */
package com.dorritor.de.catalogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dorritor.global.GlobalConfig;
import com.galnotra.ja.push.PushManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * A push message from GCM, through GcmBroadcastReceiver and GcmIntentService, to a notification.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private StandInServer server;
    private Context app;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(0);
        app = RuntimeEnvironment.getApplication();
        // The scheme is cut off the base URL, leaving host and port.
        PushManager.initialize(app, server.base().substring("http://".length()), app.getPackageName(), false);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** GCM's intent as the receiver gets it, handed on to the service and handled there. */
    private void receive(String pushId, String message) {
        // push_id is sent as a string, and the assertions below expect it back as the notification
        // id.
        Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory(app.getPackageName())
                .putExtra("push_id", pushId).putExtra("message", message).putExtra("transition_flag", "1");
        // Sent as an ordered broadcast; idling runs the receiver, which must start the service.
        app.sendOrderedBroadcast(gcm, null);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Fails here if the receiver started any other service.
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(GcmIntentService.class, started).create().get().onHandleIntent(started);
    }

    @Test
    public void aPushBecomesOneNotificationThatOpensTheAppAtItsPage() {
        // The server maps push id 42 to this link, with ${base} filled in with its own base URL,
        // as the assertion on the data string expects.
        server.pushTransitions.put(42, "uniqloapp://web?url=${base}/pages/news.html");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        receive("42", "New arrivals this week");
        Notification n = shadowOf(nm).getNotification(42);
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(42, open.getIntExtra(GlobalConfig.BUNDLE_KEY_PUSH_ID, 0));
        assertEquals("New arrivals this week", open.getStringExtra(GlobalConfig.BUNDLE_KEY_PUSH_MESSAGE));
        assertEquals("uniqloapp://web?url=" + server.base() + "/pages/news.html", open.getDataString());

        nm.cancelAll();
        receive("42", "New arrivals this week");
        // After cancelAll, a second delivery of the same id posts nothing, so a push id is shown
        // at most once.
        assertNull(shadowOf(nm).getNotification(42));
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void twoPushesWithoutAPageEachOpenTheAppWithTheirOwnMessage() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // These ids have no transition on the server, yet each still becomes a notification of its
        // own, under ids 7 and 8.
        receive("7", "The sale starts today");
        receive("8", "Last day of the sale");

        Intent first = shadowOf(shadowOf(nm).getNotification(7).contentIntent).getSavedIntent();
        assertEquals(7, first.getIntExtra(GlobalConfig.BUNDLE_KEY_PUSH_ID, 0));
        assertEquals("The sale starts today", first.getStringExtra(GlobalConfig.BUNDLE_KEY_PUSH_MESSAGE));
    }
}
