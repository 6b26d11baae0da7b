// Stand-in for the push SDK's PushSdkApiResponse (com.galnotra.ja.push), outside code that can't
// be had: the status and the key/value pairs of a push server's answer.
package com.galnotra.ja.push.implementation_detail.response;

import org.apache.http.StatusLine;

import java.util.HashMap;
import java.util.Map;

public class PushSdkApiResponse {
    private final Map<String, String> values_ = new HashMap<String, String>();
    private StatusLine statusLine_;

    public void setStatusLine(StatusLine statusLine) {
        statusLine_ = statusLine;
    }

    public void put(String key, String value) {
        values_.put(key, value);
    }

    public String get(String key) {
        return values_.get(key);
    }
}
