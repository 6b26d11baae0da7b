/*
 * Registers the MyStore news tile and its models when the module loads. Three separate
 * GetMystoreNewsModel instances, each with its own result and busy flag, serve the home, detail
 * and info keys. A popup model is built from the info instance together with the start and
 * image-manager models. Intents and push notifications are left unhandled.
 */
package com.dorritor.global.modules.mystore_news;

import android.content.Intent;
import android.os.Bundle;

import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.global.GetLayoutInfoModel;
import com.dorritor.global.models.global.ImageManager;
import com.dorritor.global.models.global.StartModel;
import com.dorritor.global.modules.Module;
import com.dorritor.global.modules.ModuleManager;
import com.dorritor.global.tile.TileFactory;

public class MyStoreNewsModule implements Module{
	
    /**
     * Both ids stay 0 until something assigns them.
     */
    public static class ResourceConfig{
    	public static int my_store_news_fragment;
    	
		public static int tile_my_store_news_thumbnail = 0;
    }
    
    public MyStoreNewsModule(){
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
	}

	@Override
	public void onLoadModule(ModuleManager moduleManager) {
		TileFactory tf = TileFactory.getInstance();
    	tf.register(GetLayoutInfoModel.GadgetId.MYSTORE_NEWS.getGadgetId(), new MyStoreNewsTile.Creator());
    	
    	ModelManager mm = ModelManager.getInstance();
    	
        // These are distinct instances, but because getCacheFile depends only on the store number,
        // they share cache files.
        mm.register(ModelKey.MY_STORE_NEWS_REQUEST_TYPE_HOME, new GetMystoreNewsModel());
        mm.register(ModelKey.MY_STORE_NEWS_REQUEST_TYPE_DITAIL, new GetMystoreNewsModel());
        mm.register(ModelKey.MY_STORE_NEWS_REQUEST_TYPE_INFO,new GetMystoreNewsModel());
    	
    	// The casts expect these keys to already hold models of these types.
    	StartModel startModel =  (StartModel) mm.get(ModelKey.START);
    	ImageManager imageManager = (ImageManager) mm.get(ModelKey.IMAGE_MANAGER);
    	// This must come after the INFO registration above, so the popup model gets that same
    	// instance.
    	GetMystoreNewsModel newsModel = (GetMystoreNewsModel) mm.get(ModelKey.MY_STORE_NEWS_REQUEST_TYPE_INFO);
    	mm.register(ModelKey.MYSTORE_NEWS_POPUP, new MyStoreNewsRestoreInfoModel(startModel, newsModel, imageManager));
	}

	@Override
	public boolean onNewIntent(Intent intent) {
		return false;
	}

	@Override
	public boolean onPushNotificationReceived(Bundle data) {
		return false;
	}
}
