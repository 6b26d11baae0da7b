package com.dorritor.global.models;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.dorritor.global.GlobalConfig;
import com.dorritor.global.common.DigestUtil;
import com.dorritor.global.models.global.UserSettingsModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the mobile API requests: a POST to GlobalConfig.API_URL_BASE whose form field
 * request_params holds a JSON array of {api, api_id, ...}, with the common headers.
 */
public class ModelUtils {

    private static int timeoutInSeconds_ = 30;

    static void setTimeoutInSeconds(int seconds) {
        timeoutInSeconds_ = seconds;
    }

    public static HttpPost getMobileAppApiRequest(Context context, String api, UserSettingsModel pref)
            throws JSONException, IOException {
        return getMobileAppApiRequest(context, api, null, pref);
    }

    public static HttpPost getMobileAppApiRequest(Context context, String api, String dataHash,
            UserSettingsModel pref) throws JSONException, IOException {
        return getMobileAppApiRequest(context, api, dataHash, pref, null);
    }

    /**
     * One API call; params may already hold api and api_id. dataHash, the hash of the cached
     * result, lets the server answer that the result is unchanged.
     */
    public static HttpPost getMobileAppApiRequest(Context context, String api, String dataHash,
            UserSettingsModel pref, JSONObject params) throws JSONException, IOException {
        JSONObject p = params != null ? params : new JSONObject();
        p.put(GlobalConfig.JSON_KEY_API, api);
        if (!p.has(GlobalConfig.JSON_KEY_API_ID)) {
            p.put(GlobalConfig.JSON_KEY_API_ID, UUID.randomUUID().toString());
        }
        if (dataHash != null) {
            p.put(GlobalConfig.JSON_KEY_DATA_HASH, dataHash);
        }
        String requestParams = new JSONArray().put(p).toString();
        List<NameValuePair> form = new ArrayList<NameValuePair>();
        form.add(new BasicNameValuePair("request_params", requestParams));
        HttpPost request = new HttpPost(GlobalConfig.API_URL_BASE);
        request.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));
        addCommonHeaders(context, request, requestParams, pref);
        return request;
    }

    /**
     * Adds the app, device and user headers; with a user secret held, the request parameters are
     * signed with it.
     */
    public static void addCommonHeaders(Context context, HttpPost request, String requestParams,
            UserSettingsModel pref) {
        request.setHeader("X-Unq-App-Type", GlobalConfig.X_UNQ_APP_TYPE);
        request.setHeader("X-Unq-Os-Type", GlobalConfig.X_UNQ_OS_TYPE);
        request.setHeader("X-Unq-Os-Version", Build.VERSION.RELEASE);
        request.setHeader("X-Unq-Device-Name", Build.MANUFACTURER + " " + Build.MODEL);
        request.setHeader("X-Unq-App-Version", String.valueOf(GlobalConfig.getAppliVersion(context)));
        request.setHeader("X-Unq-Device-Id", String.valueOf(pref.getDeviceId()));
        String userId = pref.getUserId();
        String secret = pref.getUserSecret();
        if (userId != null) {
            request.setHeader("X-Unq-User-Id", userId);
        }
        if (pref.getSessionId() != null) {
            request.setHeader("X-Unq-Session-Id", pref.getSessionId());
        }
        if (secret != null && secret.length() > 0) {
            request.setHeader("X-Unq-Signature", DigestUtil.sha1(requestParams + secret));
        }
    }

    /** A hash that identifies this device, or null where the platform gives no id. */
    public static String getDeviceHash(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId != null ? DigestUtil.sha1(context.getPackageName() + androidId) : null;
    }

    /** A hash of what the server keeps about this device; it changes with any of them. */
    public static String createDeviceInfoHash(Context context, UserSettingsModel pref) {
        return DigestUtil.sha1(Build.MANUFACTURER + "|" + Build.MODEL + "|" + Build.VERSION.RELEASE + "|"
                + GlobalConfig.getAppliVersion(context) + "|" + pref.getDeviceId() + "|" + pref.getUserId());
    }

    /**
     * A client for plain HTTP with the API timeout. Its connection manager is given, since the
     * default one loads httpclient's TLS classes, which clash with the platform's legacy copies.
     */
    public static HttpClient createHttpClient() {
        int ms = timeoutInSeconds_ * 1000;
        return HttpClientBuilder.create()
                .setConnectionManager(new BasicHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory>create()
                        .register("http", PlainConnectionSocketFactory.getSocketFactory()).build()))
                .setDefaultRequestConfig(RequestConfig.custom()
                .setConnectTimeout(ms).setSocketTimeout(ms).setConnectionRequestTimeout(ms).build()).build();
    }
}
