/*
 * Holds the resource ids that this package's GPS dialogs read through static fields. It joins the
 * module life cycle without doing any work: loading and creating are empty, and the intent and
 * push-notification callbacks both answer false.
 */
package com.dorritor.global.common.reversegeocoding;

import android.content.Intent;
import android.os.Bundle;

import com.dorritor.global.modules.Module;
import com.dorritor.global.modules.ModuleManager;

/**
 * Location services: the resources of the GPS dialogs that the app configures.
 */
public class ReverseGeoCodingModule implements Module {

    /**
     * These are plain static ints that Java starts at 0. DialogGpsWarnFragment reads three of them
     * each time it builds its dialog, so they need values before then.
     */
    public static class ResourceConfig {
        public static int gps_progress_dialog;
        public static int Theme_CustomProgressDialog;
        public static int gps_error_dialog_title;
        public static int gps_error_dialog_description;
        public static int gps_make_it_clear;
    }

    @Override
    public void onLoadModule(ModuleManager manager) {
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
