// Stand-in for Google Analytics' Tracker: keeps each hit sent, with the screen name it was sent
// under, instead of sending it to Google.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    /** The hits sent, oldest first. */
    public final List<Map<String, String>> sentHits = new ArrayList<Map<String, String>>();
    private String screenName_;

    public void setScreenName(String screenName) {
        screenName_ = screenName;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> h = new HashMap<String, String>(hit);
        if (screenName_ != null) {
            h.put("&cd", screenName_);
        }
        sentHits.add(h);
    }
}
