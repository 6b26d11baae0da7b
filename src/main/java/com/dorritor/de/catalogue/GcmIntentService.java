/*
 * Receives cloud-messaging intents from a wakeful broadcast receiver and turns new push messages
 * into status-bar notifications. onHandleIntent sorts each intent by action and message type,
 * checks that a message is present and pushes are enabled, and drops a push whose id is 0 or
 * equals the last id kept in the push preferences. An accepted push records its id, may look up a
 * transition URL, and goes to sendNotification, which builds a tap intent for MainActivity and
 * posts a custom-layout notification keyed by the push id. The wake lock is released at the end of
 * each call, whichever branch ran.
 */
package com.dorritor.de.catalogue;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.dorritor.global.common.DebugLogger;
import com.galnotra.ja.push.PushManager;

public class GcmIntentService extends IntentService {
    private static final String TAG = "Push-GcmIntentService";
    public GcmIntentService() {
        // The name passed to IntentService labels its worker thread; onHandleIntent runs there,
        // one intent at a time.
        super("GcmIntentService");
    }

    private NotificationManager mNotificationManager;
    @SuppressWarnings("unused")
	private NotificationCompat.Builder builder;

    private DebugLogger logger_ = new DebugLogger(getClass(),TAG);
    
    @Override
    protected void onHandleIntent(Intent intent) {
        logger_.log("onHandleIntent", intent.toURI());
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);
        
        // An intent with no extras, or with empty extras, skips all handling and goes straight to
        // releasing the wake lock.
        if (extras != null && !extras.isEmpty()) {
            // Registration results arrive with this action; the id is only logged here, not stored
            // or sent on.
            if("com.google.android.c2dm.intent.REGISTRATION".equals(intent.getAction())) {
                String registrationID = intent.getStringExtra("registration_id");
                if (registrationID != null) {
                    Log.d(TAG,"[registration_id] " + registrationID);
                }
            } else {
            /*
             * Filter messages based on message type. Just ignore any message
             * types you're not interested in, or that you don't recognize.
             */
                if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                    // ignored
                } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                    // ignored
                // If it's a regular GCM message, do some work.
                } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                    final PushManager pushManager = PushManager.getInstance();
                    final int pushId = pushManager.getPushId(intent);
                    final String pushMessage = pushManager.getPushMessage(intent);
                    if(pushMessage != null) {
                        if(pushManager.getPushSetting()) {
                            SharedPreferences userPrefs = LocalConfig.getPushUserSetting(getApplicationContext());
                            // The default of 0 on first run matches the pushId 0 that is rejected
                            // below, so the first real push is accepted.
                            final int lastPushId = userPrefs.getInt(LocalConfig.PREF_PUSH_LAST_PUSH_ID, 0);
                            // Only an immediate repeat is dropped, because only the latest id is
                            // kept: ids 5, 5 post once, but 5, 6, 5 post three times. An id of 0
                            // is never shown.
                            if(pushId != 0 && lastPushId != pushId) {
                                // commit writes synchronously, so the new id is stored before the
                                // notification goes out and the next intent compares against it.
                                userPrefs.edit().putInt(LocalConfig.PREF_PUSH_LAST_PUSH_ID, pushId).commit();
                                // 画面遷移用URL
                                String transitionUrl = null;
                                // The transition URL is looked up only when the intent's flag asks
                                // for it; otherwise it stays null and the tap intent carries no
                                // data.
                                if(pushManager.getTransitionFlag(intent)) {
                                    transitionUrl = PushManager.getInstance().getTransition(pushId);
                                }
                                sendNotification(pushId, pushMessage, transitionUrl);
                            }
                        }
                    }
                }
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }
    
    // Put the message into a notification and post it.
    private void sendNotification(int pushId ,String msg ,String transitionUrl) {
        logger_.log("sendNotification","pushId=" + pushId + " msg=" + msg + " url=" + transitionUrl);
        mNotificationManager = (NotificationManager)
                this.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra(LocalConfig.BUNDLE_KEY_PUSH_ID, pushId);
        intent.putExtra(LocalConfig.BUNDLE_KEY_PUSH_MESSAGE, msg);
        // The intent is started from a service, not an activity, so NEW_TASK is required; together
        // with MULTIPLE_TASK each tap opens a separate task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        if(transitionUrl != null) {
            intent.setData(Uri.parse(transitionUrl));
        }
        String contentTitle = getString(R.string.app_name);
        // PendingIntents match on component, data and request code, not on extras. The push id is
        // the request code, so each push id keeps its own extras, and FLAG_UPDATE_CURRENT only
        // refreshes the extras of the same push id.
        PendingIntent contentIntent = PendingIntent.getActivity(this, pushId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new Notification(R.drawable.icon_notification, contentTitle, System.currentTimeMillis());
        // AUTO_CANCEL removes the notification once the user taps it.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        final RemoteViews contentView;
        // API 14 and later get the alternate layout and older releases the plain one; both must
        // define the image and text views set below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            contentView = new RemoteViews(getPackageName(), R.layout.custom_notification_jb);
        } else {
            contentView = new RemoteViews(getPackageName(), R.layout.custom_notification);
        }
        contentView.setImageViewResource(R.id.image, R.drawable.icon);
        contentView.setTextViewText(R.id.text, msg);
        notification.contentIntent = contentIntent;
        notification.contentView = contentView;
        // Using the push id as the notification id means a later push with the same id replaces
        // the earlier notification, while different ids stack.
        mNotificationManager.notify(pushId, notification);
    }

}
