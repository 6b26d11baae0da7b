/*
 * A logger object keyed by class and tag: the constructor rejects a null class or tag with
 * NullPointerException, then stores null and zero, and the log and error methods take no action.
 */
package com.dorritor.global.common;

import java.util.HashMap;

public class DebugLogger {

    private final Class<?> cls_;

    public DebugLogger(Class<?> cls, String tag) {

        if (tag == null || cls == null) {
            throw new NullPointerException();
        }

        tag_ = null;
        cls_ = null;
        logId_ = 0;
    }

    public void log(String msg) {

    }

    public void log(String methodName, String msg) {

    }

    public void error(String msg) {

    }

    public void error(final String msg, final Throwable tr) {

    }

    private final String tag_;
    private final int logId_;
    private static HashMap<Class<?>, Integer> logIdTable_ = null;
}
