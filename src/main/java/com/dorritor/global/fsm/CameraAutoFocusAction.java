/*
 * Owner actions CameraAutoFocusFsm calls for focus timers, focus runs, surface check and stopped
 * flag.
 */
package com.dorritor.global.fsm;

public interface CameraAutoFocusAction {
    void onStartAutoFocusTimer();
    void onStopAutoFocusTimer();
    void onStartAutoFocus();
    void onStopAutoFocus();

    boolean isSurfaceCreated();

    void setStopped(boolean newStopped);
}
