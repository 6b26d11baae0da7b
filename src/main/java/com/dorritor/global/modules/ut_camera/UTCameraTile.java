/*
 * Shows a tile that, when tapped, logs an analytics event and then tries to launch a separately
 * installed camera app by the explicit package and class names from GlobalConfig. If no such
 * activity exists, it opens a confirmation dialog through StoryManager, and that dialog's OK
 * button opens the configured store URL with an ACTION_VIEW intent. The nested Creator records the
 * type ID at registration and passes it to every tile it creates.
 */
package com.dorritor.global.modules.ut_camera;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorritor.global.GlobalConfig;
import com.dorritor.global.analytics.AnalyticsManager;
import com.dorritor.global.analytics.AnalyticsParams;
import com.dorritor.global.common.dialog.alert_dialog.UQAlertDialogFragment;
import com.dorritor.global.fragments.FragmentFactory;
import com.dorritor.global.fragments.TransitionContext;
import com.dorritor.global.story.StoryManager;
import com.dorritor.global.tile.LayoutTileBase;
import com.dorritor.global.tile.Tile;

public class UTCameraTile extends LayoutTileBase {
	
	public static class Creator implements Tile.Creator {
		
		/**
		 * Set by onRegister; create must run after it, or tiles get a type ID of 0.
		 */
		private int typeId_;
		private String tileId_;
		
		public void onRegister(int typeId, String tileId) {
			typeId_ = typeId;
			tileId_ = tileId;
		}

		@Override
		public Tile create(Fragment parent) {
			return new UTCameraTile(parent, typeId_);
		}
	};

	public UTCameraTile(Fragment parent, int typeId) {
		super(parent, typeId);
	}

	@Override
	public View getView(final LayoutInflater infrator, View convertView, ViewGroup parent) {
		
		// Only a freshly inflated view gets the click listener. A recycled convertView is returned
		// as is and keeps the listener it received when it was first inflated.
		if (convertView == null) {
			convertView = infrator.inflate(UTCameraModule.ResourceConfig.tile_ut_camera, null);
			
			// Final copy so the anonymous listener can read this view's tag when building the
			// dialog text.
			final View convertView_ = convertView;
			convertView_.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// グーグルプレイURL表示用
					final Uri uri = Uri.parse(v.getContext().getString(UTCameraModule.ResourceConfig.ut_camera_google_play));
					
					TransitionContext tc = new TransitionContext(
							UTCameraTile.this.getVerticalAxis(),
							UTCameraTile.this.getLayoutItem());					
					
					AnalyticsParams param = AnalyticsParams.create();
					
					// The layout item may be null; then the event is logged without gadget_id and
					// id.
					if(tc.getLayoutItem()!=null){
						param.add("gadget_id", tc.getLayoutItem().getGadgetId());
						param.add("id", tc.getLayoutItem().getContentsType());
					}
					
					// Logged before the launch attempt, so a tap is recorded even when the camera
					// app is not installed.
					AnalyticsManager.ALOGS(
						null, 
						param, 
						GlobalConfig.APP_SCHEMA_WebSchema("utcamera", uri.toString()), 
						tc);					
					
					try{				
						Intent intent = new Intent();
						intent.setClassName(GlobalConfig.getUtCameraPakage(), GlobalConfig.getUtCameraClassName());
						// Needed because the activity is started from the application context,
						// which is not an Activity.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						
						infrator.getContext().getApplicationContext().startActivity(intent);
						
					}catch(ActivityNotFoundException ex){
						
						ex.printStackTrace();
						
						// The view's tag is passed as the single format argument of the configured
						// dialog text.
						final String dialogText = String.format(GlobalConfig.getExternalAppNavDialogText(), convertView_.getTag());

						final UQAlertDialogFragment dialogFragment = UQAlertDialogFragment.newInstance(FragmentFactory.getInstance(), null, dialogText);
						
						dialogFragment.setPositiveButtonClickListener(GlobalConfig.getExternalAppNavDialogOk(), new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// Dismissed first, then the store URL opens with the inflater's
								// context rather than the application context.
								dialogFragment.dismiss();
								
								Intent intent = new Intent(Intent.ACTION_VIEW, uri);
								infrator.getContext().startActivity(intent);								
							}
						});
						
						dialogFragment.setNegativeButtonClickListener(GlobalConfig.getExternalAppNavDialogCancel(), new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialogFragment.dismiss();
							}
						});
												
						// StoryManager drops the dialog without showing it when popups are
						// disabled or no global event handler is set.
						StoryManager.getInstance().openDialogFragment(dialogFragment);
					}
				}
			});
		}
		
		return convertView;
	}
}
