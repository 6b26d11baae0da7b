// Stand-in for the push SDK's PushSdkStorage (com.galnotra.ja.push), outside code that can't be
// had: what the SDK keeps on the device (its device id and secret token once the push server has
// given them, and the user's push setting), in shared preferences.
package com.galnotra.ja.push;

import android.content.Context;
import android.content.SharedPreferences;

public class PushSdkStorage {
    private final SharedPreferences prefs_;

    public PushSdkStorage(Context context) {
        prefs_ = context.getSharedPreferences("push-sdk", Context.MODE_PRIVATE);
    }

    public String getDeviceId() {
        return prefs_.getString("device_id", null);
    }

    public String getSecretToken() {
        return prefs_.getString("secret_token", null);
    }

    boolean getPushSetting() {
        return prefs_.getBoolean("push_setting", true);
    }
}
