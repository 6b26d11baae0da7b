/*
 * Shows the store-locator search panel above a scrolling list of result tiles, and turns the
 * panel's inputs into calls on the shared detail-search model. On the first onStart, search()
 * reads the free text, checkboxes and prefecture and calls the model's search. The observer, added
 * in onResume and removed in onPause, calls reloadContent when the model reports msg_item.
 * reloadContent rebuilds tiles_ as one map tile followed by per-store tiles, and the adapter draws
 * each tile from that list. Panel state goes to fields in onPause, then to the Bundle, is read
 * back in onCreate and is pushed into the rebuilt views in onCustomCreateView.
 */
package com.dorritor.global.modules.store_locator.search_list;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dorritor.global.GlobalConfig;
import com.dorritor.global.R;
import com.dorritor.global.analytics.AnalyticsManager;
import com.dorritor.global.common.DebugLogger;
import com.dorritor.global.common.UserInterfaceUtils;
import com.dorritor.global.common.reversegeocoding.fragments.reversegeocoding.DialogGpsWarnFragment;
import com.dorritor.global.fragments.FragmentFactory;
import com.dorritor.global.fragments.UQFragment;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.gen.PrefectureItem;
import com.dorritor.global.models.gen.StoreMasterItem;
import com.dorritor.global.modules.store_locator.StoreLocatorManager;
import com.dorritor.global.modules.store_locator.StoreLocatorMapTileContainer;
import com.dorritor.global.modules.store_locator.StoreLocatorModule;
import com.dorritor.global.modules.store_locator.StoreLocatorTileContainer;
import com.dorritor.global.modules.store_locator.search_list.prefecture_selection.StoreLocatorPrefectureSelectionFragment;
import com.dorritor.global.tile.TileContainer;
import com.dorritor.global.views.CustomScrollView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * StoreLocator検索結果のリスト表示を行うフラグメント
 * 
 */
public class StoreLocatorSearchListFragment extends UQFragment {

	/**
	 * Bundle key that restoreInstanceState checks for the search-condition summary shown on the
	 * open/close button.
	 */
	private static final String BUNDLE_KEY_MAKE_CONDITION = "makeCondition";

	/**
	 * ファクトリーメソッド
	 * 
	 * @param factory
	 *            Factory
	 * @param searchBoxHiden
	 *            サーチボックスの表示非表示
	 * @return StoreLocatorSearchListFragment
	 */
	public static StoreLocatorSearchListFragment newInstance(FragmentFactory factory, boolean searchBoxHiden) {
		// Writes a static field, not instance state, so the flag applies to whichever instance
		// next runs onResume; onResume reads it once and then resets it to the module default.
		searchBoxHiden_ = searchBoxHiden;
		// The Bundle is empty; the panel-hidden flag reaches the fragment only through the static
		// field above.
		return factory.createFragment(StoreLocatorSearchListFragment.class, new Bundle());
	}

	private DebugLogger logger_ = new DebugLogger(getClass(), "StoreLocator");
	private StoreLocatorSearchPanel searchPanel_;
	private StoreLocatorSearchPanelBottomButton searchPanelOpenCloseButton_;
	private View submitButton_;
	private StoreLocatorSearchPanelItemsSelectorView itemsCheckboxes_;
	private StoreLocatorSearchPanelPrefectureSelection prefectureSelectorButton_;
	private StoreLocatorSearchPanelFreeTextInputView freetextView_;
	private StoreLocatorSearchPanelFreeTextInputContainerView freetextContainerView_;
	private StoreLocatorSearchListBaseAdapter adapter_;
	private Handler handler_;
	private CustomScrollView mainFlow_;

	/**
	 * Taken from the ModelManager singleton when the field is set up; its result list is the only
	 * source reloadContent builds tiles from.
	 */
	private StoreLocatorDetailSearchModel storeLocatorSeachModel_ = (StoreLocatorDetailSearchModel) ModelManager
			.getInstance().get(ModelKey.STORE_LOCATOR_DETAIL_SEARCH);

	/**
	 * Cached panel values that outlive the views: onPause fills them, onSaveInstanceState and
	 * restoreInstanceState move them through the Bundle, and onCustomCreateView writes them back
	 * into the widgets.
	 */
	private String freeText_ = null;
	private PrefectureItem prefectureItem_ = null;
	private boolean[] checkList_ = null;
	private String makeCondition = null;
	/**
	 * Stays true until the first onStart has run search(); while it is true, reloadContent only
	 * clears tiles_ and builds nothing.
	 */
	private boolean firstTime_ = true;

	/**
	 * Static, so every instance shares one value; newInstance sets it and onResume consumes it.
	 */
	private static boolean searchBoxHiden_ = StoreLocatorModule.getDefaultSearchBoxHidden();
	/**
	 * Static, so the GPS warning dialog appears at most once for all instances while this flag
	 * stays true.
	 */
	private static boolean locationProviderWarningSeen_ = false;

	/**
	 * Backing list for the adapter, shared with StoreLocatorManager in onCustomCreateView;
	 * reloadContent clears and refills this same instance rather than replacing it.
	 */
	private ArrayList<TileContainer> tiles_ = new ArrayList<TileContainer>();

	/** モデルの状態が変化した際に呼ばれるobserver */
	private Observer observer_ = new Observer() {

		@Override
		public void update(Observable observable, Object data) {
			// Expects the notification data to be a Message; codes other than msg_item are
			// ignored.
			Message msg = (Message) data;
			// 商品1件のデータが更新された
			if (msg.what == R.id.msg_item) {
				reloadContent();
			}
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Uses the main looper so PrefectureSelectionResultReceiver delivers results on the UI
		// thread; it is created here so it exists before any receiver is built from it.
		handler_ = new Handler(activity.getMainLooper());
	}

	@Override
	protected void writeActionLog() {
		super.writeActionLog();
		AnalyticsManager.ALOG("/store_locator/", null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 前のStateを復帰
		restoreInstanceState(savedInstanceState);

	}

	@Override
	public View onCustomCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container,
			android.os.Bundle savedInstanceState) {
		logger_.log("onCustomCreateView");

		// 一度 StoreLocatorTileContainer を検索結果として設定する。
		StoreLocatorManager.getInstance().populateSearchResult(this, tiles_);

		View layout = inflater.inflate(StoreLocatorModule.ResourceConfig.store_locator_search_list_fragment, null);
		// The navigation title is taken from the tag set on the inflated root view.
		setNavigationTitle((String) layout.getTag());

		searchPanel_ = (StoreLocatorSearchPanel) layout
				.findViewById(R.id.store_locator_search_panel);

		submitButton_ = searchPanel_
				.findViewById(R.id.store_locator_search_panel_submit);

		prefectureSelectorButton_ = (StoreLocatorSearchPanelPrefectureSelection) searchPanel_
				.findViewById(R.id.store_locator_search_panel_prefecture_select_button);

		searchPanelOpenCloseButton_ = (StoreLocatorSearchPanelBottomButton) searchPanel_
				.findViewById(R.id.store_locator_search_panel_open_close_button);
		freetextView_ = (StoreLocatorSearchPanelFreeTextInputView) searchPanel_
				.findViewById(R.id.store_locator_search_panel_free_input_editbox);
		freetextContainerView_ = (StoreLocatorSearchPanelFreeTextInputContainerView) searchPanel_
				.findViewById(R.id.store_locator_search_panel_free_input_editbox_container);
		itemsCheckboxes_ = (StoreLocatorSearchPanelItemsSelectorView) searchPanel_
				.findViewById(R.id.store_locator_search_panel_checkboxes);
		mainFlow_ = (CustomScrollView) layout.findViewById(R.id.main_flow);

		// Only restored or previously captured states are applied; otherwise the view keeps its
		// own defaults.
		if (checkList_ != null) {
			itemsCheckboxes_.setCheckStatus(checkList_);
		}
		adapter_ = createStoreLocatorSearchListBaseAdapter();
		mainFlow_.setAdapter(adapter_);
		mainFlow_.setOnScrollListener(createOnScrollListener());
		freetextContainerView_.setOnClearButtonClickedListener(createFreeTextClearButtonOnClickListener());

		if (freeText_ != null) {
			freetextView_.setText(freeText_);
		}

		freetextView_.setOnFocusChangeListener(createFreeTextViewOnFocusChangeListener());

		// The prefecture selector may be missing from the layout, so every use of it in this class
		// is null-checked.
		if (prefectureSelectorButton_ != null) {
			prefectureSelectorButton_.setSelectedPrefecture(prefectureItem_);
			prefectureSelectorButton_.setClickable(true);
			prefectureSelectorButton_.setOnClickListener(createPrefectureSelectorButtonOnClickListener());
			prefectureSelectorButton_.setOnClearButtonClickedListener(createPrefectureSelectionOnClearListener());
		}

		if (makeCondition != null) {
			searchPanelOpenCloseButton_.setSearchCondition(makeCondition);
		}

		submitButton_.setOnClickListener(createSearchSubmitButtonOnClickListener());

		return layout;
	};

	/**
	 * Each key is read only when present, so missing keys leave the field at its current value; a
	 * key saved with a null value is present and restores null.
	 */
	protected void restoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			logger_.log("savedInstanceState = " + savedInstanceState);

			if (savedInstanceState.containsKey("freetext")) {
				freeText_ = savedInstanceState.getString("freetext");
			}

			if (savedInstanceState.containsKey("checklist")) {
				checkList_ = savedInstanceState.getBooleanArray("checklist");
			}
			if (savedInstanceState.containsKey("prefecture")) {
				prefectureItem_ = savedInstanceState.getParcelable("prefecture");
			}

			if (savedInstanceState.containsKey(BUNDLE_KEY_MAKE_CONDITION)) {
				makeCondition = savedInstanceState.getString(BUNDLE_KEY_MAKE_CONDITION);
			}
		}
	}

	// リスナーの生成

	protected View.OnClickListener createFreeTextClearButtonOnClickListener() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				freetextView_.setText("");
			}
		};
	}

	protected View.OnClickListener createSearchSubmitButtonOnClickListener() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Order matters: search() reads the panel widgets first, then the panel closes and
				// the summary is rebuilt from the same widget values.
				UserInterfaceUtils.hideSoftwareKeyboard(v.getContext(), v.getWindowToken());
				search();
				searchPanel_.close();
				makeCondition = makeSearchCondition();
				searchPanelOpenCloseButton_.setSearchCondition(makeCondition);
				AnalyticsManager.getInstance().setSimpleAction("/store_locator/search/", null);
			}
		};
	}

	protected StoreLocatorSearchPanelPrefectureSelection.OnClearButtonClickedListener createPrefectureSelectionOnClearListener() {
		return new StoreLocatorSearchPanelPrefectureSelection.OnClearButtonClickedListener() {

			@Override
			public void onClick(StoreLocatorSearchPanelPrefectureSelection v) {
				// Clears only the button's display; prefectureItem_ is next updated from the
				// button in onPause.
				v.setSelectedPrefecture(null);
			}

		};
	}

	protected CustomScrollView.OnScrollListener createOnScrollListener() {
		return new CustomScrollView.OnScrollListener() {

			@Override
			public void onScrollChanged(int l, int t, int oldl, int oldt) {
				// Any scroll change, however small, closes the search panel.
				searchPanel_.close();
			}
		};
	}

	protected View.OnClickListener createPrefectureSelectorButtonOnClickListener() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FragmentFactory factory = FragmentFactory.getInstance();
				Bundle args = new Bundle();
				// The selection fragment gets a receiver that, on any result, reads
				// "PrefectureItem" from the result Bundle and hands it to
				// setSelectedPrefectureItem.
				args.putParcelable("out_result", createPrefectureSelectionResultReceiver());
				UQFragment fragment = factory.createFragment(StoreLocatorPrefectureSelectionFragment.class, args);
				// The child fragment is pushed onto the parent navigation fragment, with 3 passed
				// as it stands.
				getParentNavigationFragment().pushFragmentView(fragment, 3);
			}
		};
	}

	protected android.os.Parcelable createPrefectureSelectionResultReceiver() {
		return new PrefectureSelectionResultReceiver(handler_, this);
	}

	protected static class PrefectureSelectionResultReceiver extends ResultReceiver {

		/**
		 * Held weakly so a receiver that is still pending does not keep the fragment alive; if the
		 * fragment has been collected, the result is dropped.
		 */
		private WeakReference<StoreLocatorSearchListFragment> selfRef_;

		public PrefectureSelectionResultReceiver(android.os.Handler handler,
				StoreLocatorSearchListFragment self) {
			super(handler);
			selfRef_ = new WeakReference<StoreLocatorSearchListFragment>(self);
		}

		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			super.onReceiveResult(resultCode, resultData);

			StoreLocatorSearchListFragment self = selfRef_.get();
			if (self != null) {
				// resultCode is ignored and resultData is read on every delivery.
				PrefectureItem prefectureItem = (PrefectureItem) resultData.getParcelable("PrefectureItem");
				self.setSelectedPrefectureItem(prefectureItem);
			}
		};

	};

	protected View.OnFocusChangeListener createFreeTextViewOnFocusChangeListener() {
		return new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The keyboard is hidden only when focus is lost, never when it is gained.
				if (hasFocus == false) {
					UserInterfaceUtils.hideSoftwareKeyboard(v.getContext(), v.getWindowToken());
				}
			}
		};
	}

	protected StoreLocatorSearchListBaseAdapter createStoreLocatorSearchListBaseAdapter() {
		return new StoreLocatorSearchListBaseAdapter();
	}

	@Override
	public void onSaveInstanceState(android.os.Bundle outState) {
		super.onSaveInstanceState(outState);
		logger_.log("onSaveInstanceState");

		// Stores the cached fields that onPause fills, not values read directly from the views;
		// null fields are stored as null entries.
		outState.putString("freetext", freeText_);
		outState.putBooleanArray("checklist", checkList_);
		outState.putParcelable("prefecture", prefectureItem_);
	};

	@Override
	public void onDestroyView() {
		logger_.log("onDestroyView");
		// Listeners and view references are released before super.onDestroyView(), so the views
		// hold no callbacks into this fragment once they are torn down.
		if (adapter_ != null) {
			adapter_.notifyDataSetInvalidated();
			adapter_ = null;
		}

		searchPanel_.clearAnimation();
		searchPanel_ = null;

		searchPanelOpenCloseButton_.setFocusable(false);
		searchPanelOpenCloseButton_.setFocusableInTouchMode(false);
		searchPanelOpenCloseButton_.setOnClickListener(null);
		searchPanelOpenCloseButton_.setOnTouchListener(null);
		searchPanelOpenCloseButton_ = null;

		submitButton_.setOnClickListener(null);
		submitButton_.setOnTouchListener(null);
		submitButton_ = null;

		itemsCheckboxes_ = null;

		if (prefectureSelectorButton_ != null) {
			prefectureSelectorButton_.setSelectedPrefecture(null);
			prefectureSelectorButton_.setClickable(false);
			prefectureSelectorButton_.setOnClickListener(null);
			prefectureSelectorButton_.setOnClearButtonClickedListener(null);
			prefectureSelectorButton_ = null;
		}

		freetextContainerView_.setOnClearButtonClickedListener(null);
		freetextContainerView_ = null;
		freetextView_.setFocusable(false);
		freetextView_.setFocusableInTouchMode(false);
		freetextView_.setOnFocusChangeListener(null);
		freetextView_ = null;

		mainFlow_.setAdapter(null);
		mainFlow_.setOnScrollListener(null);
		mainFlow_.setScrollContainer(false);
		mainFlow_ = null;

		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		prefectureItem_ = null;
		// Clears the shared list so no tile stays reachable through tiles_ after the fragment is
		// destroyed.
		tiles_.clear();

		super.onDestroy();
	};

	@Override
	public void onStart() {
		super.onStart();

		// Runs the first search with the panel's initial values only once; later starts keep the
		// model's existing result.
		if (firstTime_ == true) {
			search();
			makeCondition = makeSearchCondition();
			searchPanelOpenCloseButton_.setSearchCondition(makeCondition);
			firstTime_ = false;
		}
	}

	@Override
	public void onResume() {
		logger_.log("onResume");
		super.onResume();

		if (searchBoxHiden_) {
			searchPanel_.closeNoAnimation();
		} else {
			searchPanel_.openNoAnimation();
		}
		// Resets the static flag after use, so only the first resume after newInstance honours the
		// value passed to it.
		searchBoxHiden_ = StoreLocatorModule.getDefaultSearchBoxHidden();

		boolean providerFound = false;
		LocationManager locationMan = null;
		locationMan = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
		// getProviders(true) lists enabled providers; "passive" is skipped, so providerFound
		// becomes true only if some other provider is enabled.
		for (String providerKey : locationMan.getProviders(true)) {
			if (providerKey.equals("passive") == false) {
				if (locationMan.isProviderEnabled(providerKey)) {
					providerFound = true;
				}
			}
		}

		if (providerFound == false && locationProviderWarningSeen_ == false) {
			locationProviderWarningSeen_ = true;
			DialogGpsWarnFragment dialog = DialogGpsWarnFragment.newInstance();
			dialog.show(getChildFragmentManager(), null);
		}

		// Rebuilds from the model's current result before the observer is re-added, which picks up
		// results that arrived while the fragment was paused.
		reloadContent();

		// Paired with deleteObserver in onPause, so updates are handled only while the fragment is
		// resumed.
		storeLocatorSeachModel_.addObserver(observer_);

		// アニメーションOn
		for (TileContainer container : tiles_) {
			container.dispatchEvent(TileContainer.Event.START_ANIMATION);
		}

		searchPanelOpenCloseButton_.requestFocus();
		AnalyticsManager.ATSN("store_locator");

	};

	@Override
	public void onPause() {
		logger_.log("onPause");

		if (freetextView_ != null) {
			UserInterfaceUtils.hideSoftwareKeyboard(freetextView_.getContext(), freetextView_.getWindowToken());
		}

		storeLocatorSeachModel_.deleteObserver(observer_);

		// アニメーションOff
		for (TileContainer container : tiles_) {
			container.dispatchEvent(TileContainer.Event.END_ANIMATION);
		}

		// Captures panel state while the views still exist; onSaveInstanceState and the next
		// onCustomCreateView use these fields.
		checkList_ = itemsCheckboxes_.getCheckStatus();
		freeText_ = freetextView_.getText().toString();

		if (prefectureSelectorButton_ != null) {
			prefectureItem_ = prefectureSelectorButton_.getSelectedPrefecture();
		}

		super.onPause();
	};

	protected void reloadContent() {

		// With no result yet, tiles_ is left exactly as it was.
		if (storeLocatorSeachModel_.getResult() == null) {
			return;
		}

		// 地図用と検索結果一覧のセル用の生成
		tiles_.clear();

		if (firstTime_ == false) {
			ArrayList<StoreMasterItem> items = new ArrayList<StoreMasterItem>();
			int j = 0;
			for (StoreMasterItem masterItem : storeLocatorSeachModel_.getResult()) {
				// The check runs before adding, so indices 0 to 30 pass: with 50 results the map
				// tile gets 31 stores, and the same limit in the next loop gives tiles_ 1 + 31 =
				// 32 entries.
				if (j > 30) {
					break;
				}
				items.add(masterItem);
				j++;
			}

			tiles_.add(new StoreLocatorMapTileContainer(this, items,
					StoreLocatorMapTileContainer.MapState.SEARCH));

			int i = 0;
			for (StoreMasterItem item : storeLocatorSeachModel_.getResult()) {
				if (i > 30) {
					break;
				}
				tiles_.add(new StoreLocatorTileContainer(this, item));
				i++;
			}
			// The adapter is told about the change only when tiles were built; an early return or
			// a first-time pass sends no notification.
			adapter_.notifyDataSetChanged();
		}
	}

	public void setSelectedPrefectureItem(PrefectureItem selectedPrefectureItem) {
		// Logs the name before storing, then updates both the cached field and the button when the
		// button exists.
		logger_.log("setSelectedPrefectureItem : " + selectedPrefectureItem.getName());
		prefectureItem_ = selectedPrefectureItem;
		if (prefectureSelectorButton_ != null) {
			prefectureSelectorButton_.setSelectedPrefecture(selectedPrefectureItem);
			prefectureSelectorButton_.invalidate();
		}

	}

	// detail search model の search をコールする
	protected void search() {
		// 検索条件の取得
		String searchText = freetextView_.getText().toString();
		// Empty text becomes null so the model gets no keyword instead of an empty one.
		if (TextUtils.isEmpty(searchText)) {
			searchText = null;
		}

		String myStoreFlag = null;
		// Each flag is either "1" or null, depending only on whether its checkbox is checked.
		if (itemsCheckboxes_.isCheckedFromId(StoreLocatorModule.ResourceConfig.store_locator_search_selecter_item_news)) {
			myStoreFlag = "1";
		}

		String parking = null;
		if (itemsCheckboxes_.isCheckedFromId(StoreLocatorModule.ResourceConfig.store_locator_search_selecter_item_park)) {
			parking = "1";
		}

		String items = null;
		// Baby and kids together give "10001:10002", either one alone gives its single code, and
		// neither gives null; the codes are passed to the model unchanged.
		if (itemsCheckboxes_.isCheckedFromId(StoreLocatorModule.ResourceConfig.store_locator_search_selecter_item_baby)) {
			if (itemsCheckboxes_
					.isCheckedFromId(StoreLocatorModule.ResourceConfig.store_locator_search_selecter_item_kids)) {
				items = "10001:10002";
			} else {
				items = "10001";
			}
		} else if (itemsCheckboxes_.isCheckedFromId(StoreLocatorModule.ResourceConfig.store_locator_search_selecter_item_kids)) {
			items = "10002";
		}

		String tcode = null;
		// If both large and huge are checked, large wins and "1001" is sent.
		if (itemsCheckboxes_.isCheckedFromId(StoreLocatorModule.ResourceConfig.store_locator_search_selecter_item_large)) {
			tcode = "1001";
		} else if (itemsCheckboxes_
				.isCheckedFromId(StoreLocatorModule.ResourceConfig.store_locator_search_selecter_item_huge)) {
			tcode = "1005";
		}

		PrefectureItem prefecture = null;
		if (prefectureSelectorButton_ != null) {
			prefecture = prefectureSelectorButton_.getSelectedPrefecture();
		}

		String pcode = null;
		if (prefecture != null) {
			pcode = prefecture.getPcode();
		}

		String localeCode = null;
		// The locale code is sent only when a prefecture with a pcode is chosen; otherwise it is
		// null.
		if (pcode != null) {
			localeCode = GlobalConfig.getLocaleCode();
		}

		// The result count limit comes from GlobalConfig.
		storeLocatorSeachModel_.search(searchText, pcode, tcode, items, parking, myStoreFlag, localeCode,
				GlobalConfig.getStoreLocatorSearchLimit());

	}

	/**
	 * Builds the summary shown on the open/close button. For example, text "abc", a prefecture
	 * named "P" and checkboxes 0 and 2 checked give "abc P " followed by the texts for items 0 and
	 * 2, each followed by a space.
	 */
	protected String makeSearchCondition() {
		StringBuffer sb = new StringBuffer();

		String freetext = freetextView_.getText().toString();

		PrefectureItem prefecture = null;
		if (prefectureSelectorButton_ != null) {
			prefecture = prefectureSelectorButton_.getSelectedPrefecture();
		}

		boolean[] checklist = itemsCheckboxes_.getCheckStatus();

		if (freetext != null) {
			// Uses the view's own length, so empty text adds nothing and no stray space.
			if (freetextView_.length() > 0) {
				sb.append(freetext).append(" ");
			}
		}

		if (prefecture != null) {
			sb.append(prefecture.getName()).append(" ");
		}

		// Walks the check-status array by index, so getSearchItemText(i) must accept every index
		// of that array.
		for (int i = 0; i < checklist.length; i++) {
			if (checklist[i]) {
				sb.append(itemsCheckboxes_.getSearchItemText(i)).append(" ");
			}
		}

		return sb.toString();
	}

	// adapter

	protected class StoreLocatorSearchListBaseAdapter extends BaseAdapter {
		/**
		 * The adapter has no data of its own; it reads tiles_ directly, and each position doubles
		 * as its item id.
		 */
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TileContainer tile = (TileContainer) getItem(position);
			// Each tile builds its own view from the activity's inflater and decides whether to
			// reuse convertView.
			return tile.getView(getActivity().getLayoutInflater(), convertView, parent);
		}
	}
}
