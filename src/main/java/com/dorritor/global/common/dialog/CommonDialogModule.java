/*
 * Exposes the common dialog layouts as a Module whose lifecycle callbacks do nothing and whose
 * intent and push notification callbacks return false.
 */
package com.dorritor.global.common.dialog;

import android.content.Intent;
import android.os.Bundle;

import com.dorritor.global.modules.Module;
import com.dorritor.global.modules.ModuleManager;

public class CommonDialogModule implements Module {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	}
	
    @Override
    public void onLoadModule(ModuleManager moduleManager) {
    }
    
    @Override
    public boolean onNewIntent(Intent intent) {
        return false;
    }
    
    @Override
    public boolean onPushNotificationReceived(Bundle bundle) {
        return false;
    }	
    
	/**
	 * Layout resource IDs read by dialog code, such as popup_menu in PopupMenuFragment; each stays
	 * zero until assigned.
	 */
	public static class ResourceConfig {
		public static int alert_dialog;
		public static int popup_menu;
		public static int uq_dialog_fragment;

		public static int up_update_upp_system_dialog;
	}	

}
