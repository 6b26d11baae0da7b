// Stand-in for the push SDK's PushApiType (com.galnotra.ja.push), outside code that can't be had:
// the push server's APIs that the app reaches, with their HTTP methods.
package com.galnotra.ja.push.implementation_detail;

public enum PushApiType {
    TRANSITION("GET");

    private final String method_;

    PushApiType(String method) {
        method_ = method;
    }

    public String getMethod() {
        return method_;
    }
}
