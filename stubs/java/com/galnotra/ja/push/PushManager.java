// Stand-in for the push SDK's PushManager (com.galnotra.ja.push), outside code that can't be had:
// it reads a push message's id, text and transition flag from the intent GCM delivers (the extras
// "push_id", "message" and "transition_flag"), the user's push setting from the SDK's storage, and
// asks the push server, through PushApiClient, for the URL a push leads to.
package com.galnotra.ja.push;

import android.content.Context;
import android.content.Intent;

import com.galnotra.ja.push.implementation_detail.PushApiClient;
import com.galnotra.ja.push.implementation_detail.PushApiType;
import com.galnotra.ja.push.implementation_detail.request.PushSdkApiRequest;
import com.galnotra.ja.push.implementation_detail.response.PushSdkApiResponse;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.List;

public class PushManager {
    private static PushManager instance_;
    private final PushSdkStorage storage_;
    private final PushApiClient client_;

    private PushManager(Context context, String apiHost, String serviceId, boolean usesSSL) {
        storage_ = new PushSdkStorage(context);
        client_ = new PushApiClient(context, context.getPackageName(), "PushSdk/1.0.0", apiHost, serviceId,
                storage_, usesSSL);
    }

    /** Starts the SDK with the push server's host (host:port) and the app's service id there. */
    public static void initialize(Context context, String apiHost, String serviceId, boolean usesSSL) {
        instance_ = new PushManager(context.getApplicationContext(), apiHost, serviceId, usesSSL);
    }

    public static PushManager getInstance() {
        return instance_;
    }

    /** The push's id, or 0 when it has none. */
    public int getPushId(Intent intent) {
        try {
            return Integer.parseInt(intent.getStringExtra("push_id"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getPushMessage(Intent intent) {
        return intent.getStringExtra("message");
    }

    public boolean getPushSetting() {
        return storage_.getPushSetting();
    }

    public boolean getTransitionFlag(Intent intent) {
        return "1".equals(intent.getStringExtra("transition_flag"));
    }

    /** The URL the push leads to, from the push server; null when it can't be had. */
    public String getTransition(final int pushId) {
        PushSdkApiResponse response = client_.request(new PushSdkApiRequest() {
            public PushApiType getApiType() {
                return PushApiType.TRANSITION;
            }

            public void generateRequest(List<NameValuePair> params) {
                params.add(new BasicNameValuePair("push_id", String.valueOf(pushId)));
            }
        });
        return response != null ? response.get("url") : null;
    }

    public boolean isDebug() {
        return false;
    }
}
