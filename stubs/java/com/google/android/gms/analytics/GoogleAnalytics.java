// Stand-in for Google Analytics (com.google.android.gms.analytics.GoogleAnalytics), which can't be
// had here: hands out trackers that keep their hits on the device.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static final GoogleAnalytics instance_ = new GoogleAnalytics();

    public static GoogleAnalytics getInstance(Context context) {
        return instance_;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker();
    }
}
