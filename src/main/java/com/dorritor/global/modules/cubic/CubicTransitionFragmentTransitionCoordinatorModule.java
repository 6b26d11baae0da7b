/*
 * A single shared module that turns three fixed app-scheme URLs into page indexes 0, 1 and 2 and
 * asks a CubicTransformFragment to show that page. When loaded, it registers a StoryManager URL
 * handler, and it also handles URLs carried by new intents. If no target fragment is registered
 * yet, the index is held in transition_ and applied when setTarget is called. Only the latest such
 * index is kept.
 */
package com.dorritor.global.modules.cubic;

import android.content.Intent;
import android.os.Bundle;

import com.dorritor.global.fragments.UQFragment;
import com.dorritor.global.modules.Module;
import com.dorritor.global.modules.ModuleManager;
import com.dorritor.global.story.StoryManager;

public class CubicTransitionFragmentTransitionCoordinatorModule implements Module {

	/**
	 * Pending page index, or -1 for none; a later URL overwrites an earlier unapplied one.
	 */
	private int transition_ = -1;
	private static CubicTransitionFragmentTransitionCoordinatorModule inst_ = null;
	private CubicTransformFragment target_ = null;
	
	/**
	 * Created on first call; every caller shares this instance and its pending state.
	 */
	public static CubicTransitionFragmentTransitionCoordinatorModule getInstance() {
		if(inst_ == null) {
			inst_ = new CubicTransitionFragmentTransitionCoordinatorModule();
		}
		return inst_;
	}
	private CubicTransitionFragmentTransitionCoordinatorModule() {
	}
	
	@Override
	public void onLoadModule(ModuleManager moduleManager) {
		// The handler always returns null, so it never supplies a fragment; it only switches the
		// page as a side effect.
		StoryManager.getInstance().getUrlLookupHandlers().add(new StoryManager.UrlLookupHandler() {
			@Override
			public UQFragment queryUrl(StoryManager sm, String action, String url) {
				handleThreeAxisTransitionRequest(url);
				return null;
			}
		});
	}

	@Override
	public void onCreate(Bundle savedState) {
	}

	/**
	 * Returns true when the URL maps to a page, whether the index was applied now or held for
	 * later.
	 */
	private boolean handleThreeAxisTransitionRequest(String url) {
		boolean rc = false;
		int t = getTransitionThreeAxisType(url);
		if(t >= 0) {
			if(target_ != null) {
				target_.requestSetCurrentItem(t);
				transition_ = -1;
			} else {
				transition_ = t;
			}
			rc = true;
		}
		return rc;
	}
	
	@Override
	public boolean onNewIntent(Intent intent) {
		boolean rc = false;
		if(intent != null) {
			String url = intent.getDataString();
			if(url != null) {
				rc = handleThreeAxisTransitionRequest(url);
			}
		}
		return rc;
	}

	@Override
	public boolean onPushNotificationReceived(Bundle extra) {
		return false;
	}

	public CubicTransformFragment getTarget() {
		return target_;
	}

	public void setTarget(CubicTransformFragment target) {
		target_ = target;
		// Applies a held index once and clears it, so a later setTarget call does not apply it
		// again.
		if(target_ != null && transition_ >= 0) {
			target_.requestSetCurrentItem(transition_);
			transition_ = -1;
		}
	}

	/**
	 * The loop runs once and each break jumps to the return. Each URL matches exactly, with or
	 * without one trailing slash. For example, the third URL with "/" appended gives 2, and any
	 * other string gives -1.
	 */
	private int getTransitionThreeAxisType(String url) {
		int rc = -1;
		for(;;) {
			if(url.equals("uniqloapp://lifetools") || url.equals("uniqloapp://lifetools/")) {
				rc = 0;
				break;
			}
			if(url.equals("uniqloapp://uniqlo") || url.equals("uniqloapp://uniqlo/")) {
				rc = 1;
				break;
			}
			if(url.equals("uniqloapp://stores") || url.equals("uniqloapp://stores/")) {
				rc = 2;
				break;
			}
			break;
		}
		return rc;
	}
}
