/*
 * Holds the locale-specific settings for this build: preference file names, intent extra keys, a
 * job-information link builder, a shared support-mail click listener and a default location read
 * from resources. The push preference file and the push extra keys are shared with
 * GcmIntentService, which stores the last push id there and puts the id and message on the
 * notification intent.
 */
package com.dorritor.de.catalogue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import com.dorritor.global.GlobalConfig;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.gen.Start;
import com.dorritor.global.models.global.UserSettingsModel;
import com.dorritor.global.story.StoryManager;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.Locale;

public class LocalConfig {
	
    public static final String LOCALE_STRING     = "DE";
    public static final int ZIP_CODE_DIGIT     = 5;
    
    public static SharedPreferences getTutorialUserSetting(Context context) {
        // With LOCALE_STRING "DE" the file is named "local-DE-tutorial-v1"; changing either part
        // points the app at a new, empty file.
        return context.getSharedPreferences("local-"+LOCALE_STRING+"-tutorial-v1", Context.MODE_PRIVATE);
    }
    public static SharedPreferences getPushUserSetting(Context context) {
        return context.getSharedPreferences("local-"+LOCALE_STRING+"-push-v1", Context.MODE_PRIVATE);
    }

    public static String getPrefKeySanjikuTutorial(int pageIndex) {
        // Locale.US keeps the digits ASCII whatever the device locale, so page 3 always gives
        // "sanjiku-3".
        return String.format(Locale.US, "sanjiku-%d", pageIndex);
    }

    public static final String BUNDLE_KEY_PUSH_ID        = "push_id";
    public static final String BUNDLE_KEY_PUSH_MESSAGE   = "push_message";
    public static final String BUNDLE_KEY_PUSH_BARCODE_ITEM_URL   = "barcode_item_url";
    public static final String BUNDLE_KEY_PUSH_BARCODE_REVIEW_URL   = "barcode_review_url";

    public static final String PREF_PUSH_LAST_PUSH_ID     = "last_push_id";
    
    public static final String APP_SCHEMA_JobInformation(final Start start)
    throws UnsupportedEncodingException {
    	// URI.create throws an unchecked IllegalArgumentException for a malformed job URL, which
    	// the declared exception does not cover.
    	return GlobalConfig.APP_SCHEMA_WebSchema(
    			start.getJobInformationTitle()
    			, URI.create(start.getJobInformationUrl())
    			);
    }
    
	/**
	 * One static listener is shared by every view it is set on; it holds no state and takes its
	 * context from the clicked view.
	 */
	public static View.OnClickListener supportButtonClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final Context ctx = v.getContext();
			final UserSettingsModel model = ModelManager.getInstance()
					.getUserPreferences();
			String appVersion_ = "";
			try {
				// If the lookup fails the version stays the empty string, which is non-null, so
				// the version line below is still appended with an empty value.
				appVersion_ = GlobalConfig.getAppliVersionForUser(ctx);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			// The NullPointerException catch covers a null user model or any null value met while
			// building the mail; the mail is then simply not opened.
			try {
				String text = String.format(ctx
						.getString(R.string.settings_mail_info),
						ctx.getString(R.string.settings_mail_text),
						model.getDisplayUserId(),
						Build.VERSION.RELEASE, Build.BRAND,
						Build.MODEL, Build.MANUFACTURER);
				if (appVersion_ != null) {
					text += String.format(
							ctx.getString(R.string.settings_mail_app_version),
							appVersion_);
				}

				final Uri uri = Uri.parse("mailto:support@shop.example");
				final Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
				intent.putExtra(Intent.EXTRA_SUBJECT,
						ctx.getString(R.string.settings_mail_title));
				intent.putExtra(Intent.EXTRA_TEXT, text);
				StoryManager.getInstance().openExternalApp(intent);
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
	};	

    public static class UQLocationManagerDefaultLocationHandler implements GlobalConfig.UQLocationHandler {
        private final float latitude_;
        private final float longitude_;
        public UQLocationManagerDefaultLocationHandler(Context context) {
            // Index 0 is read as latitude and index 1 as longitude, with 0.0 for a missing entry;
            // recycle must come after both reads because the array is unusable afterwards.
            final TypedArray array = context.getResources().obtainTypedArray(R.array.default_location);
            latitude_ = array.getFloat(0, 0.0f);
            longitude_ = array.getFloat(1, 0.0f);
            array.recycle();
        }
        @Override public float getLatitude() {
            return latitude_;
        }
        @Override public float getLongitude() {
            return longitude_;
        }
    }
}
