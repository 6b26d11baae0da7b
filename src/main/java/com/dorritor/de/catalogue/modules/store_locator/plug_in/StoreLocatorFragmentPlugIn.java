/*
 * Plug-in for the store detail fragment. When the fragment's activity is created, it finds the
 * activity indicator in the fragment's view and keeps it through a weak reference, so the plug-in
 * does not keep the view alive after the fragment drops it. Its other lifecycle callbacks do
 * nothing.
 */
package com.dorritor.de.catalogue.modules.store_locator.plug_in;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.dorritor.de.catalogue.R;
import com.dorritor.global.fragments.UQFragmentPlugIn;
import com.dorritor.global.modules.store_locator.store_detail.StoreLocatorStoreDetailFragment;

import java.lang.ref.WeakReference;

/**
 * StoreLocatorStoreDetailFragmentのプラグイン
 */
public class StoreLocatorFragmentPlugIn implements UQFragmentPlugIn {

	private StoreLocatorStoreDetailFragment fragment;
	/**
	 * This is only set in onActivityCreated, so callbacks that run before it see null.
	 */
	private WeakReference<View> viewRef_;
	
	public StoreLocatorFragmentPlugIn(StoreLocatorStoreDetailFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onAttach(Activity activity) {

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		final View contentView = fragment.getView();
		// The fragment must already have its view here, or getView returns null and the lookup
		// throws.
		viewRef_ = new WeakReference<View>(contentView.findViewById(R.id.activity_indicator));
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onResume() {
		final View v = viewRef_.get();
	}

	@Override
	public void onPause() {

	}

	@Override
	public void onStop() {

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		
	}

	@Override
	public void onDestroyView() {

	}

	@Override
	public void onDestroy() {

	}
}
