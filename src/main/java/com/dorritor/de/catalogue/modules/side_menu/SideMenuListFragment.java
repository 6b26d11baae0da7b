/*
 * Builds the side menu as a fixed list of entries and shows it through an adapter bound to a
 * CustomScrollView. The constructor fills the entry list once. onCustomCreateView creates the
 * adapter over that list, and onDestroyView unbinds both the adapter and the view and drops them.
 * A tap on a row pops the child view from the parent navigation fragment, maps the row's string
 * resource id to a link scheme, logs analytics and opens the link through StoryManager. A row's
 * string id is also its key, so the id chosen in the constructor needs a matching branch in the
 * mapping for the row to open anything.
 */
package com.dorritor.de.catalogue.modules.side_menu;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorritor.de.catalogue.LocalConfig;
import com.dorritor.de.catalogue.R;
import com.dorritor.global.GlobalConfig;
import com.dorritor.global.analytics.AnalyticsManager;
import com.dorritor.global.common.FontManager;
import com.dorritor.global.fragments.UQFragment;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.global.StartModel;
import com.dorritor.global.models.global.UserSettingsModel;
import com.dorritor.global.story.StoryManager;
import com.dorritor.global.views.CustomScrollView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class SideMenuListFragment extends UQFragment {

	/**
	 * Typeface fetched in onCustomCreateView and applied to each row's text; it is null until the
	 * view has been created.
	 */
	protected Typeface tfUniqloLight_;
	private SideMenuListAdapter adapter_ = null;
	/**
	 * Set in onCustomCreateView and cleared in onDestroyView, so it is only usable while the
	 * fragment has a view.
	 */
	CustomScrollView listView_ = null;

	/**
	 * Menu rows in display order; the adapter reads this list directly, so the order of the adds
	 * below is the order on screen.
	 */
	private final ArrayList<SideMenuItem> arrayList_ = new ArrayList<SideMenuItem>();

	private UserSettingsModel pref_;

	/**
	 * Attaches an empty argument bundle, which also triggers the analytics call in setArguments.
	 */
	public static SideMenuListFragment newInstance() {
		SideMenuListFragment fragment = new SideMenuListFragment();
		Bundle bundle = new Bundle();
		fragment.setArguments(bundle);
		return fragment;
	}

	public SideMenuListFragment() {
		super();

		// Preferences are read once at construction, so the news badge below reflects their state
		// at that moment.
		pref_ = ModelManager.getInstance().getUserPreferences();

		arrayList_.add(new SideMenuItem(R.drawable.cell_icn_onlinestore, R.string.STR_ONLINESTORE, 0));
		arrayList_.add(new SideMenuItem(R.drawable.cell_icn_onlinestore_men, R.string.STR_ONLINESTORE_MEN, 0));
		arrayList_.add(new SideMenuItem(R.drawable.cell_icn_onlinestore_women, R.string.STR_ONLINESTORE_WOMEN, 0));
		arrayList_.add(new SideMenuItem(R.drawable.cell_icn_onlinestore_kids, R.string.STR_ONLINESTORE_KIDS, 0));
		arrayList_.add(new SideMenuItem(R.drawable.cell_icn_onlinestore_baby, R.string.STR_ONLINESTORE_BABY, 0));

		arrayList_.add(new SideMenuItem(R.drawable.cell_icn_storelocator, R.string.STR_STORELOCATOR, 0));
		arrayList_.add(new SideMenuItem(R.drawable.cell_icn_mystore, R.string.STR_MYSTORE, 0));
		// The third argument is the right-hand badge drawable, where 0 means no badge; the news
		// row gets the notification badge only when the preferences report news as new.
		arrayList_.add(new SideMenuItem(R.drawable.cell_icn_news, R.string.STR_NEWS, (pref_.isUniqloNewsNew()) ? R.drawable.cell_notif : 0));
        arrayList_.add(new SideMenuItem(R.drawable.cell_chirashi, R.string.STR_ENEWS_LETTER, 0));

		arrayList_.add(new SideMenuItem(R.drawable.cell_icn_community, R.string.STR_COMMUNITY, 0));
		arrayList_.add(new SideMenuItem(R.drawable.cell_icn_uniqlo, R.string.STR_UNIQLO_LIFE_TOOLS, 0));

		arrayList_.add(new SideMenuItem(R.drawable.cell_icn_settings, R.string.STR_SETTINGS, 0));
	}

	@Override
	public void setArguments(Bundle args) {
		// Logs the side-menu analytics page each time arguments are set, which newInstance does
		// once per fragment it creates.
		super.setArguments(args);
		AnalyticsManager.ALOG("/sidemenu/", null);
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
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCustomCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the caller attaches the returned view to the container.
		View view = inflater.inflate(R.layout.side_menu_list, container, false);

		// A new adapter is created for each view, because onDestroyView discards the previous one.
		adapter_ = new SideMenuListAdapter(inflater);

		listView_ = (CustomScrollView) view.findViewById(R.id.listView);

		listView_.setAdapter(adapter_);

		tfUniqloLight_ = FontManager.getInstance().get(FontManager.Type.UNIQLO_LIGHT);

		return view;
	}

	@Override
	public void onDestroyView() {
		// The adapter is invalidated and unbound before the references are nulled, so the scroll
		// view keeps no adapter whose rows capture this fragment once the view is gone.
		adapter_.notifyDataSetInvalidated();
		listView_.setAdapter(null);
		adapter_ = null;
		listView_ = null;
		super.onDestroyView();
	}

	private ArrayList<SideMenuItem> getMenuItemArray() {
		return arrayList_;
	}

	/**
	 * Maps a row's string resource id to a link scheme by comparing it against each known id, and
	 * returns null for an id with no branch, which the click handler treats as nothing to open.
	 * The online-store, style dictionary, community, life-tools and job entries build their link
	 * from the START model's result; the rest use fixed strings. The declared exception can only
	 * come from those GlobalConfig and LocalConfig builders.
	 */
	private String getSideMenuLinkSchema(int name) throws UnsupportedEncodingException {
		String moduleName = null;

		// Fetched and cast on every call, including calls for items whose link is a fixed string.
		StartModel model = (StartModel) ModelManager.getInstance().get(ModelKey.START);

		if (name == R.string.STR_CHIRASHI) {
			moduleName = "uniqloapp://chirashi";
		}
		else if (name == R.string.STR_COUPONS) {
			moduleName = "uniqloapp://coupons";
		}
		else if (name == R.string.STR_ONLINESTORE) {
			moduleName = GlobalConfig.APP_SCHEMA_UQLinkOnlineStore(model.getResult());
		}
		else if (name == R.string.STR_ONLINESTORE_MEN) {
			moduleName = GlobalConfig.APP_SCHEMA_UQLinkOnlineStoreMen(model.getResult());
		}
		else if (name == R.string.STR_ONLINESTORE_WOMEN) {
			moduleName = GlobalConfig.APP_SCHEMA_UQLinkOnlineStoreWomen(model.getResult());
		}
		else if (name == R.string.STR_ONLINESTORE_KIDS) {
			moduleName = GlobalConfig.APP_SCHEMA_UQLinkOnlineStoreKids(model.getResult());
		}
		else if (name == R.string.STR_ONLINESTORE_BABY) {
			moduleName = GlobalConfig.APP_SCHEMA_UQLinkOnlineStoreBaby(model.getResult());
		}
		else if (name == R.string.STR_STYLEDICT) {
			moduleName = GlobalConfig.APP_SCHEMA_UQLinkStyleDictionary(model.getResult());
		}
		else if (name == R.string.STR_STORELOCATOR) {
			moduleName = "uniqloapp://storelocator";
		}
		else if (name == R.string.STR_BARCODESCAN) {
			moduleName = "uniqloapp://barcode";
		}
		else if (name == R.string.STR_ARCAMERA) {
			moduleName = "uniqloapp://arcamera";
		}
		else if (name == R.string.STR_NEWS) {
			moduleName = "uniqloapp://uniqlo_news?tab_flag=1";
		}
		else if (name == R.string.STR_COMMUNITY) {
			moduleName = GlobalConfig.APP_SCHEMA_UQLinkCommunity(model.getResult());
		}
		else if (name == R.string.STR_UNIQLO_LIFE_TOOLS) {
			moduleName = GlobalConfig.APP_SCHEMA_UQLinkLifeTools(model.getResult());
		}
		else if (name == R.string.STR_SETTINGS) {
			moduleName = "uniqloapp://settings";
		}
		else if (name == R.string.STR_MYSTORE) {
			moduleName = "uniqloapp://mystore";
		}
		else if (name == R.string.STR_ENQUETE) {
			// no link for this item
		}
		else if (name == R.string.STR_JOB_INFORMATION) {
			moduleName = LocalConfig.APP_SCHEMA_JobInformation(model.getResult());
		}
		else if (name == R.string.STR_ENEWS_LETTER) {
            moduleName = "uniqloapp://enewsletter";
	    }

		return moduleName;
	}

	/**
	 * Immutable row description that holds the left icon, the text and an optional right badge,
	 * all as resource ids.
	 */
	private static class SideMenuItem {

		public int getRightImageId() {
			return rightImageId_;
		}

		public int getLeftImageId() {
			return leftImageId_;
		}

		public int getCellText() {
			return cellText_;
		}

		private final int rightImageId_;
		private final int leftImageId_;
		private final int cellText_;

		public SideMenuItem(int leftId, int cellText, int rightId) {
			leftImageId_ = leftId;
			cellText_ = cellText;
			rightImageId_ = rightId;
		}
	}

	/**
	 * Declared as an inner class so it can reach the fragment's list, typeface and resources.
	 */
	private class SideMenuListAdapter extends BaseAdapter {

		public SideMenuListAdapter(LayoutInflater inflater) {
			super();
			inflater_ = inflater;
		}

		private final LayoutInflater inflater_;

		@Override
		public int getCount() {
			return getMenuItemArray().size();
		}

		@Override
		public Object getItem(int position) {
			return getMenuItemArray().get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A recycled row keeps its old badge, divider margin and listeners, so every one of
			// them is reset on each call and not only when a row is first inflated.
			if (convertView == null) convertView = inflater_.inflate(R.layout.cell_side_menu, null);
			ImageView imageView = (ImageView) convertView.findViewById(R.id.cell_left_image);
			ImageView imageViewNotification = (ImageView) convertView.findViewById(R.id.cell_right_image);
			TextView textView = (TextView) convertView.findViewById(R.id.cell_textview);
			RelativeLayout dividerView = (RelativeLayout)convertView.findViewById(R.id.cell_divider);
			
			//フォントをユニクロライトに
			textView.setTypeface(tfUniqloLight_);

			SideMenuItem object = getMenuItemArray().get(position);
			if (object != null) {
				imageView.setImageResource(object.getLeftImageId());
				// A badge id of 0 clears the drawable explicitly, so a recycled row does not keep
				// a previous badge.
				if (object.getRightImageId() == 0) {
					imageViewNotification.setImageDrawable(null);
				}
				else {
					imageViewNotification.setImageResource(object.getRightImageId());
				}
				// テキスト
				textView.setText(object.getCellText());
				
				// indent the divider below the online store entries, except the last one
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)dividerView.getLayoutParams();
				// Example: the online-store, men, women and kids rows get a divider left margin
				// equal to header_height. The baby row, which ends that group, and every other row
				// get a margin of zero, so the group closes with a full-width divider.
				int pixels = getResources().getDimensionPixelSize(R.dimen.header_height);
				if(object.getCellText() == R.string.STR_ONLINESTORE ||
						object.getCellText() == R.string.STR_ONLINESTORE_MEN ||
						object.getCellText() == R.string.STR_ONLINESTORE_WOMEN ||
						object.getCellText() == R.string.STR_ONLINESTORE_KIDS) {
					params.setMargins(pixels,0,0,0);
				}	
				else {
					params.setMargins(0,0,0,0);	
				}
							
				dividerView.setLayoutParams(params);
			}
			
			// highlight the cell while it is pressed
			convertView.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View view, MotionEvent event) { 
					
					ImageView imageView = (ImageView) view.findViewById(R.id.cell_left_image);
					ImageView imageViewNotification = (ImageView) view.findViewById(R.id.cell_right_image);
					TextView textView = (TextView) view.findViewById(R.id.cell_textview);									
					
					// DOWN and MOVE paint the pressed look, a red background with white icons and
					// text; any other action, including UP and CANCEL, restores the white
					// background and black text.
					if(event.getAction()==MotionEvent.ACTION_DOWN || event.getAction()==MotionEvent.ACTION_MOVE){
						view.setBackgroundColor(Color.RED);
						imageView.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
						imageViewNotification.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
						textView.setTextColor(Color.WHITE);
					}
					else {
						view.setBackgroundColor(Color.WHITE);
						imageView.clearColorFilter();
						imageViewNotification.clearColorFilter();
						textView.setTextColor(Color.BLACK); 						
					}
					
					if(event.getAction() == MotionEvent.ACTION_DOWN)
						Log.d("SideMenuListFragment", "on item touch in getView down: " + position);
					
					if(event.getAction() == MotionEvent.ACTION_UP)
						Log.d("SideMenuListFragment", "on item touch in getView up: " + position);
					
					// Returning false leaves the event unconsumed, so the click listener below
					// still receives the tap.
					return false; 
				}
			});

			// The listeners are replaced on every getView call, so a recycled row always acts for
			// its current position.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 先にpopする
					if (getParentNavigationFragment() != null) {
						// The menu is dismissed before the link is opened; with no parent
						// navigation fragment this step is skipped and the link still opens.
						getParentNavigationFragment().popChildFragmentView();
						getParentNavigationFragment().getNavigationBarView().setTongari(false);
					}

					SideMenuItem object = getMenuItemArray().get(position);
					try {
						String moduleName = getSideMenuLinkSchema(object.getCellText());
						// A null link, as for rows without a branch in getSideMenuLinkSchema,
						// opens nothing and logs no analytics.
						if (moduleName != null) {
							AnalyticsManager.ATSN("sidemenu");
							// The page event is logged only when GlobalConfig can derive a URL
							// from the scheme, while the tap event above is logged for every
							// non-null link.
							String analyticsModuleName = GlobalConfig.getUrlFromScheme(moduleName);
							if (analyticsModuleName != null) AnalyticsManager.ALOGS("/sidemenu/", null, analyticsModuleName);
							StoryManager.getInstance().openSwapWindow(moduleName);
						}
					}
					catch (UnsupportedEncodingException e) {
						// If building the link fails on encoding, the trace is printed and nothing
						// opens, even though the menu has already been popped.
						e.printStackTrace();
					}

				}
			});

			return convertView;
		}
	}
}
