// Stand-in for Google Cloud Messaging (com.google.android.gms.gcm), a Google Play service that
// can't be had: it tells the type of a message intent, which the intent's "message_type" extra
// gives, as GCM's own intents do; a plain message has none.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

public class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private static final GoogleCloudMessaging instance_ = new GoogleCloudMessaging();

    public static GoogleCloudMessaging getInstance(Context context) {
        return instance_;
    }

    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }
}
