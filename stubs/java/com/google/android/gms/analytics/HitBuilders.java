// Stand-in for Google Analytics' HitBuilders: builds the parameter map of an event or screen hit.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Each builder fills a map with its hit type under "&t" and its fields. build returns a copy, so
 * later setter calls leave already built hits unchanged.
 */
public class HitBuilders {

    public static class EventBuilder {
        private final Map<String, String> hit_ = new HashMap<String, String>();

        public EventBuilder() {
            hit_.put("&t", "event");
        }

        public EventBuilder setCategory(String category) {
            hit_.put("&ec", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            hit_.put("&ea", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            hit_.put("&el", label);
            return this;
        }

        public EventBuilder setCustomDimension(int index, String value) {
            hit_.put("&cd" + index, value);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(hit_);
        }
    }

    public static class ScreenViewBuilder {
        private final Map<String, String> hit_ = new HashMap<String, String>();

        public ScreenViewBuilder() {
            hit_.put("&t", "screenview");
        }

        public ScreenViewBuilder setCustomDimension(int index, String value) {
            hit_.put("&cd" + index, value);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(hit_);
        }
    }
}
