/*
 * Plugs the chirashi feature into the app when its module is loaded. It registers a tile creator
 * under the chirashi gadget id, a URL handler that builds the chirashi screen or sends the user to
 * registration, and a ChirashiModel under ModelKey.CHIRASHI with the cache directories it uses.
 * The constructor's flag is stored in a static field that the URL handler reads later, so the most
 * recently constructed module decides whether registration is required. onLoadModule expects the
 * START model to be registered already, since it passes that model into ChirashiModel.
 */
package com.dorritor.global.modules.chirashi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dorritor.global.fragments.FragmentFactory;
import com.dorritor.global.fragments.UQFragment;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.global.GetLayoutInfoModel;
import com.dorritor.global.models.global.StartModel;
import com.dorritor.global.models.global.UserSettingsModel;
import com.dorritor.global.modules.ModuleManager;
import com.dorritor.global.story.StoryManager;
import com.dorritor.global.tile.TileFactory;

import java.io.File;

public class ChirashiModule implements com.dorritor.global.modules.Module {
	private static boolean isUserRegistrationRequired_;

	/**
	 * These ids stay 0 until they are assigned. ChirashiTileView treats a 0 thumbnail id as unset
	 * and uses its bundled drawable.
	 */
	public static class ResourceConfig {
		public static int tile_chirashi;
		public static int tile_chirashi_thumbnail;
		public static int view_chirashi;
		public static int chirashi_date_format;
		public static int chirashi_large_chirashi_button;
		public static int chirashi_this_week_chirashi;
		public static int chirashi_error_message;
	}

	public ChirashiModule(boolean isUserRegistrationRequired) {
		ChirashiModule.isUserRegistrationRequired_ = isUserRegistrationRequired;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {}

	@Override
	public void onLoadModule(ModuleManager moduleManager) {
		// Chirashi Tile
		TileFactory tf = TileFactory.getInstance();
		tf.register(GetLayoutInfoModel.GadgetId.CHIRASHI.getGadgetId(), new ChirashiTile.Creator());

		//URLハンドラを登録
		StoryManager.getInstance().getUrlLookupHandlers().add(new StoryManager.UrlLookupHandler() {
			@Override
			public UQFragment queryUrl(StoryManager storyManager, String name, String additional) {
				UQFragment fragment = null;
				FragmentFactory ff = FragmentFactory.getInstance();
				// Only the additional argument is checked, and any value without the chirashi URL
				// prefix yields null.
				if(additional.startsWith("uniqloapp://chirashi")) {
					UserSettingsModel preferences = ModelManager.getInstance()
							.getUserPreferences();
					// When registration is required and no zip code is saved, the lookup is handed
					// to the user-registration URL, so that screen is returned instead.
					if (isUserRegistrationRequired_ && preferences.getZipCode() == null) {
						UQFragment userRegist = StoryManager.getInstance().queryUrl("uniqloapp://user_registration");
						fragment = userRegist;
					} else {
						ChirashiFragment ul = ChirashiFragment.newInstance(ff);
						fragment = ul;
					}
				}
				return fragment;
			}
		});

    	//モデルを登録
        ModelManager modelManager = ModelManager.getInstance();
    	// getExternalFilesDir returns null when shared storage is unavailable. In that case a
    	// private internal directory is used, which getDir creates if it is missing.
    	File apiCacheFolder = modelManager.getApplicationContext().getExternalFilesDir("chirashi");
    	if (apiCacheFolder != null) {
    		apiCacheFolder.mkdirs();
    	} else {
    		apiCacheFolder = modelManager.getApplicationContext().getDir("chirashi", Context.MODE_PRIVATE);
    	}

    	// Images go to the external cache when one exists, and to the internal cache otherwise.
    	File apiCacheImageFolder = modelManager.getApplicationContext().getExternalCacheDir();
    	if (apiCacheImageFolder ==  null) {
    		apiCacheImageFolder = modelManager.getApplicationContext().getCacheDir();
    	}

    	StartModel startModel = (StartModel)ModelManager.getInstance().get(ModelKey.START);
    	ChirashiModel chirashiModel = new ChirashiModel(modelManager.getApplicationContext(),
    	        startModel,
    	        apiCacheFolder.getAbsolutePath(),
    	        apiCacheImageFolder.getAbsolutePath(),
    	        ChirashiModel.ChirashiType.NORMAL);
    	// The model is registered before asyncLoadCache, so code that looks up ModelKey.CHIRASHI,
    	// such as ChirashiTile, finds it while the cache is still loading.
    	modelManager.register(ModelKey.CHIRASHI, chirashiModel);

    	//ここでキャッシュ呼び出し
    	chirashiModel.asyncLoadCache();
	}

	@Override
	public boolean onPushNotificationReceived(Bundle data) {
		return false;
	}

	@Override
	public boolean onNewIntent(Intent newIntent) {
		return false;
	}
}
