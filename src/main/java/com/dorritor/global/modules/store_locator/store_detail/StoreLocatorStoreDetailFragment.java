/*
 * A fragment that shows one store's details as a vertical list of tile containers: a map tile, the
 * detail tile, and one container for each row of the shop-detail layout from GetLayoutInfoModel.
 * The store arrives as a parcelable argument. onCustomCreateView reads it, binds the adapter to
 * the scroll view and, for a store flagged as a my store while store news is available, starts a
 * news request. reloadLayout rebuilds tiles_ on each resume and each time the news model reports
 * items. Lifecycle events go to every tile, animation events only while the fragment is visible.
 */
package com.dorritor.global.modules.store_locator.store_detail;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dorritor.global.GlobalConfig;
import com.dorritor.global.R;
import com.dorritor.global.analytics.AnalyticsManager;
import com.dorritor.global.analytics.AnalyticsParams;
import com.dorritor.global.common.DebugLogger;
import com.dorritor.global.fragments.FragmentFactory;
import com.dorritor.global.fragments.UQFragment;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.gen.LayoutItem;
import com.dorritor.global.models.gen.LayoutRow;
import com.dorritor.global.models.gen.StoreMasterItem;
import com.dorritor.global.models.gen.StoreNews;
import com.dorritor.global.models.global.GetLayoutInfoModel;
import com.dorritor.global.modules.mystore_news.GetMystoreNewsModel;
import com.dorritor.global.modules.mystore_news.MyStoreNewsTile;
import com.dorritor.global.modules.store_locator.StoreLocatorMapTileContainer;
import com.dorritor.global.modules.store_locator.StoreLocatorModule;
import com.dorritor.global.tile.HasLayoutItem;
import com.dorritor.global.tile.TileBase;
import com.dorritor.global.tile.TileContainer;
import com.dorritor.global.tile.TileFactory;
import com.dorritor.global.views.CustomScrollView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;

public class StoreLocatorStoreDetailFragment extends UQFragment {
	/**
	 * Used both as the tiles' vertical axis and as the analytics path segment.
	 */
	private static final String VERTICAL_AXIS = "store_detail";

	private static final String TAG = "StoreLocatorStoreDetailFragment";

	private StoreMasterItem item_;
	private GetLayoutInfoModel model_;
	private CustomScrollView mainFlow_;
	private StoreLocatorStoreDetailBaseAdapter adapter_;
	
	private DebugLogger logger_ = new DebugLogger(this.getClass(), TAG);
	private final TileFactory tf_ = TileFactory.getInstance();
	private ArrayList<TileContainer> tiles_ = new ArrayList<TileContainer>();
	
	// store news feature
	private GetMystoreNewsModel mystoreNewsModel_ = GlobalConfig.isStoreNewsAvailable() ? (GetMystoreNewsModel) ModelManager
			.getInstance().get(ModelKey.MY_STORE_NEWS_REQUEST_TYPE_DITAIL) : null;

	public static StoreLocatorStoreDetailFragment newInstance(FragmentFactory f, StoreMasterItem item) {
		Bundle bundle = new Bundle();
		// The same key is read back in writeActionLog and onCustomCreateView.
		bundle.putParcelable("StoreMasterItem", item);
		return f.createFragment(StoreLocatorStoreDetailFragment.class, bundle);
	}

	@Override
	protected void writeActionLog() {
		super.writeActionLog();
		
		StoreMasterItem item = (StoreMasterItem) getArguments().getParcelable("StoreMasterItem");
		
		// Logs the path "/store_detail/" with the store's global id as store_no.
		AnalyticsManager.ALOG("/" +VERTICAL_AXIS+ "/" , AnalyticsParams.create().add("store_no",item.getGlobalStoreId()));
		AnalyticsManager.ATSN(VERTICAL_AXIS);
	}		

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Fetched at attach so that reloadLayout, first run from onResume, can read the layout
		// result.
		model_ = (GetLayoutInfoModel) ModelManager.getInstance().get(ModelKey.GET_LAYOUT_INFO);
	}

	@Override
	public View onCustomCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		item_ = (StoreMasterItem) getArguments().getParcelable("StoreMasterItem");
		setNavigationTitle(item_.getName());

		View layout = inflater.inflate(StoreLocatorModule.ResourceConfig.store_locator_store_detail_fragment, null);
		mainFlow_ = (CustomScrollView) layout.findViewById(R.id.main_flow);
		adapter_ = new StoreLocatorStoreDetailBaseAdapter();
		mainFlow_.setAdapter(adapter_);
		
		try {
			// request to MyStoreNewsModel
			if (item_.getMyStoreFlag().equals("1") && GlobalConfig.isStoreNewsAvailable()) {
				// The reply arrives through storeNewsListObserver_, which is registered in
				// onResume. Request exceptions are only printed, and the view is still returned.
				mystoreNewsModel_.startRequest(item_.getGlobalStoreId());
				Log.d(TAG, "start request : " + item_.getGlobalStoreId());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return layout;
	}
	
	@Override
	public void onDestroyView() {
		// The adapter is invalidated and detached before the fields are cleared, so the scroll
		// view drops the tile views.
		adapter_.notifyDataSetInvalidated();
		mainFlow_.setAdapter(null);
		adapter_ = null;
		mainFlow_ = null;
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Tiles are rebuilt before the loop below, so the new tiles are the ones that receive
		// RESUME.
		reloadLayout();
		
		// add observer
		if (GlobalConfig.isStoreNewsAvailable()) {
			mystoreNewsModel_.addObserver(storeNewsListObserver_);
		}		
		
		for (TileContainer tile : tiles_) {
			tile.dispatchEvent(TileContainer.Event.RESUME);
			// START_ANIMATION is sent only while visible; onPause mirrors this by sending
			// END_ANIMATION before PAUSE.
			if(this.isVisible()) {
				tile.dispatchEvent(TileContainer.Event.START_ANIMATION);
			}
		}
	}

	@Override
	public void onPause() {
		// delete observer
		if (GlobalConfig.isStoreNewsAvailable()) {
			mystoreNewsModel_.deleteObserver(storeNewsListObserver_);
		}
		
		for (TileContainer tile : tiles_) {
			if(this.isVisible()) {
				tile.dispatchEvent(TileContainer.Event.END_ANIMATION);
			}
			tile.dispatchEvent(TileContainer.Event.PAUSE);
		}
		super.onPause();
	}
	@Override
	public void onDestroy() {
		for (TileContainer tile : tiles_) {
			tile.dispatchEvent(TileContainer.Event.DESTROY);
		}
		super.onDestroy();
	}
	


	private void reloadLayout() {
		// Without a layout result or shop-detail rows, the existing tiles stay as they are.
		if(model_.getResult() == null || model_.getResult().getShopDetail() == null)
			return;
		
		// Old tiles get DESTROY before the list is emptied.
		clearTiles();
		
		// create map tile
		ArrayList<StoreMasterItem> masterItems = new ArrayList<StoreMasterItem>();
		masterItems.add(item_);
		tiles_.add(new StoreLocatorMapTileContainer(this,masterItems, StoreLocatorMapTileContainer.MapState.STOREDETAIL));
		
		// create store locator tile
		StoreLocatorDetailTileContainer storeLocatorTileContainer = new StoreLocatorDetailTileContainer(this,item_);
		tiles_.add(storeLocatorTileContainer);
		
		// create items for store detail; a skipped store news gadget drops its whole row
		rows:
		for( LayoutRow row : model_.getResult().getShopDetail()){
			// The height ratio is row height over base width; for example, a 320 row on a 640 base
			// gives 0.5. The float cast keeps the division from truncating.
			final TileContainer tc = new TileContainer(this, StoreLocatorModule.ResourceConfig.tile_container_layout,(float) row.getRowHeight() / model_.getResult().getBaseWidth());
			for (LayoutItem item : row.getContents()){
				// The factory key is "gadget-" plus the gadget id. A null result is skipped, but
				// its row is still added.
				final TileBase t = (TileBase) tf_.createTile(this, "gadget-" + item.getGadgetId());
				// verify store news feature
				if (!GlobalConfig.isStoreNewsAvailable() && item.getGadgetId() == GetLayoutInfoModel.GadgetId.MYSTORE_NEWS.getApiId()) {
					Log.d(TAG, "[gadget-" + item.getGadgetId()  +"] StoreNews unavailable.");
					// Jumps to the next row, so tiles already put into tc are dropped and tc never
					// reaches tiles_.
					continue rows;
				}
				if (t != null) {
					t.setVerticalAxis(VERTICAL_AXIS);
					// configure store news
					if (item.getGadgetId() == GetLayoutInfoModel.GadgetId.MYSTORE_NEWS.getApiId()) {
						// The news row is kept only for a store flagged "1" whose news model holds
						// at least one item; the first item fills the tile.
						if (!item_.getMyStoreFlag().equals("1")) {
							logger_.log("mystore flag is false");
							continue rows;
						}
						if (mystoreNewsModel_.getItems().size() == 0) {
							logger_.log("mystore news count is 0");
							continue rows;
						}
						if (t instanceof MyStoreNewsTile) {
							StoreNews storeNews = (StoreNews) mystoreNewsModel_.getItems().get(0);
							MyStoreNewsTile myStoreNewsTile = (MyStoreNewsTile) t;
							myStoreNewsTile.setStoreNo(item_.getGlobalStoreId());
							if (storeNews != null) {
								myStoreNewsTile.setStoreName(storeNews.getStoreName());
								myStoreNewsTile.setNewsId(storeNews.getNewsId());
								myStoreNewsTile.setDateText_(storeNews.getDate());
							} else {
								logger_.log("store_news is null ");
							}
							logger_.log("set store_no to tile : " + item_.getGlobalStoreId());
						}
					}
					// Tiles that take a layout item also get the base width, so they can scale
					// their contents the way the rows do.
					if (t instanceof HasLayoutItem) {
						HasLayoutItem l = (HasLayoutItem) t;
						l.setLayoutItem(item);
						l.setBaseWidth(model_.getResult().getBaseWidth());
					}
					tc.getTiles().add(t);
				}
			}
			// Added even when no tile in the row was created.
			tiles_.add(tc);
		}
		
		// The adapter reads tiles_ directly, so this call is what shows the rebuilt list.
		adapter_.notifyDataSetChanged();
		
	}
	
	private void clearTiles() {
		for (TileContainer tile : tiles_) {
			tile.dispatchEvent(TileContainer.Event.DESTROY);
		}
		tiles_.clear();		
	}
	
	private class StoreLocatorStoreDetailBaseAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return tiles_.size();
		}

		@Override
		public Object getItem(int position) {
			return tiles_.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position serves as the id, so ids are not stable across reloads.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TileContainer tile = (TileContainer) getItem(position);
			return tile.getView(getActivity().getLayoutInflater(), convertView, parent);
		}
	}
	
	/**
	 * Null when store news is unavailable; onResume and onPause touch it only under the same
	 * check.
	 */
	private final Observer storeNewsListObserver_ = (!GlobalConfig.isStoreNewsAvailable()) ? null : new Observer() {
		@Override
		public void update(Observable observable, Object data) {
			Message msg = (Message) data;
			// Only item messages act. The rebuild makes new tiles, so RESUME and, when visible,
			// START_ANIMATION are sent again here.
			if (msg.what == R.id.msg_item) {
				Log.d(TAG, "receive api");
				reloadLayout();
				for (TileContainer tile : tiles_) {
					tile.dispatchEvent(TileContainer.Event.RESUME);
					if (isVisible()) {
						tile.dispatchEvent(TileContainer.Event.START_ANIMATION);
					}
				}
			}
		}
	};
	
}
