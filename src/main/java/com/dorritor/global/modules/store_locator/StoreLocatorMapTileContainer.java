/*
 * Shows a small, non-interactive Google Map preview inside a tile, backed by a map fragment that
 * lives in the parent fragment's child fragment manager. getView inflates the tile layout and,
 * only when Google Play services is available, adds the map fragment and a click handler.
 * onAnimationStart and onAnimationEnd then show and hide that fragment in the STORES state. When
 * the map resumes, MyMapViewCreatedListener locks the map's gestures, moves the camera to the
 * user's saved location once, and places store markers, either all stores from StoreLocatorManager
 * or the items given for STOREDETAIL and SEARCH. On the first camera change it fits the view to
 * those markers. Taps on the tile or map open the full store locator, and balloon taps open a
 * store's detail.
 */
package com.dorritor.global.modules.store_locator;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.dorritor.global.R;
import com.dorritor.global.fragments.UQFragment;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.gen.StoreMasterItem;
import com.dorritor.global.models.global.UserSettingsModel;
import com.dorritor.global.modules.store_locator.store_detail.StoreLocatorStoreDetailFragment;
import com.dorritor.global.story.StoryManager;
import com.dorritor.global.tile.TileContainer;

import java.util.ArrayList;

public class StoreLocatorMapTileContainer extends TileContainer {
	/**
	 * Stays null until getView runs with Play services available, so every later use checks it
	 * first.
	 */
	private MySupportMapFragment mapFragment;
	private Bitmap mapCapture = null;
	/**
	 * True only between onAnimationStart and onAnimationEnd; getView reads it to decide whether a
	 * new map fragment starts hidden.
	 */
	private boolean canDisplayMap_ = false;
	/**
	 * The first onMapResumed moves the camera to the user's location, and the first camera change
	 * clears this flag and fits the markers, so later resumes leave the camera where it is.
	 */
	private boolean isFirstMoveCamera_ = true;
	/**
	 * STORES draws every store from StoreLocatorManager and ties map visibility to the tile
	 * animation; STOREDETAIL and SEARCH draw masterItems_ and keep the map shown.
	 */
	private MapState mapState_ = MapState.STORES;
	private ArrayList<StoreMasterItem> masterItems_ = new ArrayList<StoreMasterItem>();
	
	static class Const{
		static int MAP_STATE_STORES 		= 0;
		static int MAP_STATE_STORE_DETAIL	= 1;
		static int MAP_STATE_SEARCH			= 2;
	}

	/**
	 * Defaults to the STORES state with an empty item list.
	 */
	public StoreLocatorMapTileContainer(Fragment parentFragment) {
		super(parentFragment, 0, 0.5f);
	}

	public StoreLocatorMapTileContainer(Fragment parentFragment,
			ArrayList<StoreMasterItem> items, MapState state) {
		super(parentFragment, 0, 0.5f);
		// The list reference is kept as given, so the clear in onDestory empties the caller's list
		// too; null is tolerated because later uses check for it.
		masterItems_ = items;
		mapState_ = state;
	}

	public static enum MapState {
		STORES(Const.MAP_STATE_STORES),
		STOREDETAIL(Const.MAP_STATE_STORE_DETAIL),
		SEARCH(Const.MAP_STATE_SEARCH);

		private int mapState_ = 0;

		private MapState(int mapState) {
			mapState_ = mapState;
		}

		private int getMapState() {
			return this.mapState_;
		}

	}

	@Override
	public void onAnimationStart() {
		super.onAnimationStart();
		Log.d("FRAGMENT", "StoreLocatorMapTile[" + this
				+ "]#onAnimationStart()");
		
		// Visibility is toggled only in STORES and only while isCallSavedInstanceState_() is
		// false, so no transaction is committed in that case.
		if (mapFragment != null && mapState_ == MapState.STORES
				&& !mapFragment.isCallSavedInstanceState_())
		{
			FragmentTransaction ft = mapFragment.getFragmentManager()
					.beginTransaction();

			ft.show(mapFragment);
			ft.commit();
		}

		canDisplayMap_ = true;
	}

	@Override
	public void onAnimationEnd() {
		Log.d("FRAGMENT", "StoreLocatorMapTile[" + this + "]#onAnimationEnd()");
		
		if (mapFragment != null && mapState_ == MapState.STORES
				&& !mapFragment.isCallSavedInstanceState_()) {
			FragmentTransaction ft = mapFragment.getFragmentManager()
					.beginTransaction();

			ft.hide(mapFragment);
			ft.commit();
		}

		// Reset before super.onAnimationEnd so a view built after the animation starts its map
		// hidden again.
		canDisplayMap_ = false;

		super.onAnimationEnd();
	}

	@Override
	public View getView(LayoutInflater inflator, final View inView,
			ViewGroup parent) {

		View view = inView;

		// A recycled view is returned unchanged, so the map fragment and click listener are
		// created only once per freshly inflated view.
		if (view == null) {
			view = inflator
					.inflate(
							StoreLocatorModule.ResourceConfig.store_locator_map_tile_container,
							null);
			int MP = ViewGroup.LayoutParams.MATCH_PARENT;
			int WC = ViewGroup.LayoutParams.WRAP_CONTENT;

			final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					MP, WC);
			view.setLayoutParams(params);

			// The layout root must be a StoreLocatorMapTileContainerView, which sizes its height
			// as this tile's height ratio times its inner width.
			StoreLocatorMapTileContainerView vg = (StoreLocatorMapTileContainerView) view;
			vg.setHeightRatio(getHeightRatio());

			// Without Play services no map fragment or click listener is added, and the tile stays
			// an empty layout.
			if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(inflator
					.getContext()) == ConnectionResult.SUCCESS) {
				mapFragment = new MySupportMapFragment();
				mapFragment
						.setMapViewCreatedListener(new MyMapViewCreatedListener());

				Fragment parentFragment = this.getParentFragment();
				FragmentManager fm = parentFragment.getChildFragmentManager();

				FragmentTransaction tf = fm.beginTransaction();
				// The fragment goes into the parent's child fragment manager, so its lifecycle
				// follows the parent fragment rather than the activity.
				tf.replace(R.id.store_locator_layout, mapFragment);

				// Only a STORES map that is created outside the animation window starts hidden;
				// onAnimationStart shows it later.
				if ((!canDisplayMap_)
						&& (mapState_ == MapState.STORES)
						)
				{
					tf.hide(mapFragment);
				}

				tf.commit();

				setUpMapIfNeeded(parentFragment);
				// In STORES a tap opens the store locator window by URI; in the other two states
				// it pushes a full StoreLocatorMapFragment with the same items and state, as the
				// map click listener below also does.
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Log.d("Storelocator Tile", "On Click");
						if (mapState_ == MapState.STORES) {
							StoryManager.getInstance().openWindow("uniqloapp://store-locator-item");
						} else if (mapState_ == MapState.STOREDETAIL
								|| mapState_ == MapState.SEARCH) {
							StoreLocatorMapFragment storeLocatorMapFragment =
									StoreLocatorMapFragment
											.newInstance(masterItems_,
													mapState_);
							StoryManager.getInstance().openPushWindow(
									storeLocatorMapFragment);
						}
					}
				});
			}
		}

		return view;
	}

	@Override
	public void onResume() {
		Log.d("FRAGMENT", "StoreLocatorMapTile[" + this + "]#onResume()");
		super.onResume();
	}


	@Override
	public void onPause() {
		Log.d("FRAGMENT", "StoreLocatorMapTile[" + this + "]#onPause()");
		
		super.onPause();
	}


	@Override
	public void onDestory() {
		Log.d("FRAGMENT", "StoreLocatorMapTile[" + this + "]#onDestory()");
		
		// The listener is detached before the map is cleared so no further onMapResumed callbacks
		// reach this container.
		if (mapFragment != null) {
			mapFragment.setMapViewCreatedListener(null);
			mapFragment.clearMap();
		}
		if (masterItems_ != null) {
			masterItems_.clear();
		}
		mapCapture = null;
		super.onDestory();
	}

	private void captureMapScreen() {
		if (mapCapture != null) {
			Log.d("StoreLocatorTile", "capture already visible");
			return;
		}
		if (mapFragment == null) {
			Log.d("StoreLocatorTile", "mapFragment is null");
			return;
		}
		GoogleMap map = mapFragment.getMap();
		if (map == null) {
			Log.d("StoreLocatorTile", "capture screen. map is null");
			return;
		}

		GoogleMap.SnapshotReadyCallback callback = new GoogleMap.SnapshotReadyCallback() {

			@Override
			public void onSnapshotReady(Bitmap snapshot) {
				if (snapshot == null) {
					Log.d("StoreLocatorTile", "snapshot is null");
				}
			}
		};

		try {
			map.snapshot(callback);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void setUpMapIfNeeded(Fragment activity) {
		// Do a null check to confirm that we have not already instantiated the
		// map.
		if (mapFragment.getMap() == null) {
		}
	}

	/**
	 * Of these callbacks, only onMapResumed does any work: it configures the map each time the map
	 * fragment resumes.
	 */
	private final class MyMapViewCreatedListener extends
			MySupportMapFragment.MapViewCreatedListener {

		@Override
		public void onMapCreated() {
		}

		@Override
		public void onMapPaused() {
		}

		@Override
		public void onMapResumed() {
			if (mapFragment != null && mapFragment.getMap() != null) {
				UiSettings ui = mapFragment.getMap().getUiSettings();
				// With scroll and zoom disabled, the map acts as a static preview, and taps reach
				// the map click listener instead.
				ui.setScrollGesturesEnabled(false);
				ui.setZoomControlsEnabled(false);
				ui.setZoomGesturesEnabled(false);
				ui.setMyLocationButtonEnabled(false);

				if (isFirstMoveCamera_) {
					final UserSettingsModel pref = ModelManager.getInstance().getUserPreferences();

					double latitude = pref.getLatitude();
					double longitude = pref.getLongitude();

					LatLng currentLoc = new LatLng(latitude, longitude);

					// Example: the saved location becomes the camera target at zoom 14, before any
					// markers are fitted.
					mapFragment.getMap().moveCamera(
							CameraUpdateFactory
									.newCameraPosition(new CameraPosition.Builder()
											.target(currentLoc).zoom(14f)
											.build()));
				}
				
				mapFragment.getMap().setMyLocationEnabled(true);

				// In STORES the manager's items are copied into a fresh list before being handed
				// to the map; an UnsupportedOperationException leaves the map without markers.
				if (mapState_ == MapState.STORES) {
					try {
						StoreLocatorManager manager = StoreLocatorManager
								.getInstance();

						ArrayList<StoreMasterItem> items = new ArrayList<StoreMasterItem>();

						for (StoreMasterItem masterItem : manager.items_) {
							items.add(masterItem);
						}

						mapFragment
								.setBalloonMode(MapBalloonView.BALLOON_MODE.NOICON);
						mapFragment.setMapAnnotations(items);
					} catch (UnsupportedOperationException e) {
						e.printStackTrace();
					}
				} else if ((mapState_ == MapState.STOREDETAIL || mapState_ == MapState.SEARCH)
						&& masterItems_ != null) {
					// An empty item list sets neither the balloon mode nor any markers.
					if (masterItems_.size() > 0) {
						mapFragment
								.setBalloonMode(MapBalloonView.BALLOON_MODE.NOICON);
						mapFragment.setMapAnnotations(masterItems_);
					}
				}

                // The map consumes taps on itself, so the tile's navigation is repeated here.
                mapFragment.getMap().setOnMapClickListener(new GoogleMap.OnMapClickListener() {

					@Override
					public void onMapClick(LatLng latLng) {
						Log.d("Storelocator Tile", "Map On Click");
						if (mapState_ == MapState.STORES) {
							StoryManager.getInstance().openWindow("uniqloapp://store-locator-item");
						} else if (mapState_ == MapState.STOREDETAIL
								|| mapState_ == MapState.SEARCH) {
							StoreLocatorMapFragment storeLocatorMapFragment =
									StoreLocatorMapFragment
											.newInstance(masterItems_,
													mapState_);
							StoryManager.getInstance().openPushWindow(
									storeLocatorMapFragment);
						}
					}
				});

				mapFragment.getMap().setOnMyLocationChangeListener(
						new GoogleMap.OnMyLocationChangeListener() {

					@Override
					public void onMyLocationChange(Location location) {

					}
				});

				mapFragment.getMap().setOnCameraChangeListener(
						new GoogleMap.OnCameraChangeListener() {
							@SuppressLint("NewApi")
							@Override
							public void onCameraChange(
									CameraPosition cameraPosition) {
								// The flag is cleared before fitting so the camera move made by
								// the fit itself does not trigger this block again.
								if (isFirstMoveCamera_) {
									isFirstMoveCamera_ = false;
									if (mapState_ == MapState.STORES) {
										try {
											// This call can throw IllegalStateException before the
											// map view has a size; the catch then defers the fit
											// to the next layout pass.
											mapFragment
													.setZoomToFitMapAnnotations();
										} catch (IllegalStateException e) {
											// Map not laid out yet: retry once the layout is done
											final View view = mapFragment
													.getView();
											if (view.getViewTreeObserver().isAlive()) {
												view.getViewTreeObserver()
														.addOnGlobalLayoutListener(
																new ViewTreeObserver.OnGlobalLayoutListener() {

															@SuppressLint("NewApi")
															@Override
															public void onGlobalLayout() {
																// removeOnGlobalLayoutListener exists only from API
																// 16 (JELLY_BEAN), so older devices use the earlier
																// name; removing the listener first makes the
																// deferred fit run exactly once.
																if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
																	view.getViewTreeObserver()
																			.removeGlobalOnLayoutListener(
																					this);
																} else {
																	view.getViewTreeObserver()
																			.removeOnGlobalLayoutListener(
																					this);
																}
																mapFragment.setZoomToFitMapAnnotations();
															}
														});
											}
										}
									} else if ((mapState_ == MapState.STOREDETAIL || mapState_ == MapState.SEARCH)
											&& masterItems_ != null) {
										if (masterItems_.size() > 0) {
											// Example: with one item, the map centres on that
											// store at zoom 16; with three items, it fits all
											// three, using the search variant in SEARCH.
											if (masterItems_.size() == 1) {
												StoreMasterItem item = masterItems_
														.get(0);
												LatLng coordinate = new LatLng(
														item.getLat(),
														item.getLng());
												mapFragment
														.setMapCenterPositionAndZoom(
																coordinate,
																16.0f);
											} else {
												if (mapState_ == MapState.STOREDETAIL) {
													mapFragment
															.setZoomToFitMapAnnotations();
												} else if (mapState_ == MapState.SEARCH) {
													mapFragment
															.setZoomToFitMapAnnotationsForSearch();
												}
											}
										}
									}
								}
							}
						});

				/**
				 * バルーンがタップされると呼ばれる。
				 */
				mapFragment.getMap().setOnInfoWindowClickListener(
						new GoogleMap.OnInfoWindowClickListener() {

							@Override
							public void onInfoWindowClick(Marker marker) {
								Log.d("StoreLocatorTile", "onInfoWindowClick");
								// In STOREDETAIL the detail is already shown, so a balloon tap
								// only closes the balloon.
								if (mapState_ == MapState.STOREDETAIL) {
									marker.hideInfoWindow();
								} else if (mapState_ == MapState.STORES
										|| mapState_ == MapState.SEARCH) {

									StoreMasterItem item = mapFragment
											.getMasterItemFromMarker(marker);


									// A marker with no matching item is ignored; otherwise the
									// item is passed under the key "StoreMasterItem" to a new
									// detail fragment.
									if (item != null) {
										Bundle args = new Bundle();
										args.putParcelable("StoreMasterItem",
												item);

										UQFragment f = new StoreLocatorStoreDetailFragment();
										f.setArguments(args);
                                        StoryManager.getInstance().openPushWindow(f,
                                                false);
                                    }
                                }
							}
						});
			}

		}

		@Override
		protected void onInfoWindowLeftButtonClicked(Marker marker) {
		}

		@Override
		protected void onInfoWindowRightButtonClicked(Marker marker) {
		}
	}
}
