/*
 * Keeps the last weather id and request time in the user preferences, and maps that id to a
 * weather kind through resource arrays. A request runs on a new thread and hands its answer back
 * to the model's handler. There it is stored and observers get msg_item, or msg_error on any
 * failure. Callers can use isNeedRequestFromLastDate to request at most once per calendar day. The
 * name, text, drawable and left image getters index parallel arrays by the same weather index.
 */
package com.dorritor.global.modules.uniqlo_calendar;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Message;

import com.dorritor.global.GlobalConfig;
import com.dorritor.global.R;
import com.dorritor.global.models.ModelBase;
import com.dorritor.global.models.global.UserSettingsModel;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

/**
 * The day's weather for the calendar tile: asked of the weather host at most once a day, kept in
 * the preferences, and shown as one of the weather kinds of the app's arrays (their name, drawable,
 * text and left image); a weather id of no kind shows the default kind.
 */
public class UniqloCalendarModel extends ModelBase {

    private final Locale locale_;
    private final int nameArrayId_;
    /**
     * A typed array whose items are string arrays; item i lists the weather ids that belong to
     * kind i.
     */
    private final int weatherIdArrayId_;
    private final int drawablesArrayId_;
    private final int textArrayId_;
    private final int leftImagesArrayId_;
    /**
     * Integer resource holding the default kind's index, used when no id is stored or the stored
     * id matches no kind. It must be a valid index into every parallel array.
     */
    private final int defaultWeatherIdIntegerId_;

    public UniqloCalendarModel(Locale locale, int nameArrayId, int weatherIdArrayId, int drawablesArrayId,
            int textArrayId, int leftImagesArrayId, int defaultWeatherIdIntegerId) {
        locale_ = locale;
        nameArrayId_ = nameArrayId;
        weatherIdArrayId_ = weatherIdArrayId;
        drawablesArrayId_ = drawablesArrayId;
        textArrayId_ = textArrayId;
        leftImagesArrayId_ = leftImagesArrayId;
        defaultWeatherIdIntegerId_ = defaultWeatherIdIntegerId;
    }

    public Locale getLocale() {
        return locale_;
    }

    /** True when the weather has not been asked for yet today. */
    public boolean isNeedRequestFromLastDate() {
        long last = getManager().getUserPreferences().getUQWakeupApiLastRequestDatetime();
        // Zero means no successful request has ever been stored, so a request is due.
        if (last == 0) {
            return true;
        }
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(last);
        Calendar now = Calendar.getInstance();
        // Compares calendar days in the default time zone, not elapsed time. A request at 23:59
        // followed by a check at 00:01 the next day counts as due, while a request at 00:01 is not
        // due again until after midnight.
        return then.get(Calendar.YEAR) != now.get(Calendar.YEAR)
                || then.get(Calendar.DAY_OF_YEAR) != now.get(Calendar.DAY_OF_YEAR);
    }

    /** Asks the weather host for the weather at the position; observers get msg_item with it. */
    public void startRequest(final float latitude, final float longitude) {
        // Only one request runs at a time. A call made while one is running returns without
        // queuing anything, and the running request still notifies observers.
        if (isBusy()) {
            return;
        }
        setBusy(true);
        // The coordinates are appended as plain float text, so 35.5 and 139.7 give
        // "/weather?lat=35.5&lon=139.7".
        final String url = "http://" + GlobalConfig.getWeatherApiHost() + ":" + GlobalConfig.getWeatherApiPort()
                + "/weather?lat=" + latitude + "&lon=" + longitude;
        new Thread(new Runnable() {
            public void run() {
                String weatherId = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    // The timeout is configured in seconds and converted to milliseconds, so 10
                    // becomes 10000.
                    conn.setConnectTimeout(GlobalConfig.getApiTimeoutInSeconds() * 1000);
                    conn.setReadTimeout(GlobalConfig.getApiTimeoutInSeconds() * 1000);
                    InputStream in = null;
                    try {
                        in = conn.getInputStream();
                        weatherId = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                                .getString("weather_id");
                    } finally {
                        if (in != null) {
                            in.close();
                        }
                        conn.disconnect();
                    }
                } catch (Exception e) {
                    // Any failure ends as a null answer: a network error, a body that is not JSON,
                    // or a missing weather_id key.
                    weatherId = null;
                }
                final String answer = weatherId;
                // The answer is handled on the handler's thread, so busy state, preferences and
                // observers are all touched there and not on the worker thread.
                getHandler().post(new Runnable() {
                    public void run() {
                        setBusy(false);
                        if (answer != null) {
                            UserSettingsModel pref = getManager().getUserPreferences();
                            UserSettingsModel.Editor editor = pref.edit();
                            // The request time is stored only with a good answer, so after a
                            // failure isNeedRequestFromLastDate still reports a request as due.
                            pref.setUQWakeupApiLastRequestDatetime(System.currentTimeMillis(), editor);
                            pref.setUQWakeupApiLastWeatherId(answer, editor);
                            editor.commit();
                            // setChanged must come first, or Observable skips notifying the
                            // observers.
                            setChanged();
                            notifyObservers(Message.obtain(getHandler(), R.id.msg_item));
                        } else {
                            setChanged();
                            notifyObservers(Message.obtain(getHandler(), R.id.msg_error));
                        }
                    }
                });
            }
        }).start();
    }

    /** The weather kind of the last weather id, or the default kind. */
    public int getWeatherIndex() {
        Resources res = getManager().getApplicationContext().getResources();
        String id = getManager().getUserPreferences().getUQWakeupApiLastWeatherId();
        TypedArray kinds = res.obtainTypedArray(weatherIdArrayId_);
        try {
            // The loop does not run when no id is stored. If kind 0 lacks the id and kind 1's
            // array holds "800" and "801", a stored id of "801" returns 1.
            for (int i = 0; id != null && i < kinds.length(); i++) {
                for (String kindId : res.getStringArray(kinds.getResourceId(i, 0))) {
                    if (kindId.equals(id)) {
                        return i;
                    }
                }
            }
        } finally {
            // Recycled in finally because an early return from inside the loop would otherwise
            // skip it.
            kinds.recycle();
        }
        return res.getInteger(defaultWeatherIdIntegerId_);
    }

    public String getName() {
        return getManager().getApplicationContext().getResources().getStringArray(nameArrayId_)[getWeatherIndex()];
    }

    public String getText() {
        return getManager().getApplicationContext().getResources().getStringArray(textArrayId_)[getWeatherIndex()];
    }

    public int getDrawableId() {
        return resourceAt(drawablesArrayId_);
    }

    public int getLeftImageId() {
        return resourceAt(leftImagesArrayId_);
    }

    private int resourceAt(int arrayId) {
        TypedArray a = getManager().getApplicationContext().getResources().obtainTypedArray(arrayId);
        try {
            // getWeatherIndex is evaluated again on each getter call, so the index follows the
            // preferences at that moment. An item that is not a resource gives 0.
            return a.getResourceId(getWeatherIndex(), 0);
        } finally {
            a.recycle();
        }
    }
}
