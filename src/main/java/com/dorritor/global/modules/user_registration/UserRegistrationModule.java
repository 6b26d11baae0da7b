/*
 * Registers a URL lookup handler with the shared StoryManager. Links that begin with the
 * user_registration scheme prefix then open a UserRegistrationFragment built with the digit count
 * given to the constructor. The Intent, push and create callbacks do nothing, and the two boolean
 * ones return false. A host app fills ResourceConfig with its own resource IDs before the fragment
 * needs them.
 */
package com.dorritor.global.modules.user_registration;

import android.content.Intent;
import android.os.Bundle;

import com.dorritor.global.fragments.FragmentFactory;
import com.dorritor.global.fragments.UQFragment;
import com.dorritor.global.modules.Module;
import com.dorritor.global.modules.ModuleManager;
import com.dorritor.global.story.StoryManager;

public class UserRegistrationModule implements Module {
	
	/**
	 * Static, so a single validator is shared across all instances of the module.
	 */
	public static UserRegistrationFormValidator userRegistrationFormValidator;
	
    // このモジュールを使用するアプリで、このリソースクラスを使用して、
    // アプリ側のリソースID、例えばR.drawable.xxxxxなどを、セットします。
    public static class ResourceConfig {
    	
    	public static int user_registration_fragment;        // 会員登録
    	public static int user_registration_dialog_for_insert;               // ユーザ情報登録のダイアログ
    	public static int user_registration_dialog_for_update;               // ユーザ情報更新のダイアログ
    	public static int user_registration_dialog_for_skip;               // ユーザ情報登録スキップのダイアログ
    	public static int user_registration_woman;           // 性別世界切替パターン女性
    	public static int user_registration_man;             // 性別世界切替パターン男性
    	public static int user_registration_title;           // ユーザ登録画面に表示のテキスト
    	public static int user_registration_title_for_update;              // ユーザ情報更新画面タイトル
    	public static int user_registration_dialog_cancel;           // ダイアログのキャンセル
    	public static int user_registration_dialog_for_insert_and_mystore_auto_registration;           // ユーザ情報登録の時にＭｙストアへの自動登録を含む。
    	public static int error_network;
    }
    
    /**
     * Only stored and returned through the accessors below; the lookup handler does not read it.
     */
    private boolean mystoreAutoRegistrationIncluded_ = false;
    /**
     * Passed unchanged to each UserRegistrationFragment that the lookup handler creates.
     */
    private int numDigits_;

    public UserRegistrationModule(int numDigits) {
        numDigits_ = numDigits;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
    }

    @Override
    public boolean onNewIntent(Intent intent){
        // false reports that this module did not consume the Intent.
        return false;
    }

    @Override
    public boolean onPushNotificationReceived(Bundle extras){
        return false;
    }

    @Override
    public void onLoadModule(ModuleManager moduleManager){
    	
        // StoryManager.getInstance throws IllegalStateException unless StoryManager.newInstance
        // has already run, so this module must be loaded after that call. The handler is appended,
        // so handlers registered earlier are asked first.
        StoryManager.getInstance().getUrlLookupHandlers().add(new StoryManager.UrlLookupHandler() {
			@Override
			public UQFragment queryUrl(
					StoryManager sm, 
					String title,
					String url) {
				
				FragmentFactory fragmentFactory = FragmentFactory.getInstance();
				
            	// This is a prefix match, so anything after the scheme still opens the form.
            	// Returning null lets StoryManager try the next handler.
            	if (url.startsWith("uniqloapp://user_registration")) {
            		return UserRegistrationFragment.newInstance(fragmentFactory, numDigits_);
            	} else {
                    return null;
                }
			}});
    }

    public boolean isMystoreAutoRegistrationIncluded() {
		return mystoreAutoRegistrationIncluded_;
	}

	public void setMystoreAutoRegistrationIncluded(
			boolean mystoreAutoRegistrationIncluded) {
		mystoreAutoRegistrationIncluded_ = mystoreAutoRegistrationIncluded;
	}
}
