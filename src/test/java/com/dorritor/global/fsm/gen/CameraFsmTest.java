/*
 * Drives the camera state machine through a recording CameraAction owner and checks which owner
 * callbacks it makes, and in what order. Preview starts only once the owner reports both resumed
 * and surface created, and destroy undoes whatever stage the machine reached.
 */
package com.dorritor.global.fsm.gen;

import static org.junit.Assert.assertEquals;

import com.dorritor.global.fsm.CameraAction;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class CameraFsmTest {

    /** Records the owner's callbacks; answers resumed and surface-created as set. */
    private static class Recorder implements CameraAction {
        final List<String> calls = new ArrayList<>();
        boolean resumed;
        boolean surface;

        public void create() { calls.add("create"); }
        public void destroy() { calls.add("destroy"); }
        public void cancelCreation() { calls.add("cancelCreation"); }
        public boolean isResumed() { return resumed; }
        public boolean isSurfaceCreated() { return surface; }
        public void startPreview() { calls.add("startPreview"); }
        public void stopPreview() { calls.add("stopPreview"); }
    }

    @Test
    public void previewRunsOnlyWhenResumedWithSurfaceAndStopsOnDestroy() {
        Recorder owner = new Recorder();
        CameraFsm fsm = new CameraFsm(owner);
        fsm.enterStartState();
        fsm.create();
        fsm.ready();
        // The greedy regex removes everything up to the last dot, leaving only the bare state
        // name; after create and ready the machine waits in PAUSED.
        assertEquals("PAUSED", fsm.getState().getName().replaceAll(".*\\.", ""));

        owner.resumed = true;
        owner.surface = true;
        // start finds both queries true and calls startPreview; destroy then calls stopPreview
        // before destroy.
        fsm.start();
        fsm.destroy();
        assertEquals(List.of("create", "startPreview", "stopPreview", "destroy"), owner.calls);
    }

    @Test
    public void destroyWhileCreatingCancelsCreation() {
        Recorder owner = new Recorder();
        CameraFsm fsm = new CameraFsm(owner);
        // Here enterStartState is not called, and destroy comes before ready, so the machine calls
        // cancelCreation and never destroy.
        fsm.create();
        fsm.destroy();
        assertEquals(List.of("create", "cancelCreation"), owner.calls);
    }
}
