/*
 * Loads the flyer module for a signed-in user and checks two things: how its model handles the
 * server's no-flyer answer, and which image tiles the viewer fetches at two zoom levels. Resource
 * ids are static fields set before the module is loaded, the image manager is registered before
 * it, and the model is then taken from the model manager. Tiles are checked through the paths the
 * server recorded, since they are fetched asynchronously.
 */
package com.dorritor.global.modules.chirashi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dorritor.de.catalogue.R;
import com.dorritor.global.common.DisplayAttributes;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.ScreenTestBase;
import com.dorritor.global.models.global.ImageManager;
import com.dorritor.global.models.global.UserSettingsModel;
import com.dorritor.global.modules.ModuleManager;
import com.dorritor.global.story.StoryManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The flyer: the chirashi API's answer, and the tiles the viewer asks for at each zoom.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ChirashiTest extends ScreenTestBase {

    private ChirashiModel flyer;

    @Before
    public void loadModule() {
        ChirashiModule.ResourceConfig.view_chirashi = R.layout.view_chirashi;
        ChirashiModule.ResourceConfig.chirashi_date_format = R.string.chirashi_date_format;
        ChirashiModule.ResourceConfig.chirashi_error_message = R.string.chirashi_error_message;
        ChirashiModule.ResourceConfig.chirashi_large_chirashi_button = R.string.chirashi_large_chirashi_button;
        ChirashiModule.ResourceConfig.chirashi_this_week_chirashi = R.string.chirashi_this_week_chirashi;
        ModelManager.getInstance().register(ModelKey.IMAGE_MANAGER, new ImageManager(context));
        ModuleManager.newInstance(context).loadModule(new ChirashiModule(false));
        flyer = (ChirashiModel) ModelManager.getInstance().get(ModelKey.CHIRASHI);
    }

    @Test
    public void code50MeansThereIsNoFlyer() throws Exception {
        // Makes the server send the no-flyer answer, code 50 by the test's name.
        server.noFlyer = true;
        flyer.startRequest();
        // Waits until the model reports that no flyer exists; it then holds no item but keeps the
        // server's message.
        await(() -> flyer.isChirashiNotExists());
        assertNull(flyer.getItem(ChirashiModel.ChirashiType.NORMAL));
        assertEquals("There is no flyer this week.", flyer.getMessage());
    }

    /**
     * A down and an up at the same point, 10 ms apart, make one tap.
     */
    private void tap(View v, long time) {
        v.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 100, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    @Test
    public void theViewerAsksForTheTilesOfItsZoomAndADoubleTapZoomsIn() throws Exception {
        // Display metrics are read from the window before the fragment is created and sizes its
        // viewer.
        DisplayAttributes.newInstance().resetAttributes(activity.getWindowManager());
        ChirashiFragment f = (ChirashiFragment) StoryManager.getInstance().queryUrl("uniqloapp://chirashi");
        show(f);
        // At the least magnification, zoom 4, the 250 x 350 image has 2 x 3 tiles of 128 pixels,
        // each cut from 512 source pixels.
        await(() -> server.files.contains("/flyer/front.png?crop=512,1024,488,376&scl=4"));
        assertTrue(server.files.contains("/flyer/front.png?crop=0,0,512,512&scl=4"));

        View viewer = f.getView().findViewById(R.id.imageView);
        long now = SystemClock.uptimeMillis();
        tap(viewer, now);
        // The second tap comes 100 ms after the first, so the viewer takes the pair as a double
        // tap and zooms one step, from 4 to 3.
        tap(viewer, now + 100);
        // At zoom 3 a tile of 170 pixels is cut from 510 source pixels.
        await(() -> server.files.contains("/flyer/front.png?crop=0,0,510,510&scl=3"));
    }
}
