package com.dorritor.global.modules;

import android.content.Intent;
import android.os.Bundle;

/**
 * A feature of the app. ModuleManager loads it at start, when it registers its URL handlers,
 * tiles and models, and hands it the activity's creation, new intents and push notifications;
 * the latter two return true when the module handled them.
 */
public interface Module {

    void onLoadModule(ModuleManager manager);

    void onCreate(Bundle savedInstanceState);

    boolean onNewIntent(Intent intent);

    boolean onPushNotificationReceived(Bundle extras);
}
