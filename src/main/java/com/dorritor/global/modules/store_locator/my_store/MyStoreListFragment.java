/*
 * Shows the user's saved stores as a scrolling list backed by the shared MY_STORE model, and runs
 * list and edit behaviour through a serializable state machine whose callbacks are implemented by
 * an inner action class. The machine is created or restored in onCreate, started in onStart and
 * stopped in onStop. onStart also requests fresh data and schedules a one-second check that shows
 * an alert when the loaded list is empty. While resumed, the fragment observes the model; on item
 * messages it rebuilds a per-store news flag map, updates the progress bar and edit button, and
 * refreshes the adapter. Row taps go through the machine, which either opens a popup of configured
 * links or pushes the store detail screen.
 */
package com.dorritor.global.modules.store_locator.my_store;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.dorritor.global.GlobalConfig;
import com.dorritor.global.R;
import com.dorritor.global.analytics.AnalyticsManager;
import com.dorritor.global.common.dialog.alert_dialog.UQAlertDialogFragment;
import com.dorritor.global.fragments.FragmentFactory;
import com.dorritor.global.fragments.UQFragment;
import com.dorritor.global.fragments.UQNavigationFragment;
import com.dorritor.global.fsm.MyStoreListAction;
import com.dorritor.global.fsm.gen.MyStoreListFsm;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelStore;
import com.dorritor.global.models.gen.FavoriteStoreNewsItem;
import com.dorritor.global.models.gen.LinkData;
import com.dorritor.global.models.gen.StoreMasterItem;
import com.dorritor.global.modules.store_locator.StoreLocatorModule.ResourceConfig;
import com.dorritor.global.modules.store_locator.store_detail.StoreLocatorStoreDetailFragment;
import com.dorritor.global.story.StoryManager;
import com.dorritor.global.views.CustomScrollView;
import com.dorritor.global.views.MenubarFrame;

import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

public class MyStoreListFragment extends UQFragment {
	/**
	 * Key under which the whole state machine is serialized, so its current state survives
	 * fragment recreation.
	 */
	private static final String BUNDLE_KEY_FSM = "BUNDLE_KEY_FSM";
	
	private CustomScrollView mainFlow_;
	private MyStoreListFsm fsm_ = null;
	private MyStoreListItemView.Mode mode_ 
		= MyStoreListItemView.Mode.NORMAL;
	/**
	 * Fetched from the shared ModelStore when the fragment is constructed; every list, news and
	 * busy read below goes through this one instance.
	 */
	private MyStoreModel model_ 
		= (MyStoreModel) ModelStore.get(ModelKey.MY_STORE);

	private MyStoreListAdapter adapter_ = null;
	private View addButton_ = null;
	private View removeButton_ = null;
	private ProgressBar progressBar_ = null;
	
	/**
	 * Keyed by store number string; true means that store's last news id is non-zero. getView and
	 * onClickItem look it up with getGlobalStoreId() + "", so both ids must share one format.
	 */
	private HashMap<String, Boolean> storeNewsCheckMap_ = new HashMap<String, Boolean>();
	
	public static MyStoreListFragment newInstance(FragmentFactory factory) {
		return factory.createFragment(MyStoreListFragment.class, new Bundle());
	}

	@Override
	protected void writeActionLog() {
		super.writeActionLog();
		
		AnalyticsManager.ALOG("/favorite_store/list/", null, getTransitionContext());
        AnalyticsManager.ATSN("favorite_store_list");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A deserialized machine has no owner, so a fresh action implementation is attached before
		// any callback can fire.
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey(BUNDLE_KEY_FSM)) {
				fsm_ = (MyStoreListFsm) savedInstanceState.getSerializable(BUNDLE_KEY_FSM);
				fsm_.setOwner(new MyStoreListActionImpl());
			}
		}
		
		// A new machine is built and put into its start state only when nothing was restored; a
		// restored machine keeps its saved state and skips enterStartState.
		if (fsm_ == null) {
			fsm_ = createFsm();
			fsm_.enterStartState();
		}		
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Saves the machine itself; its owner is reattached in onCreate rather than serialized.
		outState.putSerializable(BUNDLE_KEY_FSM, fsm_);
	}
	
	@Override
	public View onCustomCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setNavigationTitle(getResources().getString(ResourceConfig.my_store_list_navigation_title));
		
		View viewFrame = inflater.inflate(ResourceConfig.my_store_list_fragment, null);
		
		mainFlow_ = (CustomScrollView) viewFrame.findViewById(R.id.tutorial_frame_main);
		// The adapter lives only as long as the view; onDestroyView nulls it, which is why setMode
		// checks it for null.
		adapter_ = new MyStoreListAdapter();
		mainFlow_.setAdapter(adapter_);
		
		addButton_ = viewFrame.findViewById(R.id.my_store_list_add_button);
		addButton_.setOnClickListener(getOnClickListener());
		removeButton_ = viewFrame.findViewById(R.id.my_store_list_remove_button);
		removeButton_.setOnClickListener(getOnClickListener());
		
		progressBar_ = (ProgressBar) viewFrame.findViewById(R.id.my_store_list_progress_bar);
		
		return viewFrame;
	}

	@Override
	public void onDestroyView() {		
		progressBar_ = null;		
		addButton_ = null;
		removeButton_ = null;
		// The adapter is invalidated and detached before the fields are nulled, so the scroll view
		// keeps no reference to this fragment's inner adapter.
		adapter_.notifyDataSetInvalidated();
		mainFlow_.setAdapter(null);
		adapter_ = null;
		mainFlow_ = null;
		
		super.onDestroyView();
	}

	@Override
	public void onStart() {
		super.onStart();
		// The empty-list check runs one second after start to give asyncRequest time to fill the
		// result; onStop cancels it so it never fires on a stopped fragment.
		handler_.postDelayed(emptyDialogOpener_, 1000);
		fsm_.start();
		// Results reach this fragment only through observer_, which is registered in onResume.
		model_.asyncRequest();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Shows whatever the model already holds before observing, so data that arrived while
		// paused is displayed.
		reloadContent();
		model_.addObserver(observer_);
	}
	
	@Override
	public void onPause() {
		// Paired with the registration in onResume, so the observer never runs while paused.
		model_.deleteObserver(observer_);
		super.onPause();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		handler_.removeCallbacks(emptyDialogOpener_);
		fsm_.stop();
	}
	
	private Runnable emptyDialogOpener_ = new Runnable() {
		@Override
		public void run() {
			FragmentFactory factory = FragmentFactory.getInstance();
			
			// A null result means nothing has loaded yet, so no dialog opens; only a loaded list
			// of zero stores shows the alert.
			if (model_.getResult() != null && model_.getResult().size() == 0) {
				String message = getResources().getString(ResourceConfig.my_store_list_empty);
				
				UQAlertDialogFragment f = UQAlertDialogFragment.newInstance(factory, message);
				StoryManager.getInstance().openDialogFragment(f);
			}
		}
	};
	
	private void reloadContent() {
	    
	    if (model_.getResultOfFavoriteStoreNews() != null && model_.getResultOfFavoriteStoreNews()!= null) {
	        // The map is rebuilt from scratch whenever news data exists. For example, store "123"
	        // with last news id 0 maps to false, and id 57 maps to true. When news is null, the
	        // previous map is kept.
	        storeNewsCheckMap_.clear();
	        
	        for (FavoriteStoreNewsItem favoriteStoreNewsItem : model_.getResultOfFavoriteStoreNews().getStoreData()) {
	            storeNewsCheckMap_.put(favoriteStoreNewsItem.getStoreNo(), 
	                    favoriteStoreNewsItem.getLastNewsId() == 0 ? false : true
	                    );
	        }
	    }
	    
		progressBar_.setVisibility(model_.isBusy() ? View.VISIBLE : View.GONE);
	
		// 編集ボタンが押せる状態か
		if ((model_.getResult() == null || model_.getResult().size() == 0) && !model_.isBusy()) {
			removeButton_.setEnabled(false);
		} else {
			removeButton_.setEnabled(true);
		}
		
		adapter_.notifyDataSetChanged();
	}

	private Handler handler_ = new Handler();
	private Observer observer_ = new Observer() {
		@Override
		public void update(Observable observable, Object data) {
			// The notification argument is cast to an android Message, and only msg_item messages
			// trigger a reload.
			Message msg = (Message) data;
			if (msg.what == R.id.msg_item) {
				reloadContent();
			}
		}
	};

	private final View.OnClickListener onClickListener_ = new MyStoreListOnClickListener();
	protected View.OnClickListener getOnClickListener() {
		return onClickListener_;
	}
	
	protected class MyStoreListOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.my_store_list_alert_dialog_background) {
				v.setVisibility(View.GONE);
			} else if (v.getId() == R.id.my_store_list_add_button) {
				// Disabled before pushing the locator screen so that a second tap cannot push it
				// twice.
				addButton_.setEnabled(false);
				
				UQFragment f 
					= StoryManager.getInstance().queryUrl("uniqloapp://storelocator");
				getParentNavigationFragment().pushFragmentView(f, 2);
			} else if (v.getId() == R.id.my_store_list_remove_button) {
				// The edit button only feeds the machine, which decides the transition and calls
				// back into MyStoreListActionImpl.
				fsm_.clickEditButton();
			}
		}
	}
	
	/**
	 * Reads straight from model_.getResult() on every call, so rows reflect the model as of the
	 * last notifyDataSetChanged.
	 */
	protected class MyStoreListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return model_.getResult().size();
		}

		@Override
		public Object getItem(int position) {
			return model_.getResult().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// The item layout's root must be a MyStoreListItemView, because it is cast below.
				convertView = getActivity().getLayoutInflater()
					.inflate(ResourceConfig.my_store_list_item, null);    
			}
			
			final StoreMasterItem item = (StoreMasterItem) getItem(position);
			MyStoreListItemView v = (MyStoreListItemView) convertView;
			v.setDataSource(item);
			// A new listener is set on each bind so that a recycled row reports the item now at
			// this position; the click is routed to the machine.
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					fsm_.clickItem(v, item);
				}
			});
			
			v.setClickable(true);
			v.setMode(getMode());
			
			// A missing entry, whether there is no news data or the store is unknown, counts as no
			// news.
			Boolean storeNewsAvailable = storeNewsCheckMap_.get(item.getGlobalStoreId() + "");
			
			v.setStoreNewsAvailable(storeNewsAvailable == null ? false : storeNewsAvailable);
			
			return convertView;
		}
	}
	
	protected MyStoreListFsm createFsm() {
		MyStoreListFsm fsm = new MyStoreListFsm(new MyStoreListActionImpl());
		fsm.setDebugFlag(false);
		return fsm;
	}
	
	public MyStoreListItemView.Mode getMode() {
		return mode_;
	}

	/**
	 * When a view exists, all rows are rebound so each visible row receives the new mode through
	 * getView.
	 */
	public void setMode(MyStoreListItemView.Mode mode) {
		mode_ = mode;
		if (adapter_ != null) {
			adapter_.notifyDataSetChanged();
		}
	}

	/**
	 * Callbacks invoked by the state machine; most of them use the parent navigation fragment, so
	 * they assume one is present.
	 */
	protected class MyStoreListActionImpl implements MyStoreListAction {
		@Override
		public void onEnterEditMode() {
			setMode(MyStoreListItemView.Mode.REMOVE);
			
			// The menu bar is toggled only when the scroll view's direct parent is a MenubarFrame;
			// after onDestroyView, mainFlow_ is null and this step is skipped.
			if (mainFlow_ != null) {
				ViewParent v = mainFlow_.getParent();
				if (v instanceof MenubarFrame) {
					((MenubarFrame) v).setMenuAreaVisible(false);
				}
			}
			
			String navTitle 
				= getString(ResourceConfig.my_store_list_navigation_title_remove);
			if (navTitle != null) {
				getNavigation().setNavigationTitle(navTitle);
			}
			
			// A module-specific done icon wins when one is configured; 0 means unset and falls
			// back to the shared drawable.
			int i = (ResourceConfig.navigation_done != 0)
				? (ResourceConfig.navigation_done)
				: (R.drawable.navigation_done);
			
			ImageView imageView = getNavigation().getNavLeftButtonImageView();
			imageView.setImageResource(i);
			// In edit mode the left navigation button routes taps to clickFinishButton on the
			// machine.
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					fsm_.clickFinishButton();
				}
			});
			
			getNavigation().setNavigationRightButton(UQNavigationFragment.NavigationButtonType.NavigationButtonTypeInvisible);
		}

		@Override
		public void onLeaveEditMode() {
			setMode(MyStoreListItemView.Mode.NORMAL);
			
			if (mainFlow_ != null) {
				ViewParent v = mainFlow_.getParent();
				if (v instanceof MenubarFrame) {
					((MenubarFrame) v).setMenuAreaVisible(true);
				}
			}
			
			String navTitle 
				= getString(ResourceConfig.my_store_list_navigation_title);
			if (navTitle != null) {
				getNavigation().setNavigationTitle(navTitle);
			}
			
			// Restores the menu and close buttons that onEnterEditMode replaced.
			getNavigation()
				.setNavigationLeftButton(UQNavigationFragment.NavigationButtonType.NavigationButtonTypeMenu);
			getNavigation()
				.setNavigationRightButton(UQNavigationFragment.NavigationButtonType.NavigationButtonTypeClose);
		}
		
		private UQNavigationFragment getNavigation() {
			return getParentNavigationFragment();
		}

		@Override
		public void onClickEditButton() {
			AnalyticsManager.ALOG("/favorite_store/edit/", null);
		}

		@Override
		public void onClickItem(View v, StoreMasterItem item) {
		    Boolean storeNewsAvailable = storeNewsCheckMap_.get(item.getGlobalStoreId() + "");
		    
			FragmentFactory factory = FragmentFactory.getInstance();
		
			// A popup menu resource id of 0 means no popup is configured.
			boolean popupMenu = ResourceConfig.my_store_list_popup_menu != 0;
			boolean myStoreNews = storeNewsAvailable != null ? storeNewsAvailable : false;
			
			// The popup opens only when a menu is configured, this store is flagged with news, and
			// store news is enabled globally. Otherwise, for example for a store mapped to false,
			// the detail screen is pushed.
			if (popupMenu && myStoreNews && GlobalConfig.isStoreNewsAvailable()) {
				// An array of references to further arrays, each holding title, submenu name, link
				// schema and label at indices 0 to 3. Both levels are recycled after reading.
				TypedArray popupMenuIds 
					= v.getResources().obtainTypedArray(ResourceConfig.my_store_list_popup_menu);
				
				LinkData[] links = new LinkData[popupMenuIds.length()];
				for (int i=0; i<links.length; i++) {
					int refId = popupMenuIds.getResourceId(i, 0);
					TypedArray linkInfo = v.getResources().obtainTypedArray(refId);
					
					String web_view_title = linkInfo.getString(0);
					String submenu_name = linkInfo.getString(1);
					String link_schema = linkInfo.getString(2);
					String link_label = linkInfo.getString(3);
					
					links[i] 
						= new LinkData(web_view_title, submenu_name, link_schema, link_label);
					
					linkInfo.recycle();
				}
				
				popupMenuIds.recycle();
				
				MyStorePopupMenuFragment dlg 
					= MyStorePopupMenuFragment.newInstance(factory, item, links);
				StoryManager.getInstance().openDialogFragment(dlg);
			} else {
				UQFragment f = StoreLocatorStoreDetailFragment.newInstance(factory, item);
				getParentNavigationFragment().pushFragmentView(f, 2);
			}
		}

		@Override
		public void removeItem(View v, StoreMasterItem item) {
			// Deletion is keyed by the global store id as a string, the same form used for the
			// news map.
			model_.asyncDelete(item.getGlobalStoreId() + "");
		}
	}
}
