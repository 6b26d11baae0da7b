/*
 * Keeps one Google Analytics Tracker, built by initialize from the tracking id. Both send methods
 * copy each custom dimension from a SparseArray onto a hit builder and send the hit, and they skip
 * the send while the tracker is still null.
 */
package com.dorritor.global.googleanalytics;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Sends screens and events, each with its custom dimensions, to the Google Analytics tracker.
 * Nothing is sent before initialize.
 */
public class GoogleAnalyticsManager {

    /**
     * Calling initialize again replaces this with a new tracker; later hits go to the new one.
     */
    private static Tracker tracker_;

    public static void initialize(Context context, String trackingId) {
        tracker_ = GoogleAnalytics.getInstance(context).newTracker(trackingId);
    }

    public static void sendEventActionAndCustomDimensions(String category, String action, String label,
            SparseArray<String> dimensions) {
        if (tracker_ != null) {
            HitBuilders.EventBuilder b = new HitBuilders.EventBuilder().setCategory(category).setAction(action)
                    .setLabel(label);
            // The SparseArray keys are the dimension indexes; for example, {1: "home", 3: "ja"}
            // sets dimensions 1 and 3. A null SparseArray throws NullPointerException here, but an
            // empty one sends the event with no dimensions.
            for (int i = 0; i < dimensions.size(); i++) {
                b.setCustomDimension(dimensions.keyAt(i), dimensions.valueAt(i));
            }
            tracker_.send(b.build());
        }
    }

    public static void sendScreenAndCustomDimensions(String screen, SparseArray<String> dimensions) {
        if (tracker_ != null) {
            HitBuilders.ScreenViewBuilder b = new HitBuilders.ScreenViewBuilder();
            for (int i = 0; i < dimensions.size(); i++) {
                b.setCustomDimension(dimensions.keyAt(i), dimensions.valueAt(i));
            }
            // The screen name is set on the tracker rather than on the hit, so it stays on the
            // tracker for later hits as well.
            tracker_.setScreenName(screen);
            tracker_.send(b.build());
        }
    }
}
