/*
 * Owner actions ARCameraDialogFsm calls to set and clear a timer and show a popup.
 */
package com.dorritor.global.fsm;

public interface ARCameraDialogAction {

    boolean image = false;
    boolean itemInfo = false;

    void setTimer();

    void clearTimer();

    void showPopup();
}
