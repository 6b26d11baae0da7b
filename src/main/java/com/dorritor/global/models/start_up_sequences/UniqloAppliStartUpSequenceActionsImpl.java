/*
 * Runs each step of the app's start-up sequence by fetching the shared model for that step from
 * the ModelManager singleton and handing it the caller's AsyncRequestHandler. The methods fall
 * into three groups. Predicates read the saved user settings to decide whether the sequence or the
 * init-app step must run. Availability checks report whether the start, layout and icon models
 * already hold a result, and the matching load methods ask those models to read their cache.
 * Request methods start the API calls. All state lives in the models, so ModelManager must have
 * registered every key used here before any method is called.
 */
package com.dorritor.global.models.start_up_sequences;

import android.content.Context;

import com.dorritor.global.models.AsyncRequestHandler;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.global.GetIconInfoModel;
import com.dorritor.global.models.global.GetLayoutInfoModel;
import com.dorritor.global.models.global.GetSessionIdModel;
import com.dorritor.global.models.global.GetUserInfoModel;
import com.dorritor.global.models.global.InitAppModel;
import com.dorritor.global.models.global.LoginModel;
import com.dorritor.global.models.global.StartModel;
import com.dorritor.global.models.global.UserSettingsModel;

import java.io.IOException;

import org.json.JSONException;

public class UniqloAppliStartUpSequenceActionsImpl implements
        UniqloAppliStartUpSequenceActions {
    public static final String TAG = "UniqloAppliStartUpService";

    private final Context context_;

    public UniqloAppliStartUpSequenceActionsImpl(Context context) {
        context_ = context;
    }

    @Override
    public boolean isStartUpSequenceRequired(UserSettingsModel pref) {
        // The flag starts true and each check ANDs into it, so one missing credential makes it
        // false and the sequence required. For example, deviceId 0 with every string filled still
        // returns true.
        boolean correct = true;
        correct &= pref.getDeviceId() > 0;
        // A null or empty string counts as missing. The null test comes first so that length() is
        // never called on null.
        correct &= pref.getUserId() != null && pref.getUserId().length() > 0;
        correct &= pref.getUserSecret() != null && pref.getUserSecret().length() > 0;
        correct &= pref.getSessionId() != null && pref.getSessionId().length() > 0;
        return !correct;
    }

    @Override
    public boolean isInitAppRequired(UserSettingsModel pref) {
        // Any status other than 2 requires the init-app step, including 0 or an unset value.
        return pref.getUserStatus() != 2;
    }

    @Override
    public boolean isStartApiDataAvailable() {
        // The cast requires the model registered under START to be a StartModel. A different type
        // throws ClassCastException.
        StartModel m = (StartModel) ModelManager.getInstance().get(ModelKey.START);
        // Data counts as available whenever a result is present, whether it came from the cache or
        // from a finished request.
        return m.getResult() != null;
    }

    @Override
    public void loadStartCache(AsyncRequestHandler handler) {
        StartModel m = (StartModel) ModelManager.getInstance().get(ModelKey.START);
        // Loading the cache fills the same model whose result isStartApiDataAvailable checks, so
        // the handler's callback is the point to check again.
        m.loadCache(handler);
    }

    @Override
    public boolean isLayoutInfoAvailable() {
        GetLayoutInfoModel m = (GetLayoutInfoModel) ModelManager.getInstance().get(ModelKey.GET_LAYOUT_INFO);
        return m.getResult() != null;
    }

    @Override
    public void loadLayoutCache(AsyncRequestHandler handler) {
        GetLayoutInfoModel m = (GetLayoutInfoModel) ModelManager.getInstance().get(ModelKey.GET_LAYOUT_INFO);
        m.loadCache(handler);
    }

    @Override
    public boolean isIconInfoAvailable() {
        GetIconInfoModel m = (GetIconInfoModel) ModelManager.getInstance().get(ModelKey.GET_ICON_INFO);
        return m.getResult() != null;
    }

    @Override
    public void loadIconCache(AsyncRequestHandler handler) {
        GetIconInfoModel m = (GetIconInfoModel) ModelManager.getInstance().get(ModelKey.GET_ICON_INFO);
        m.loadCache(handler);
    }

    @Override
    public void login(AsyncRequestHandler handler)
            throws IllegalStateException, JSONException, IOException {
        LoginModel m = (LoginModel) ModelManager.getInstance()
                .get(ModelKey.LOGIN);
        // Exceptions thrown while building the request reach the caller rather than the handler.
        m.asyncRequest(handler);
    }

    @Override
    public void getUserInfo(AsyncRequestHandler handler) throws IllegalStateException, JSONException, IOException {
        GetUserInfoModel m = (GetUserInfoModel) ModelManager.getInstance().get(ModelKey.GET_USER_INFO);
        m.asyncRequest(handler);
    }

    @Override
    public void initApp(AsyncRequestHandler handler)
            throws IllegalStateException, JSONException, IOException {
        InitAppModel m = (InitAppModel) ModelManager.getInstance()
                .get(ModelKey.INIT_APP);
        m.asyncRequest(handler);
    }

    @Override
    public void getSessionId(AsyncRequestHandler handler)
            throws IllegalStateException, JSONException, IOException {
        GetSessionIdModel m = (GetSessionIdModel) ModelManager.getInstance().get(
                ModelKey.GET_SESSION_ID);
        m.asyncRequest(handler);
    }

    @Override
    public void start(AsyncRequestHandler handler)
            throws IllegalStateException, JSONException, IOException {
        StartModel m = (StartModel) ModelManager.getInstance().get(
                ModelKey.START);
        m.asyncRequest(handler);
    }

    @Override
    public void getLayoutInfo(AsyncRequestHandler handler) throws IllegalStateException, JSONException, IOException {
        GetLayoutInfoModel m = (GetLayoutInfoModel) ModelManager.getInstance().get(ModelKey.GET_LAYOUT_INFO);
        // Layout and icon info call startRequest on the model, while the login, user-info,
        // init-app, session and start steps call asyncRequest.
        m.startRequest(handler);
    }

    @Override
    public void getIconInfo(AsyncRequestHandler handler) throws IllegalStateException, JSONException, IOException {
        GetIconInfoModel m = (GetIconInfoModel) ModelManager.getInstance().get(ModelKey.GET_ICON_INFO);
        m.startRequest(handler);
    }
}
