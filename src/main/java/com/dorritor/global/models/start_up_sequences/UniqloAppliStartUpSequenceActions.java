/*
 * Gathers the start-up sequence's checks and steps into one interface. The is… methods report
 * state synchronously. The load…Cache methods and the API calls take an AsyncRequestHandler to
 * report their outcome to. Only the API calls declare IllegalStateException, JSONException and
 * IOException, so callers must catch those around the call itself as well as watch the handler.
 */
package com.dorritor.global.models.start_up_sequences;

import com.dorritor.global.models.AsyncRequestHandler;
import com.dorritor.global.models.global.UserSettingsModel;

import java.io.IOException;

import org.json.JSONException;

/**
 * The checks and steps that UniqloAppliStartUpService runs at start-up.
 */
public interface UniqloAppliStartUpSequenceActions {

    /**
     * Only this method and isInitAppRequired take the user settings model; the other checks take
     * no arguments.
     */
    boolean isStartUpSequenceRequired(UserSettingsModel pref);

    boolean isInitAppRequired(UserSettingsModel pref);

    boolean isStartApiDataAvailable();

    boolean isLayoutInfoAvailable();

    boolean isIconInfoAvailable();

    /**
     * The three cache loaders declare no checked exceptions, so any checked failure can reach the
     * caller only through the handler.
     */
    void loadStartCache(AsyncRequestHandler handler);

    void loadLayoutCache(AsyncRequestHandler handler);

    void loadIconCache(AsyncRequestHandler handler);

    void login(AsyncRequestHandler handler) throws IllegalStateException, JSONException, IOException;

    void initApp(AsyncRequestHandler handler) throws IllegalStateException, JSONException, IOException;

    void getSessionId(AsyncRequestHandler handler) throws IllegalStateException, JSONException, IOException;

    void getUserInfo(AsyncRequestHandler handler) throws IllegalStateException, JSONException, IOException;

    void start(AsyncRequestHandler handler) throws IllegalStateException, JSONException, IOException;

    void getLayoutInfo(AsyncRequestHandler handler) throws IllegalStateException, JSONException, IOException;

    void getIconInfo(AsyncRequestHandler handler) throws IllegalStateException, JSONException, IOException;
}
