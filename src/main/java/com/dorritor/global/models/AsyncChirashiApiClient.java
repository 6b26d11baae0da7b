/*
 * Adapts the shared asynchronous API client to an answer whose result is a single object rather
 * than an array. parse reads code and message from the root object and builds one
 * GetChirashiForSpApp from result. The File overload passes only the absolute path of the cache
 * file to the inherited request.
 */
package com.dorritor.global.models;

import android.os.Handler;

import com.dorritor.global.GlobalConfig;
import com.dorritor.global.models.gen.GetChirashiForSpApp;

import java.io.File;

import org.apache.http.client.methods.HttpGet;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The client of the chirashi API, a GET whose answer {code, message, result} holds one
 * GetChirashiForSpApp; that object, not an array, is reported to the handler.
 */
public class AsyncChirashiApiClient extends AsyncApiClient {

    public AsyncChirashiApiClient(Handler handler) {
        super(handler);
    }

    public static void setDefaultTimeoutInSeconds(int seconds) {
        AsyncApiClient.setDefaultTimeoutInSeconds(seconds);
    }

    public void asyncRequest(HttpGet request, File cacheFile, AsyncRequestHandler callback) {
        asyncRequest(request, cacheFile.getAbsolutePath(), callback);
    }

    @Override
    protected Result parse(String text, String cached, String dbPath) throws JSONException, ReflectiveOperationException {
        JSONObject root = new JSONObject(text);
        // optJSONObject gives null when result is absent or is not an object, so response becomes
        // null and no exception is thrown.
        JSONObject result = root.optJSONObject(GlobalConfig.JSON_KEY_RESULT);
        Result r = new Result();
        // optInt reads a missing code as 0, the value handlers take as success.
        r.code = root.optInt(GlobalConfig.JSON_KEY_CODE);
        r.message = root.optString(GlobalConfig.JSON_KEY_MESSAGE, null);
        r.response = result != null ? build(GetChirashiForSpApp.class, result) : null;
        return r;
    }
}
