package com.dorritor.global;

import android.app.Application;
import android.net.Uri;
import android.webkit.CookieSyncManager;

import com.dorritor.global.analytics.AnalyticsManager;
import com.dorritor.global.common.DisplayAttributes;
import com.dorritor.global.fragments.FragmentFactory;
import com.dorritor.global.googleanalytics.GoogleAnalyticsManager;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.global.GetSessionIdModel;
import com.dorritor.global.models.global.GetUserInfoModel;
import com.dorritor.global.models.global.InitAppModel;
import com.dorritor.global.models.global.LoginModel;
import com.dorritor.global.models.global.UserSettingsModel;
import com.dorritor.global.modules.ModuleManager;
import com.dorritor.global.story.StoryManager;
import com.galnotra.ja.push.PushManager;

/**
 * The application base: creates the process-wide singletons that the app's own onCreate and the
 * modules it loads use, and registers the models of the start-up sequence.
 */
public abstract class UniqloApplicationBase extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // getUserPreferences gives a new model on each call, so it is asked once.
        UserSettingsModel pref = getUserPreferences();
        ModelManager mm = ModelManager.newInstance(getApplicationContext(), pref);
        ModuleManager.newInstance(getApplicationContext());
        StoryManager.newInstance();
        FragmentFactory.setInstance(new FragmentFactory());
        DisplayAttributes.newInstance();
        AnalyticsManager.initialize(getApplicationContext());
        // NewsFragment syncs its cookies through CookieSyncManager, which has to be created first.
        CookieSyncManager.createInstance(getApplicationContext());
        // No Google Analytics property is configured; the tracker is named after the app.
        GoogleAnalyticsManager.initialize(getApplicationContext(), getPackageName());

        // The push SDK, whose server is the API's host; a push may come while no screen is open.
        Uri api = Uri.parse(GlobalConfig.API_URL_BASE);
        PushManager.initialize(getApplicationContext(), api.getEncodedAuthority(), getPackageName(),
                "https".equals(api.getScheme()));

        mm.register(ModelKey.LOGIN, new LoginModel());
        mm.register(ModelKey.INIT_APP, new InitAppModel());
        mm.register(ModelKey.GET_SESSION_ID, new GetSessionIdModel());
        mm.register(ModelKey.GET_USER_INFO, new GetUserInfoModel());
    }

    /** The user's settings, kept where the app chooses. */
    protected abstract UserSettingsModel getUserPreferences();
}
