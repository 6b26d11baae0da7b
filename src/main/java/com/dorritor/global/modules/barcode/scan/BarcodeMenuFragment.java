/*
 * Shows the barcode menu with three buttons, for camera scan, manual input and scan history, each
 * of which pushes the matching fragment through StoryManager. While building the view, it checks
 * the device's cameras. Scanning is enabled, and given a click listener, only when camera 0 exists
 * and does not face front; otherwise the scan button is disabled and never gets a listener. Each
 * resume sets the navigation title from the root view's tag.
 */
package com.dorritor.global.modules.barcode.scan;

import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorritor.global.R;
import com.dorritor.global.analytics.AnalyticsManager;
import com.dorritor.global.fragments.FragmentFactory;
import com.dorritor.global.fragments.UQFragment;
import com.dorritor.global.modules.barcode.BarcodeModule;
import com.dorritor.global.story.StoryManager;

public class BarcodeMenuFragment extends UQFragment implements View.OnClickListener {

	public static final String TAG = "BarcodeMenu";

	public static BarcodeMenuFragment newInstance(FragmentFactory factory) {
		return factory.createFragment(BarcodeMenuFragment.class, new Bundle());
	}
	
	@Override
	protected void writeActionLog() {
		super.writeActionLog();
		AnalyticsManager.ALOG("/barcode/", null, getTransitionContext());
	}

	private View buttonbarcode_scan;
	private View buttonbarcode_input;
	private View buttonbarcode_scan_history;

	private void findIDs(View view) {
		buttonbarcode_scan = view.findViewById(R.id.s_button_barcode_scan);
		buttonbarcode_input = view.findViewById(R.id.s_button_barcode_input);
		buttonbarcode_scan_history = view.findViewById(R.id.s_button_barcode_scan_history);
	}

	@Override
	public View onCustomCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(BarcodeModule.ResourceConfig.barcode_menu, container, false);
		findIDs(view);
		
		int cameraNum = Camera.getNumberOfCameras();

		if (cameraNum >= 1) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			// Only camera index 0 is inspected: with two cameras where camera 0 faces front,
			// scanning is disabled even if camera 1 faces back.
			Camera.getCameraInfo(0, info);
			
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				buttonbarcode_scan.setEnabled(false);
				Log.i("BarcodeMenuFragment","No Back Camera");
			}else{
				buttonbarcode_scan.setEnabled(true);
				buttonbarcode_scan.setOnClickListener(this);
				Log.i("BarcodeMenuFragment","Have a back Camera");
			}
		} else {
			buttonbarcode_scan.setEnabled(false);
			Log.i("BarcodeMenuFragment","No Camera");
		}

		// These two buttons are wired in every case, so input and history stay reachable without a
		// camera.
		buttonbarcode_input.setOnClickListener(this);
		buttonbarcode_scan_history.setOnClickListener(this);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		setNavigationTitle((String)getView().getTag());

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	public void finishAgreementOperation() {
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		// Separate if checks rather than else-if; the three ids differ, so at most one fragment is
		// pushed per click.
		FragmentFactory factory = FragmentFactory.getInstance();
		if (v.getId() == R.id.s_button_barcode_scan) {
			BarcodeScanFragment baScanFra = BarcodeScanFragment.newInstance(factory);
			StoryManager.getInstance().openPushWindow(baScanFra);
		}

		if (v.getId() == R.id.s_button_barcode_input) {
			BarcodeInputFragment baInputFra = BarcodeInputFragment.newInstance(factory);
			StoryManager.getInstance().openPushWindow(baInputFra);
		}

		if (v.getId() == R.id.s_button_barcode_scan_history) {
			BarcodeHistoryFragment baHistoryFra = BarcodeHistoryFragment.newInstance(factory);
			StoryManager.getInstance().openPushWindow(baHistoryFra);
		}
	}
}
