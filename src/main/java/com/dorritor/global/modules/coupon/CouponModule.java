/*
 * Wires the coupon feature in when the module loads: it registers the coupon tile creator, builds
 * and registers a CouponModel, and adds a URL handler that opens the coupon screen. The model
 * receives the StartModel as its image base-URL supplier and the shared ImageManager, both fetched
 * from the ModelManager. Those models therefore have to be registered before onLoadModule runs.
 */
package com.dorritor.global.modules.coupon;

import android.content.Intent;
import android.os.Bundle;

import com.dorritor.global.GlobalConfig;
import com.dorritor.global.fragments.FragmentFactory;
import com.dorritor.global.fragments.UQFragment;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.global.GetLayoutInfoModel;
import com.dorritor.global.models.global.ImageManager;
import com.dorritor.global.models.global.StartModel;
import com.dorritor.global.models.global.UserSettingsModel;
import com.dorritor.global.modules.ModuleManager;
import com.dorritor.global.story.StoryManager;
import com.dorritor.global.tile.TileFactory;

import java.io.File;

public class CouponModule implements com.dorritor.global.modules.Module {

    /**
     * Static, so it is overwritten by each constructor and read by the URL handler; the most
     * recently constructed module decides for all.
     */
    private static boolean isUserRegistrationRequired_;

    /**
     * Resource ids held in static fields, 0 until assigned; CouponTile inflates tile_coupon from
     * here.
     */
    public static class ResourceConfig {
        public static int coupon_item_layout;
        public static int tile_coupon;
        public static int icon_coupon_tile;
        public static int view_coupon;
        public static int coupon_share_title;
        public static int coupon_facebook_redirect_url_path;
        public static int twitter_facebook_dialog_fragment;
        public static int used_coupon;
    }

    public CouponModule(boolean isUserRegistrationRequired) {
        isUserRegistrationRequired_ = isUserRegistrationRequired;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onLoadModule(ModuleManager moduleManager) {
        TileFactory tf = TileFactory.getInstance();
        tf.register(GetLayoutInfoModel.GadgetId.COUPON.getGadgetId(),
                new CouponTile.Creator());
        File databasePath = GlobalConfig.getDatabaseFileCoupon(
                ModelManager.getInstance().getApplicationContext());
        StartModel startModel = (StartModel) ModelManager.getInstance().get(ModelKey.START);
        ImageManager imageManager = (ImageManager) ModelManager.getInstance().get(ModelKey.IMAGE_MANAGER);
        CouponModel couponModel = new CouponModel(databasePath, startModel, imageManager);
        ModelManager.getInstance().register(ModelKey.COUPON, couponModel);

        StoryManager.getInstance().getUrlLookupHandlers().add(new StoryManager.UrlLookupHandler() {
            @Override
            public UQFragment queryUrl(StoryManager sm, String tag/* unused */, String url) {
                FragmentFactory factory = FragmentFactory.getInstance();
                UQFragment fragment = null;
                // The second prefix matches every URL the first does, so any URL starting with the
                // shorter prefix opens the coupon screen.
                if (url.startsWith("uniqloapp://coupons") ||
                    url.startsWith("uniqloapp://coupon")) {
                    UserSettingsModel pref = (UserSettingsModel)ModelManager.getInstance().getUserPreferences();
                    // When registration is required and no zip code is stored, the registration
                    // screen is returned instead of the coupon list.
                    if (isUserRegistrationRequired_ && pref.getZipCode() == null) {
                        fragment = (UQFragment)StoryManager.getInstance().queryUrl("uniqloapp://user_registration");
                    } else {
                        fragment = CouponFragment.newInstance(factory);
                    }
                }
                // Stays null for URLs that are not coupon URLs.
                return fragment;
            }
        });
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
