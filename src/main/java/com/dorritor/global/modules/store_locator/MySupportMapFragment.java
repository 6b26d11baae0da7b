/*
 * Map fragment for a store locator that shows store markers, fits the camera to them and shows a
 * custom balloon for the selected marker. Callers create it with GoogleMapOptions, add
 * StoreMasterItem markers through setMapAnnotations or setMapAnnotation, then move the camera with
 * the zoom and fit methods. Each added marker is kept both in a list, which the fit methods read
 * in insertion order, and in a map from marker to item, used by getMasterItemFromMarker; clearMap
 * and onDestroy empty both. An optional MapViewCreatedListener gets view creation, resume and
 * pause events, plus the clicks on the two balloon buttons.
 */
package com.dorritor.global.modules.store_locator;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dorritor.global.R;
import com.dorritor.global.models.gen.StoreMasterItem;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MySupportMapFragment  extends SupportMapFragment {

	// Private Member
	private List<Marker> 							mapMarkerList_ = new ArrayList<Marker>();
	private HashMap<Marker, StoreMasterItem> 		storeMasterItemHashMap_ = new HashMap<Marker, StoreMasterItem>();
	/**
	 * Set true by onSaveInstanceState and onDestroyView, and false at the end of onResume, so it
	 * is true from a save or view teardown until the next resume.
	 */
	private boolean isCallSavedInstanceState_;
	private MapBalloonView.BALLOON_MODE balloonMode_ = MapBalloonView.BALLOON_MODE.FULL;

	// google map view create listener
	private MapViewCreatedListener mapViewCreatedListener_;

	/**
	 * The options are stored in the arguments under "MapOptions" rather than passed through a
	 * constructor, so a fragment rebuilt from its arguments keeps them.
	 */
	public static MySupportMapFragment create(GoogleMapOptions googleMapOptions){
		MySupportMapFragment fragment = new MySupportMapFragment();
		final Bundle args = new Bundle();
		args.putParcelable("MapOptions", googleMapOptions);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.d("FRAGMENT", "MySupportMapFragment#onAttach()");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d("FRAGMENT", "MySupportMapFragment#onCreateView()");
		final View view = super.onCreateView(inflater, container, savedInstanceState);

		if(getMapViewCreatedListener() != null){
			// The listener is notified before the map surfaces are made transparent and before the
			// view is returned to the framework.
			getMapViewCreatedListener().onMapCreated();
		}

		setMapTransparent((ViewGroup) view);
		return view;
	}

	@Override
	public void onDestroyView() {
		Log.d("FRAGMENT", "MySupportMapFragment#onDestroyView()");
		setCallSavedInstanceState_(true);
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		// Markers and the info window adapter are removed before the superclass tears the map
		// down.
		clearMap();
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d("FRAGMENT", "MySupportMapFragment#onResume()");
		if(getMapViewCreatedListener() != null) {
			getMapViewCreatedListener().onMapResumed();
		}
		// Cleared after the listener runs, so onMapResumed still sees the flag as it was before
		// the resume.
		setCallSavedInstanceState_(false);
	}

	@Override
	public void onPause() {
		Log.d("FRAGMENT", "MySupportMapFragment#onPause()");
		super.onPause();
		if(getMapViewCreatedListener() != null){
			getMapViewCreatedListener().onMapPaused();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		setCallSavedInstanceState_(true);
	}

	// 子FragmentManagerへの参照をリフレクションで解除する
	@Override
	public void onDetach() {
		Log.d("FRAGMENT", "MySupportMapFragment#onDetach()");
		super.onDetach();
		try {
			Field mChildFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			mChildFragmentManager.setAccessible(true);
			// The field is looked up on Fragment by this exact name; if it is absent or cannot be
			// set, detaching throws a RuntimeException.
			mChildFragmentManager.set(this,null);
		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	public boolean isCallSavedInstanceState_() {
		return isCallSavedInstanceState_;
	}

	public void setCallSavedInstanceState_(boolean isCallSavedInstanceState) {
		this.isCallSavedInstanceState_ = isCallSavedInstanceState;
	}

	// 店舗情報のセット
	public void setMapAnnotations(ArrayList<StoreMasterItem> mapAnnotationList) {
		if ( getMap() ==  null ){
			Log.d("MySupportMapFragment","setMapAnnotation : map is null");
			return;
		}
		// The adapter is installed even when the list is empty, so the balloon view is set up
		// before any marker is added.
		getMap().setInfoWindowAdapter(new MySupportMapInfoAdapter());
		if(mapAnnotationList.size()>0) {
			// Replaces the list, but storeMasterItemHashMap_ keeps its old entries; only clearMap
			// empties both.
			mapMarkerList_ = new ArrayList<Marker>();
			for (StoreMasterItem item : mapAnnotationList) {
				setMapAnnotation( item);
			}
			Log.d("MySupportMapFragment", "setMapAnnotations : setMarkers " + "count " + mapMarkerList_.size());
		}
	}

	// マーカーのセット
	public void setMapAnnotation(StoreMasterItem item) {
		Drawable marker_place_res_ = getResources().getDrawable(R.drawable.map_place);
		// Drawable -> BitmapDrawableに変換し、マーカー画像を半分のサイズに縮小する
		BitmapDrawable bd = (BitmapDrawable) marker_place_res_.getCurrent();
		Bitmap defaultMarker = bd.getBitmap();
		// Each call decodes the resource again and builds a half-size copy, e.g. a 96×128 bitmap
		// becomes 48×64.
		Bitmap defaultMarkerResized = Bitmap.createScaledBitmap(defaultMarker, defaultMarker.getWidth() / 2, defaultMarker.getHeight() / 2, false);

		//MarkerOptionsでマーカーに情報を加える
		MarkerOptions storeMarkerOptions = new MarkerOptions();
		storeMarkerOptions.position(new LatLng(item.getLat(), item.getLng()));
		storeMarkerOptions.title(item.getName());
		storeMarkerOptions.icon(BitmapDescriptorFactory.fromBitmap(defaultMarkerResized));
		// Anchor coordinates are fractions of the icon size, so 3.0 puts the balloon anchor three
		// icon heights below the top of the icon.
		storeMarkerOptions.infoWindowAnchor(0.5f, 3.0f);

		//Markerにまとめ、addMarkerでマップに設定
		Marker storeMarker = getMap().addMarker(storeMarkerOptions);

		// A null marker is not recorded, so it never counts toward the fit methods.
		if ( storeMarker == null ){
			return;
		} else {
			mapMarkerList_.add(storeMarker);
			storeMasterItemHashMap_.put(storeMarker, item);
			// A new adapter, and with it a newly inflated balloon view, is installed after every
			// marker added.
			getMap().setInfoWindowAdapter(new MySupportMapInfoAdapter());
		}
	}

	// マップ情報、マーカーを削除
	public void clearMap() {
		if ( getMap() != null ){
			getMap().clear();
			getMap().setInfoWindowAdapter(null);
		}
		// The null checks let clearMap run from onDestroy even when no map was ever created.
		if ( mapMarkerList_ != null ){
			mapMarkerList_.clear();
		}
		if ( storeMasterItemHashMap_ != null ){
			storeMasterItemHashMap_.clear();
		}
	}

	public void setMapZoomPosition(float zoom) {
		if ( getMap() ==  null ){
			Log.d("MySupportMapFragment","setMapZoomPosition : map is null");
			return;
		}
		// Only zoom is set on the builder, so the camera target is left to the builder's default.
		CameraPosition cameraPosition = new CameraPosition.Builder().zoom(zoom).build();
		getMap().moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
	}

	// 地図の中心をセットする
	public void setMapCenterPosition(double _lat, double _lon){
		if ( getMap() ==  null ){
			Log.d("MySupportMapFragment","setMapCenterPosition : map is null");
			return;
		}
		LatLng loc =  new LatLng( _lat, _lon );
		CameraPosition cameraPosition = new CameraPosition.Builder().target(loc ).build();
		getMap().moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
	}

	// 地図の中心とズームをセットする
	public void setMapCenterPositionAndZoom(LatLng _coordinate, float _zoom){
		if ( getMap() ==  null ){
			Log.d("MySupportMapFragment","setMapCenterPositionAndZoom : map is null");
			return;
		}
		if ( _coordinate == null ){
			Log.d("MySupportMapFragment","setMapCenterPositionAndZoom : coordinate is null");
			return;
		}

		// Target and zoom go into one camera position, so the map moves in a single step.
		CameraPosition cameraPosition = new CameraPosition.Builder()
		.target(_coordinate)
		.zoom(_zoom)
		.build();
		getMap().moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
	}

	/**
	 * 全表示用（マーカー設定終了後）の処理<br>
	 * すべてのマーカーが含まれるように中心位置・ズームレベルを決める<br>
	 * マーカーが１つであれば、デフォルトズームからマップ中心を設定
	 * マーカーが複数であれば、LatLngBounds#build()で決める
	 * 各マーカーの位置を考慮しズームを設定し、マップ中心を設定する<br>
	 */
	public void setZoomToFitMapAnnotations() {
		if ( getMap() ==  null ){
			Log.d("MySupportMapFragment","setZoomToFitMapAnnotations : map is null");
			return;
		}

		if ( this.mapMarkerList_.size() == 0 ){
			Log.d("MySupportMapFragment","setZoomToFitMapAnnotations : marker array is empty");
			return;
		}
		// Two or more markers use bounds; exactly one uses the default zoom because bounds around
		// one point give no zoom to fit.
		if ( this.mapMarkerList_.size() != 1 ){

			int count = 0;
			LatLngBounds.Builder newBounds = new LatLngBounds.Builder();

			// 先頭から最大5件のマーカーで表示範囲を決める
			for (Marker storemarkertitem : this.mapMarkerList_ ){
				// The break happens before including, so at most the first five markers in the
				// list shape the bounds.
				if (count>=5) break;
				LatLng storelatlng = storemarkertitem.getPosition();
				newBounds.include(storelatlng);
				count++;
			}

			LatLngBounds bounds = newBounds.build();

			try {
				// The padding is 40 px on each side; the catch rethrows the IllegalStateException
				// unchanged, for example when the map has no layout size yet.
				getMap().moveCamera(CameraUpdateFactory.newLatLngBounds(bounds , 40));

			} catch (IllegalStateException e){
				throw e;
			}

			// マーカーが1件のみの場合の例外処理
		} else {
			LatLng centerLatLng = this.mapMarkerList_.get(0).getPosition();
			float zoom = StoreLocatorModule.getGoogleMapDefaultZoomLevel();
			getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(centerLatLng, zoom));
		}
	}

	/**
	 * 検索実行時の処理<br>
	 * マーカーが含まれるように中心位置・ズームレベルを決める<br>
	 * LatLngBounds#build()で各マーカーの位置を考慮しズームを設定し、マップ中心を設定する
	 */
	public void setZoomToFitMapAnnotationsForSearch() {
		if ( getMap() ==  null ){
			Log.d("MySupportMapFragment","setZoomToFitMapAnnotationsForSearch : map is null");
			return;
		}

		if ( this.mapMarkerList_.size() == 0 ){
			Log.d("MySupportMapFragment","setZoomToFitMapAnnotationsForSearch : marker array is empty");
			return;
		}
		// As in setZoomToFitMapAnnotations, a single marker uses the default zoom around its
		// position.
		if ( this.mapMarkerList_.size() == 1 ){
			LatLng centerLatLng = this.mapMarkerList_.get(0).getPosition();
			float zoom = StoreLocatorModule.getGoogleMapDefaultZoomLevel();
			getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(centerLatLng, zoom));
			return;
		}
		LatLngBounds.Builder newBounds = new LatLngBounds.Builder();

		// 先頭のマーカーは含めず、2件目以降のマーカーで表示範囲を決める
		for (int i = 1; i < mapMarkerList_.size(); i++) {
			LatLng storelatlng = mapMarkerList_.get(i).getPosition();
			newBounds.include(storelatlng);
			// The check runs after the include, so indices 1 through 6 are used, up to six
			// markers.
			if(i>5) break;
		}
		LatLngBounds bounds = newBounds.build();

		try {
			getMap().moveCamera(CameraUpdateFactory.newLatLngBounds(bounds , 40));
		} catch (IllegalStateException e){
			throw e;
		}
	}

	public StoreMasterItem getMasterItemFromMarker(Marker marker){
		StoreMasterItem hitMasterItem = null;
		// Returns null for a marker that was not added through setMapAnnotation or was added
		// before the last clearMap.
		hitMasterItem = storeMasterItemHashMap_.get(marker);
		return hitMasterItem;
	}

// マップのカスタマイズ関係のメソッド
	private void setMapTransparent(ViewGroup _viewgroup) {
		// Walks the view tree depth-first and gives only SurfaceView leaves a transparent
		// background, leaving the other views unchanged.
		for( int i = 0, ei = _viewgroup.getChildCount(); i < ei; i++ ) {
			final View view = _viewgroup.getChildAt(i);
			if( view instanceof ViewGroup ) {
				setMapTransparent((ViewGroup) view);
			} else if( view instanceof SurfaceView ) {
				view.setBackgroundColor(Color.TRANSPARENT);
			}
		}
	}

	/**
	 * マップの吹き出しのモードを設定
	 */
	public void setBalloonMode(MapBalloonView.BALLOON_MODE mode){
		// Read at render time, so a change takes effect the next time a balloon is shown.
		this.balloonMode_ = mode;
	}

	/**
	 * inner class of MySupportMapFragment<br>
	 * 吹き出しアダプタの作成クラス<br>
	 * 吹き出しの描画処理を行う<br>
	 */
	private class MySupportMapInfoAdapter implements GoogleMap.InfoWindowAdapter {

		/**
		 * Inflated once per adapter and reused for every marker; it stays null if the fragment had
		 * no activity when the adapter was created.
		 */
		private View mWindow;

		public MySupportMapInfoAdapter(){

			if (getActivity() != null) {
				mWindow = getActivity().getLayoutInflater().inflate(StoreLocatorModule.ResourceConfig.map_balloon, null);
			}
		}

		@Override
		public View getInfoContents(Marker marker) {
			render(marker, mWindow);
			// Both callbacks render and return the same view, so the balloon replaces the whole
			// default info window frame.
			return mWindow;
		}

		@Override
		public View getInfoWindow(Marker marker) {
			render(marker,mWindow);
			return mWindow;
		}

		/**
		 * 吹き出しの描画処理
		 * @param marker 吹き出しの元となるマーカー
		 * @param view 吹き出しのビュー
		 */
		private void render(final Marker marker, View view) {

			// The layout root must be a MapBalloonView, since every setter below casts the view to
			// it.
			String title = marker.getTitle();
			((MapBalloonView)view).setTitle(title);
			((MapBalloonView)view).setBalloonMode(balloonMode_);

			// Button listeners are only attached in FULL mode; in other modes the view keeps
			// whatever listeners it already had.
			if(balloonMode_ == MapBalloonView.BALLOON_MODE.FULL) {

				((MapBalloonView)view).setOnclickLeftButtonEventListener(new MapBalloonView.OnClickButtonEventListener() {
					@Override
					public void onClick() {
						// The listener is read when the button is clicked, not when the balloon is
						// rendered, so a later replacement gets the click and a null listener
						// ignores it.
						if ( getMapViewCreatedListener() != null ){
							getMapViewCreatedListener().onInfoWindowLeftButtonClicked(marker);
						}
					}
				});

				((MapBalloonView)view).setOnclickRightButtonEventListener(new MapBalloonView.OnClickButtonEventListener() {
					@Override
					public void onClick() {
						if ( getMapViewCreatedListener() != null ){
							getMapViewCreatedListener().onInfoWindowRightButtonClicked(marker);
						}
					}
				});
			}
		}
	}

	// Listener
	public MapViewCreatedListener getMapViewCreatedListener() {
		return mapViewCreatedListener_;
	}

	public void setMapViewCreatedListener(MapViewCreatedListener mapViewCreatedListener) {
		mapViewCreatedListener_ = mapViewCreatedListener;
	}

	/**
	 * マップのライフサイクルのイベントリスナー<br>
	 * ライフサイクルごとの抽象メソッドを定義
	 * inner class of MySupportMapFragment
	 */
	public abstract static class MapViewCreatedListener {
		public abstract void onMapCreated();
		public abstract void onMapResumed();
		public abstract void onMapPaused();
		/**
		 * Click callbacks are protected, unlike the public lifecycle ones; the fragment reaches
		 * them through its inner adapter.
		 */
		protected abstract void onInfoWindowLeftButtonClicked(Marker marker);
		protected abstract void onInfoWindowRightButtonClicked(Marker marker);
	}
}
