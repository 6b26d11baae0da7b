/*
 * Owner actions CameraFsm calls to create, cancel, destroy, check readiness and run the preview.
 */
package com.dorritor.global.fsm;

public interface CameraAction {

    void create();
    void destroy();
    void cancelCreation();

    boolean isResumed();
    boolean isSurfaceCreated();

    void startPreview();
    void stopPreview();
}
