/*
 * A module whose only work is in onLoadModule: it registers a UTCameraTile creator with
 * TileFactory under the UT_CAMERA gadget id, and the factory hands that creator the next type id.
 * It claims no intents and no push notifications, returning false for both.
 */
package com.dorritor.global.modules.ut_camera;

import android.content.Intent;
import android.os.Bundle;

import com.dorritor.global.models.global.GetLayoutInfoModel;
import com.dorritor.global.modules.ModuleManager;
import com.dorritor.global.tile.TileFactory;

/**
 * Registers the UT camera tile, which launches the UT camera app.
 */
public class UTCameraModule implements com.dorritor.global.modules.Module {

    /**
     * Resource ids kept as static ints; they are 0 until something assigns them.
     */
    public static class ResourceConfig {
        public static int tile_ut_camera;
        public static int ut_camera_google_play;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onLoadModule(ModuleManager moduleManager) {
        TileFactory.getInstance().register(GetLayoutInfoModel.GadgetId.UT_CAMERA.getGadgetId(),
                new UTCameraTile.Creator());
    }

    @Override
    public boolean onNewIntent(Intent intent) {
        return false;
    }

    @Override
    public boolean onPushNotificationReceived(Bundle extra) {
        return false;
    }
}
