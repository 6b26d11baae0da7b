package com.dorritor.global.models;

import android.os.Handler;
import android.os.Parcel;

import com.dorritor.global.GlobalConfig;
import com.dorritor.global.models.gen.JniHelper;
import com.dorritor.global.story.StoryManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.Header;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends API requests on a background thread and reports to the handler on the thread of the
 * Handler it was made with. The answer {common_header: {code, message, new_release_url},
 * api_response: [{api, api_id, data_hash, result}]} becomes an Object[] with one generated model
 * per API, each class found through JniHelper by the API's name. An entry without a result, whose
 * data_hash matched the one sent, takes the result from the cache file, which holds the last
 * successful answer.
 */
public class AsyncApiClient {

    /** The code reported when no answer could be read. */
    public static final int CODE_NETWORK_ERROR = -1;
    /** The code reported when a cache file is missing or unreadable. */
    public static final int CODE_NO_CACHE = -2;

    private static final ExecutorService executor_ = Executors.newCachedThreadPool();
    private static final Map<String, Class<?>> classes_ = new HashMap<String, Class<?>>();

    private final Handler handler_;

    public AsyncApiClient(Handler handler) {
        handler_ = handler;
    }

    public static void setDefaultTimeoutInSeconds(int seconds) {
        ModelUtils.setTimeoutInSeconds(seconds);
    }

    /** What one answer carries to the request handler. */
    protected static class Result {
        int code;
        String message;
        String newReleaseUrl;
        Object response;
        String apiType;
    }

    public void asyncRequest(HttpUriRequest request, String cachePath, AsyncRequestHandler callback) {
        asyncRequest(request, cachePath, null, callback);
    }

    /**
     * As above; with a coupon database, each coupon of the answer carries the state that the
     * database keeps for it (new until seen, used once recorded).
     */
    public void asyncRequest(final HttpUriRequest request, final String cachePath, final String dbPath,
            final AsyncRequestHandler callback) {
        executor_.execute(new Runnable() {
            public void run() {
                Result r;
                String body = null;
                try {
                    body = requestBody(request);
                    HttpResponse response = ModelUtils.createHttpClient().execute(request);
                    String text = EntityUtils.toString(response.getEntity(), "UTF-8");
                    if (response.getStatusLine().getStatusCode() != 200) {
                        throw new IOException(response.getStatusLine().toString());
                    }
                    File cache = cachePath != null ? new File(cachePath) : null;
                    String cached = cache != null && cache.exists() ? read(cache) : null;
                    r = parse(text, cached, dbPath);
                    if (r.code == 0 && cache != null) {
                        write(cache, merged(text, cached));
                    }
                } catch (Exception e) {
                    r = new Result();
                    r.code = CODE_NETWORK_ERROR;
                    r.message = e.toString();
                }
                deliver(r, request, body, callback);
            }
        });
    }

    public void asyncLoadCache(File cacheFile, AsyncRequestHandler callback) {
        asyncLoadCache(cacheFile, null, callback);
    }

    public void asyncLoadCache(final File cacheFile, final String dbPath, final AsyncRequestHandler callback) {
        executor_.execute(new Runnable() {
            public void run() {
                Result r;
                try {
                    r = parse(read(cacheFile), null, dbPath);
                } catch (Exception e) {
                    r = new Result();
                    r.code = CODE_NO_CACHE;
                    r.message = e.toString();
                }
                final Result result = r;
                handler_.post(new Runnable() {
                    public void run() {
                        callback.onComplete(result.code, result.message, result.newReleaseUrl, result.response);
                    }
                });
            }
        });
    }

    /**
     * The data hash of the answer held in the cache file, or null when it holds none.
     */
    public String getDataHash(File cacheFile) throws IOException {
        if (!cacheFile.exists()) {
            return null;
        }
        try {
            JSONArray entries = new JSONObject(read(cacheFile)).optJSONArray(GlobalConfig.JSON_KEY_API_RESPONSE);
            return entries != null && entries.length() > 0
                    ? entries.getJSONObject(0).optString(GlobalConfig.JSON_KEY_DATA_HASH, null) : null;
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /**
     * Offers the answer to StoryManager's API-response hook, unless the handler checks codes
     * itself; a hook that takes it answers the handler itself.
     */
    private void deliver(final Result r, final HttpUriRequest request, final String body,
            final AsyncRequestHandler callback) {
        handler_.post(new Runnable() {
            public void run() {
                URI uri = request.getURI();
                boolean consumed = !(callback instanceof ResponseCodeUncheckedAsyncRequestHandler)
                        && StoryManager.getInstance().hookApiResponseReceived(AsyncApiClient.this, r.code,
                                uri.toString(), r.newReleaseUrl, r.response, uri.getHost(), uri.getHost(),
                                String.valueOf(uri.getPort()), r.apiType, body, request.getAllHeaders(), body,
                                r.message, callback);
                if (!consumed && callback != null) {
                    callback.onComplete(r.code, r.message, r.newReleaseUrl, r.response);
                }
            }
        });
    }

    protected Result parse(String text, String cached, String dbPath)
            throws JSONException, ReflectiveOperationException {
        JSONObject root = new JSONObject(text);
        JSONObject header = root.optJSONObject(GlobalConfig.JSON_KEY_COMMON_HEADER);
        Result r = new Result();
        r.code = header != null ? header.optInt(GlobalConfig.JSON_KEY_CODE) : 0;
        r.message = header != null ? header.optString(GlobalConfig.JSON_KEY_MESSAGE, null) : null;
        r.newReleaseUrl = header != null ? header.optString(GlobalConfig.JSON_KEY_NEW_RELEASE_URL, null) : null;
        JSONArray entries = root.optJSONArray(GlobalConfig.JSON_KEY_API_RESPONSE);
        JSONArray cachedEntries = cached != null
                ? new JSONObject(cached).optJSONArray(GlobalConfig.JSON_KEY_API_RESPONSE) : null;
        List<Object> items = new ArrayList<Object>();
        StringBuilder apis = new StringBuilder();
        for (int i = 0; entries != null && i < entries.length(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            String api = entry.optString(GlobalConfig.JSON_KEY_API);
            apis.append(i > 0 ? "," : "").append(api);
            JSONObject result = entry.optJSONObject(GlobalConfig.JSON_KEY_RESULT);
            if (result == null && cachedEntries != null && i < cachedEntries.length()) {
                result = cachedEntries.getJSONObject(i).optJSONObject(GlobalConfig.JSON_KEY_RESULT);
            }
            if (result != null && dbPath != null) {
                applyCouponState(result.optJSONArray("coupon_data"), dbPath);
            }
            Class<?> cls = classForApi(api);
            items.add(result != null && cls != null ? build(cls, result) : null);
        }
        r.apiType = apis.toString();
        r.response = items.toArray();
        return r;
    }

    /**
     * Records each coupon in the database and sets its local_new_flg (not yet seen), used_flg and
     * used_time from what the database holds.
     */
    private static void applyCouponState(JSONArray coupons, String dbPath) throws JSONException {
        if (coupons == null) {
            return;
        }
        long[] ids = new long[coupons.length()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = coupons.getJSONObject(i).getLong("coupon_deliver_event_id");
        }
        long[] state = nativeCouponState(dbPath, ids);
        for (int i = 0; state != null && i < ids.length; i++) {
            JSONObject c = coupons.getJSONObject(i);
            c.put("local_new_flg", state[3 * i]);
            if (state[3 * i + 1] != 0) {
                c.put("used_flg", 1);
                c.put("used_time", state[3 * i + 2]);
            }
        }
    }

    /**
     * In the native core, with the coupon tables it keeps: records the coupons and answers, for
     * each, whether it is new, whether it is used and the time of use; null when the database
     * can't be opened.
     */
    private static native long[] nativeCouponState(String dbPath, long[] couponDeliverEventIds);

    /** The answer with each unchanged entry's result taken from the cached answer. */
    private static String merged(String text, String cached) throws JSONException {
        JSONObject root = new JSONObject(text);
        JSONArray entries = root.optJSONArray(GlobalConfig.JSON_KEY_API_RESPONSE);
        JSONArray old = cached != null ? new JSONObject(cached).optJSONArray(GlobalConfig.JSON_KEY_API_RESPONSE) : null;
        for (int i = 0; entries != null && old != null && i < entries.length() && i < old.length(); i++) {
            JSONObject e = entries.getJSONObject(i);
            if (!e.has(GlobalConfig.JSON_KEY_RESULT)) {
                e.put(GlobalConfig.JSON_KEY_RESULT, old.getJSONObject(i).opt(GlobalConfig.JSON_KEY_RESULT));
            }
        }
        return root.toString();
    }

    /** The generated model class of an API: the JniHelper class of the same name. */
    static synchronized Class<?> classForApi(String api) {
        if (classes_.isEmpty()) {
            JniHelper helper = new JniHelper();
            for (int id = 1; helper.getClass(id) != null; id++) {
                Class<?> c = helper.getClass(id);
                classes_.put(c.getSimpleName().toLowerCase(), c);
            }
        }
        return classes_.get(api.toLowerCase());
    }

    /**
     * Builds a generated model from its JSON: the constructor that takes every field, then each
     * field set from the key of the field's name, as the runtime may list the fields in another
     * order than the constructor takes them.
     */
    static Object build(Class<?> cls, JSONObject json) throws JSONException, ReflectiveOperationException {
        List<Field> fields = new ArrayList<Field>();
        for (Field f : cls.getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers())) {
                fields.add(f);
            }
        }
        Constructor<?> ctor = null;
        for (Constructor<?> c : cls.getConstructors()) {
            if (c.getParameterTypes().length == fields.size() && !Arrays.asList(c.getParameterTypes()).contains(Parcel.class)) {
                ctor = c;
            }
        }
        Class<?>[] types = ctor.getParameterTypes();
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            args[i] = value(types[i], null);
        }
        Object model = ctor.newInstance(args);
        for (Field f : fields) {
            String name = f.getName().endsWith("_") ? f.getName().substring(0, f.getName().length() - 1) : f.getName();
            f.setAccessible(true);
            f.set(model, value(f.getType(), json.isNull(name) ? null : json.get(name)));
        }
        return model;
    }

    private static Object value(Class<?> type, Object v) throws JSONException, ReflectiveOperationException {
        if (type == int.class) return v instanceof Number ? ((Number) v).intValue() : v != null ? Integer.parseInt(v.toString()) : 0;
        if (type == long.class) return v instanceof Number ? ((Number) v).longValue() : v != null ? Long.parseLong(v.toString()) : 0L;
        if (type == float.class) return v instanceof Number ? ((Number) v).floatValue() : v != null ? Float.parseFloat(v.toString()) : 0f;
        if (type == boolean.class) return Boolean.TRUE.equals(v);
        if (v == null) return null;
        if (type == String.class) return v.toString();
        if (type.isArray()) {
            JSONArray a = (JSONArray) v;
            Object array = Array.newInstance(type.getComponentType(), a.length());
            for (int i = 0; i < a.length(); i++) {
                Array.set(array, i, value(type.getComponentType(), a.isNull(i) ? null : a.get(i)));
            }
            return array;
        }
        return build(type, (JSONObject) v);
    }

    private static String requestBody(HttpUriRequest request) throws IOException {
        if (request instanceof HttpEntityEnclosingRequest && ((HttpEntityEnclosingRequest) request).getEntity() != null) {
            return EntityUtils.toString(((HttpEntityEnclosingRequest) request).getEntity(), "UTF-8");
        }
        return null;
    }

    static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    static void write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } finally {
            out.close();
        }
    }
}
