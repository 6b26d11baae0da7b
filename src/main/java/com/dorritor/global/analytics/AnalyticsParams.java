/*
 * Collects one analytics action's name/value pairs in a list through chained add calls; get hands
 * the list back.
 */
package com.dorritor.global.analytics;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The parameters of one analytics action, in the order they were added.
 */
public class AnalyticsParams {

    /**
     * Insertion order is kept, and a repeated name is added again.
     */
    private final List<NameValuePair> params_ = new ArrayList<NameValuePair>();

    public static AnalyticsParams create() {
        return new AnalyticsParams();
    }

    public AnalyticsParams add(String name, Object value) {
        // String.valueOf writes null as the text null and 42 as 42.
        params_.add(new BasicNameValuePair(name, String.valueOf(value)));
        return this;
    }

    public List<NameValuePair> get() {
        // The live list is returned, so a caller's changes show here.
        return params_;
    }
}
