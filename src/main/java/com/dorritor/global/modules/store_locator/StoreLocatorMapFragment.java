/*
 * Shows stores as markers on a map hosted in a child MySupportMapFragment. The factory methods put
 * the map state and an optional store list into the arguments. onCustomCreateView copies them into
 * fields and installs the map fragment with a listener. When the map resumes, that listener
 * centres it on the user's saved location, adds markers from the argument list or from
 * StoreLocatorManager's nearest stores, and sets the camera, info-window and map-click listeners.
 * isFirstMoveCamera_ is shared between those callbacks, and onDestroyView sets it back so a
 * recreated view centres again.
 */
package com.dorritor.global.modules.store_locator;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.dorritor.global.R;
import com.dorritor.global.common.DebugLogger;
import com.dorritor.global.common.UQFragmentManager;
import com.dorritor.global.fragments.DisableMultiTouchPreventation;
import com.dorritor.global.fragments.FragmentFactory;
import com.dorritor.global.fragments.UQFragment;
import com.dorritor.global.fragments.UQNavigationFragment;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.gen.StoreMasterItem;
import com.dorritor.global.models.global.UserSettingsModel;
import com.dorritor.global.modules.store_locator.StoreLocatorMapTileContainer.MapState;
import com.dorritor.global.modules.store_locator.store_detail.StoreLocatorStoreDetailFragment;
import com.dorritor.global.story.StoryManager;

import java.util.ArrayList;

@DisableMultiTouchPreventation
public class StoreLocatorMapFragment extends UQFragment{

	private MySupportMapFragment mapFragment;	
	private DebugLogger logger_ = new DebugLogger(getClass(), "StoreLocatorMapFragment");
	
	private ArrayList<StoreMasterItem> masterItems_ = null;
	private MapState mapState_ = MapState.STORES;
	/**
	 * True until the first camera change; it controls both the initial centring and the one-time
	 * zoom on a detail store.
	 */
	private boolean isFirstMoveCamera_ = true;

	/**
	 * Show the stores held by StoreLocatorManager
	 */
	public static StoreLocatorMapFragment newInstance() {
		StoreLocatorMapFragment fragmentView = new StoreLocatorMapFragment();
		Bundle bundle = new Bundle();
		// No store list is put here, so masterItems_ stays null and onMapResumed falls back to the
		// manager's nearest stores.
		bundle.putSerializable("BUNDLE_KEY_MAP_STATE", MapState.STORES);
		fragmentView.setArguments(bundle);
		return fragmentView;
	}
	
	/**
	 * Show the items
	 * @param state - MapState.SEARCH or MapState.STOREDETAIL
	 * @return StoreLocatorMapFragment instance
	 */
	public static StoreLocatorMapFragment newInstance(ArrayList<StoreMasterItem> masterItems, MapState state) {
		StoreLocatorMapFragment fragmentView = new StoreLocatorMapFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("BUNDLE_KEY_STORE_MASTER_ITEM_LIST", masterItems);
		bundle.putSerializable("BUNDLE_KEY_MAP_STATE", state);
		fragmentView.setArguments(bundle);
		return fragmentView;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    @Override
	public View onCustomCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	logger_.log("onCustomCreateView");
    	
    	View view = inflater.inflate(StoreLocatorModule.ResourceConfig.store_locator_map_fragment, container, false);
    	
    	/* Check the type of map, STORES or STOREDETAIL */
    	ArrayList<StoreMasterItem> argItems = getArguments().getParcelableArrayList("BUNDLE_KEY_STORE_MASTER_ITEM_LIST");
    	// Copying means the clear in onDestroyView empties only this copy, so a recreated view
    	// reads the full list from the arguments again.
    	masterItems_ = argItems != null ? new ArrayList<StoreMasterItem>(argItems) : null;
		mapState_ = (MapState) getArguments().getSerializable("BUNDLE_KEY_MAP_STATE");
		
		UQFragmentManager.getInstance().setCurrentNavigation(getParentNavigationFragment());
		
		// The title comes from the tag set on the inflated layout's root view.
		setNavigationTitle((String) view.getTag());
		mapFragment = new MySupportMapFragment();
		mapFragment.setMapViewCreatedListener(new MyMapViewCreatedListener());
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		ft.replace(R.id.store_locator_view, mapFragment);
		ft.commit();
		
		return view;
    }
    
    @Override
    public void onDestroyView() {
    	// Reset so the next view centres the camera again.
    	isFirstMoveCamera_ = true;
    	logger_.log("onDestroyView");
		if(mapFragment != null) {
			// Detaching the listener before clearing stops further map callbacks from reaching
			// this view's fields.
			mapFragment.setMapViewCreatedListener(null);
			mapFragment.clearMap();
		}
		if(masterItems_ != null) {
			masterItems_.clear();
		}
    	super.onDestroyView();
    }
    
	@Override
	public void onDestroy() {
		logger_.log("onDestroy");
		super.onDestroy();
	}
	
	private final class MyMapViewCreatedListener extends MySupportMapFragment.MapViewCreatedListener {
		Marker lastMarker_;
		
		@Override
		public void onMapCreated() {
		}
		
		@Override
		public void onMapResumed() {
			
			// Move camera for the first time
			if (isFirstMoveCamera_) {
				// Centres on the saved coordinates at zoom 14, not on a live location fix.
				UserSettingsModel pref = ModelManager.getInstance().getUserPreferences();
				double latitude = pref.getLatitude();
				double longitude = pref.getLongitude();
				LatLng currentLoc = new LatLng(latitude, longitude);
				mapFragment.getMap().moveCamera(
						CameraUpdateFactory.newCameraPosition(
								new CameraPosition.Builder()
										.target(currentLoc).zoom(14).build()));
			}
			
			// Show the pin of the location of the user
			mapFragment.getMap().setMyLocationEnabled(true);
			
			// An argument list takes precedence; the manager's items are used only when none was
			// given.
			if(masterItems_ != null) {
				mapFragment.setBalloonMode(MapBalloonView.BALLOON_MODE.FULL);
				mapFragment.setMapAnnotations(masterItems_);
			} else {
				try {
					StoreLocatorManager manager = StoreLocatorManager.getInstance();
					ArrayList<StoreMasterItem> items = new ArrayList<>();
					// Copies the manager's nearest-store array into a list, the form
					// setMapAnnotations takes.
					for(StoreMasterItem masterItem : manager.items_) {
						items.add(masterItem);
					}
					mapFragment.setBalloonMode(MapBalloonView.BALLOON_MODE.FULL);
					mapFragment.setMapAnnotations(items);
				} catch (UnsupportedOperationException e) {
					e.printStackTrace();
				}
			}
			
			mapFragment.getMap().setOnCameraChangeListener(
					new GoogleMap.OnCameraChangeListener() {

						@Override
						public void onCameraChange(CameraPosition cameraPosition) {
							
							// The first camera change clears the flag. In STOREDETAIL state it
							// also moves to the first store at zoom 16, replacing the zoom-14
							// user-location view.
							if (isFirstMoveCamera_) {
								
								isFirstMoveCamera_ = false;
								
								if (mapState_ == MapState.STOREDETAIL
										&& masterItems_ != null
										&& masterItems_.size() != 0) {

									LatLng coordinate = new LatLng(
											masterItems_.get(0).getLat(),
											masterItems_.get(0).getLng());
									mapFragment.setMapCenterPositionAndZoom(
											coordinate, 16.0f);
								}
							}
						}
					});
			
			mapFragment.getMap().setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
				
				@Override
				public void onInfoWindowClick(Marker marker) {
					logger_.log("onInfoWindowClick");
					// Kept only so onMapClick can log the last tapped marker's position.
					lastMarker_ = marker;
					// A tap in the detail view opens a map dialog for the store; in the list and
					// search views it pushes the store's detail screen.
					if (mapState_ == MapState.STOREDETAIL) {
						marker.hideInfoWindow();
						StoreMasterItem item = mapFragment.getMasterItemFromMarker(marker);
						UQNavigationFragment navigation = getParentNavigationFragment();
						// The dialog opens only when the marker maps to a store and the parent
						// navigation is attached to an activity.
						if (item != null && navigation != null && navigation.getActivity() != null) {
							StoreLocatorModule.storeLocatorDialogListener.showGoogleMapDialog(getActivity(), item,
									marker.getPosition().latitude, marker.getPosition().longitude);
						}
					} else if (mapState_ == MapState.STORES || mapState_ == MapState.SEARCH) {
						// Open store detail
						StoreMasterItem item = mapFragment.getMasterItemFromMarker(marker);
						if (item != null) {
							FragmentFactory factory = FragmentFactory.getInstance();
							UQFragment f = StoreLocatorStoreDetailFragment.newInstance(factory, item);
							StoryManager.getInstance().openPushWindow(f);
						}
					}
				}
				
			});
			
			mapFragment.getMap().setOnMapClickListener(new GoogleMap.OnMapClickListener() {
				
				@Override
				public void onMapClick(LatLng latLng) {
					logger_.log("[Touch position] " + latLng.latitude + "/" + latLng.longitude);
					if (lastMarker_ != null) {
						logger_.log("[Last marker position] " + lastMarker_.getPosition().latitude + "/" + lastMarker_.getPosition().longitude);
					}
				}
			});
		}

		@Override
		public void onMapPaused() {
			
		}

		@Override
		public void onInfoWindowLeftButtonClicked(Marker marker) {
			// Both info-window buttons open a map at the marker's position.
			StoreLocatorModule.storeLocatorDialogListener.openMapFromPosition(marker.getPosition().latitude, marker.getPosition().longitude);
		}

		@Override
		public void onInfoWindowRightButtonClicked(Marker marker) {
			StoreLocatorModule.storeLocatorDialogListener.openMapFromPosition(marker.getPosition().latitude, marker.getPosition().longitude);
		}
	};


	
}
