package com.dorritor.global.models;

import android.content.Context;
import android.os.Looper;

import com.dorritor.global.models.global.UserSettingsModel;

import java.util.EnumMap;
import java.util.Map;

/**
 * Process-wide registry of models, with the application context and the user's preferences that
 * every model reads.
 */
public class ModelManager {

    private static ModelManager instance_;

    private final Context context_;
    private final UserSettingsModel userPreferences_;
    private final Map<ModelKey, Object> models_ = new EnumMap<ModelKey, Object>(ModelKey.class);
    private String localeString_;

    private ModelManager(Context context, UserSettingsModel userPreferences) {
        context_ = context.getApplicationContext();
        userPreferences_ = userPreferences;
    }

    /**
     * Creates the instance that getInstance returns from then on.
     */
    public static ModelManager newInstance(Context context, UserSettingsModel userPreferences) {
        instance_ = new ModelManager(context, userPreferences);
        return instance_;
    }

    public static ModelManager getInstance() {
        return instance_;
    }

    public Object get(ModelKey key) {
        return models_.get(key);
    }

    /**
     * Stores the model under the key; a ModelBase learns its manager and key through onRegister.
     */
    public void register(ModelKey key, Object model) {
        models_.put(key, model);
        if (model instanceof ModelBase) {
            ((ModelBase) model).onRegister(this, key);
        }
    }

    public UserSettingsModel getUserPreferences() {
        return userPreferences_;
    }

    public Context getApplicationContext() {
        return context_;
    }

    public Looper getMainLooper() {
        return context_.getMainLooper();
    }

    public void setLocaleString(String localeString) {
        localeString_ = localeString;
    }

    public String getLocaleString() {
        return localeString_;
    }
}
