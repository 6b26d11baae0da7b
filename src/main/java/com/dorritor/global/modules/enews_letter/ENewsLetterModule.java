/*
 * Registers the e-newsletter model with the model manager and adds a URL lookup handler to the
 * story manager, so that opening the e-newsletter scheme yields the newsletter fragment. The
 * handler exists only after onLoadModule has run, so loading must come before any lookup of that
 * scheme.
 */
package com.dorritor.global.modules.enews_letter;

import android.content.Intent;
import android.os.Bundle;

import com.dorritor.global.GlobalConfig;
import com.dorritor.global.fragments.FragmentFactory;
import com.dorritor.global.fragments.UQFragment;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.modules.Module;
import com.dorritor.global.modules.ModuleManager;
import com.dorritor.global.story.StoryManager;

/**
 * The e-newsletter page behind uniqloapp://enewsletter, behind the registration form where the
 * app requires it, with the model of its HTML.
 */
public class ENewsLetterModule implements Module {

    /**
     * Fixed at construction; when true, a user with no saved zip code is sent to the registration
     * form instead of the newsletter.
     */
    private final boolean userRegistrationRequired_;

    public ENewsLetterModule(boolean userRegistrationRequired) {
        userRegistrationRequired_ = userRegistrationRequired;
    }

    @Override
    public void onLoadModule(ModuleManager manager) {
        // Registered under ModelKey.GetENewsLetter so code that looks up that key finds this
        // model.
        ModelManager.getInstance().register(ModelKey.GetENewsLetter, new ENewsLetterApiModel());
        StoryManager.getInstance().getUrlLookupHandlers().add(new StoryManager.UrlLookupHandler() {
            @Override
            public UQFragment queryUrl(StoryManager sm, String title, String url) {
                // Null means this handler does not take the URL; the prefix test also matches URLs
                // that extend the scheme with more text after it.
                if (!url.startsWith(GlobalConfig.APP_SCHEMA_ENEWS_LETTER)) {
                    return null;
                }
                // A null zip code counts as not registered; the registration page is resolved
                // through the same story manager, so whichever handler owns that scheme builds it.
                if (userRegistrationRequired_ && ModelManager.getInstance().getUserPreferences().getZipCode() == null) {
                    return sm.queryUrl(GlobalConfig.APP_SCHEMA_UQLinkUserRegistration);
                }
                return ENewsLetterFragment.newInstance(FragmentFactory.getInstance());
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    }

    @Override
    public boolean onNewIntent(Intent intent) {
        return false;
    }

    @Override
    public boolean onPushNotificationReceived(Bundle extras) {
        return false;
    }
}
