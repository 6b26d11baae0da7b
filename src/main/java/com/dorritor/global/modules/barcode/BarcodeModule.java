package com.dorritor.global.modules.barcode;

import android.content.Intent;
import android.os.Bundle;

import com.dorritor.global.GlobalConfig;
import com.dorritor.global.fragments.FragmentFactory;
import com.dorritor.global.fragments.UQFragment;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.global.GetLayoutInfoModel;
import com.dorritor.global.models.global.ImageManager;
import com.dorritor.global.models.global.UserSettingsModel;
import com.dorritor.global.modules.Module;
import com.dorritor.global.modules.ModuleManager;
import com.dorritor.global.modules.barcode.scan.BarcodeMenuFragment;
import com.dorritor.global.story.StoryManager;
import com.dorritor.global.tile.TileFactory;

import java.io.File;

public class BarcodeModule implements Module {
    /**
     * These static ids stay 0 until assigned. BarcodeTile inflates tile_barcode, so that id must
     * be set before any tile view is built.
     */
    public static class ResourceConfig {
        public static int tile_barcode;
        public static int barcode_scan;
        public static int barcode_input;
        public static int barcode_history;
        public static int barcode_history_item;
        public static int barcode_history_date_format;
        public static int error_network;
        public static int barcode_menu;
        public static int barcode_tutorial_fragment_button_title_cancel;
        public static int tutorial_fragment;
    }
    
    @Override
    public boolean onPushNotificationReceived(Bundle pushData) {
        return false;  // next called
    }

    @Override
    public void onLoadModule(ModuleManager m) {
        ModelManager mm = ModelManager.getInstance();
        // The image manager must already be registered, because BarcodeModel keeps it and uses it
        // in getImage.
        ImageManager imageMan = (ImageManager)
            mm.get(ModelKey.IMAGE_MANAGER);
        
        
        // The database file path comes from GlobalConfig and is built from the application context
        // held by ModelManager.
        File databasePath = GlobalConfig.getDatabaseFileBarcode(mm.getApplicationContext());
        // Registering the model triggers its onRegister, which creates the handler and API client
        // the model needs before any request.
        mm.register(ModelKey.BARCODE, new BarcodeModel(databasePath, imageMan));

        TileFactory tf = TileFactory.getInstance();
        tf.register(GetLayoutInfoModel.GadgetId.BARCODE_SCAN.getGadgetId(),
                    new BarcodeTile.Creator());

        StoryManager sm = StoryManager.getInstance();
        sm.getUrlLookupHandlers().add(new StoryManager.UrlLookupHandler() {
                @Override
                public UQFragment queryUrl(StoryManager sm, String title,
                                          String url) {
                    UQFragment f = null;
                    FragmentFactory fc = FragmentFactory.getInstance();

                    if (url.startsWith("uniqloapp://barcode")) {
                        //チュートリアルを見た事があるか
                        // Whether the tutorial has been seen
                        UserSettingsModel userSetting = ModelManager.getInstance().getUserPreferences();
                        // The tutorial flag is read on every lookup, so the menu opens from the
                        // first lookup after the flag is set.
                        if(!userSetting.isBarcodeTutorialSeen()){
                            //初回起動
                            // First booting
	                        f = BarcodeTutorialFragment.newInstance(fc);
                        }else{
                            //２回目以降
                            // From the second time on
	                        f = BarcodeMenuFragment.newInstance(fc);
                        }
                    }
                        
                    return f;
                }
            });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    }

    @Override
    public boolean onNewIntent(Intent intent) {
        return false;  // next called
    }
}
