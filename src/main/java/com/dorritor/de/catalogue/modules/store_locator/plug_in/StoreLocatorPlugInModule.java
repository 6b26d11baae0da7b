/*
 * Registers a global fragment observer when the module loads. Each store detail fragment that
 * attaches gets its own plug-in from this observer. Push notifications and new intents are left
 * unhandled, and both return false.
 */
package com.dorritor.de.catalogue.modules.store_locator.plug_in;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dorritor.global.common.UQFragmentManager;
import com.dorritor.global.fragments.UQFragment;
import com.dorritor.global.fragments.UQFragmentObserver;
import com.dorritor.global.modules.ModuleManager;
import com.dorritor.global.modules.store_locator.store_detail.StoreLocatorStoreDetailFragment;

/**
 * StoreLocatorStoreDetailFragment起動通知で、
 * UQFragmentPlugInのattachを行う
 */
public class StoreLocatorPlugInModule implements com.dorritor.global.modules.Module {

	@Override
	public void onLoadModule(final ModuleManager moduleManager) {
        // フラグメントプラグインを追加
        UQFragmentManager.getInstance().addPlugIn(new UQFragmentObserver() {
			
			@Override
			public void onAttach(final UQFragment fragment, final Activity activity) {

				// The instanceof test also matches subclasses of the store detail fragment.
				if(fragment instanceof StoreLocatorStoreDetailFragment){
					// A new plug-in is created on every attach, holding the fragment that
					// triggered it.
					fragment.addPlugIn(new StoreLocatorFragmentPlugIn((StoreLocatorStoreDetailFragment)fragment));
				}
			}
		});
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {}

	@Override
	public boolean onPushNotificationReceived(final Bundle bundle) {
		return false;
	}

	@Override
	public boolean onNewIntent(final Intent intent) {
		return false;
	}
}
