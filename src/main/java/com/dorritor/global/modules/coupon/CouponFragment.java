/*
 * Shows the coupon list held by the shared coupon model and turns each row's button presses into
 * dialogs, pushed screens and analytics events. On resume it reloads the list, registers observers
 * on the coupon model and the image manager, and starts a model request. On pause it removes those
 * observers. Item messages refresh the empty-state view and the adapter. Image messages find the
 * row by coupon deliver-event id and set its image. Stopping the fragment marks new coupons as
 * seen.
 */
package com.dorritor.global.modules.coupon;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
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
import com.dorritor.global.common.UQFragmentManager;
import com.dorritor.global.common.dialog.alert_dialog.UQAlertDialogFragment;
import com.dorritor.global.fragments.FragmentFactory;
import com.dorritor.global.fragments.UQFragment;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.gen.CouponItem;
import com.dorritor.global.models.gen.LinkData;
import com.dorritor.global.models.global.ImageManager;
import com.dorritor.global.story.StoryManager;
import com.dorritor.global.views.CustomScrollView;

import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;
import java.util.WeakHashMap;

public class CouponFragment extends UQFragment {
	protected static final String TAG = "CouponFragment";

	/**
	 * Maps each coupon deliver-event id to the row last bound for it, so a finished image download
	 * can reach its row. Keys are kept reachable through rowToCouponId_; the image observer
	 * ignores a miss.
	 */
	private final WeakHashMap<Long, CouponItemLayout> couponIdToViewMap_ = new WeakHashMap<Long, CouponItemLayout>();
	/**
	 * Reverse index that lets getView find the key a recycled row was last bound to, so that key's
	 * stale entry can be dropped from couponIdToViewMap_.
	 */
	private final HashMap<CouponItemLayout, Long> rowToCouponId_ = new HashMap<CouponItemLayout, Long>();
	private View noItemsView_;
	private CouponListAdapter adapter_ = null;
	private CustomScrollView scrollView_;

	final Observer couponModelObserver_ = new Observer() {
		@Override
		public void update(Observable observable, Object data) {
			// The cast assumes the model only ever notifies with a Message. Any other payload
			// throws ClassCastException.
			Message msg = (Message) data;
			// msg_item refreshes the list and msg_busy goes to resetActivityIndicator. Any other
			// message id is ignored.
			if (msg.what == R.id.msg_item) {
				reloadItems();
			}else if(msg.what == R.id.msg_busy) {
				resetActivityIndicator();
			}
		}
	};

	final Observer imageManagerObserver_ = new Observer() {
		@Override
		public void update(Observable observable, Object data) {
			Message msg = (Message) data;
			// The image manager is shared, so only drawable messages tagged as coupon images are
			// handled here.
			if (msg.what == R.id.msg_drawable && msg.arg1 == R.id.image_coupon) {
				Drawable mainImageDrawable = (Drawable) msg.obj;
				long couponId = CouponModel.getCouponDeliverEventId(msg);
				CouponItemLayout itemLayout = couponIdToViewMap_.get(couponId);
				// A miss means no row is currently bound to that coupon, and the image is not
				// applied to any row.
				if (itemLayout != null) {
					itemLayout.setMainImageDrawable(mainImageDrawable);
				}
			}
		}
	};

	private CouponItemLayout.CouponItemEventListener listener_ = new CouponItemLayout.CouponItemEventListener() {

		@Override
		public void onUseCouponButtonClicked(CouponItemLayout view) {
			final CouponItem item = view.getSourceStruct();
			String dialogTextYes = view.getDialogButtonTextYes();
			AlertDialog.Builder ab = new AlertDialog.Builder(view.getContext());
			// The dialog text is a format string that receives the yes-button text first and the
			// coupon's active time second.
			ab.setMessage(String.format(view.getDialogText(), dialogTextYes,
					item.getActiveTime()));
			ab.setPositiveButton(dialogTextYes,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							FragmentFactory factory = FragmentFactory
									.getInstance();
							UsedCouponFragment usedCouponFragment = UsedCouponFragment
									.newInstance(factory, item);

							// Only after the user confirms does the used-coupon screen get pushed
							// onto the parent navigation, followed by an analytics event carrying
							// the deliver-event id.
							getParentNavigationFragment().pushFragmentView(
									usedCouponFragment,
									2);
							AnalyticsManager.ALOG("/coupon/user/", AnalyticsParams.create().add("id", item.getCouponDeliverEventId()));
						} 
					});

			// The negative button has an empty handler, so pressing it only dismisses the dialog.
			ab.setNegativeButton(view.getDialogButtonTextNo(),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});

			// The dialog is passed to StoryManager to open rather than being shown directly.
			StoryManager.getInstance().openDialog(ab.create());

		}

		@Override
		public void onShareButtonClicked(CouponItemLayout view) {
			Log.d(TAG, view.getSourceStruct().getShareText());
			
			final CouponItem item = view.getSourceStruct();
			// The share dialog is built for the whole coupon item rather than only the share text
			// logged above.
			CouponTwitterFacebookDialogFragment dialog = CouponTwitterFacebookDialogFragment.newInstance(FragmentFactory.getInstance(), item);
			StoryManager.getInstance().openDialogFragment(dialog);
		}

		@Override
		public void onListStoresButtonClicked(CouponItemLayout view) {
			Log.d(TAG, view.getSourceStruct().getAvailableStore());
			
			FragmentFactory factory = FragmentFactory.getInstance();
			// The dialog title comes from the row layout and the body from the item's
			// available-store text.
			UQAlertDialogFragment fragment = UQAlertDialogFragment.newInstance(factory, view.getCouponAvailableStoresTitle(),
					view.getSourceStruct().getAvailableStore());
			StoryManager.getInstance().openDialogFragment(fragment);
		}

		@Override
		public void onShowNoticeButtonClicked(CouponItemLayout view) {
			Log.d(TAG, view.getSourceStruct().getMore());
			
			FragmentFactory factory = FragmentFactory.getInstance();
			UQAlertDialogFragment fragment = UQAlertDialogFragment.newInstance(factory, view.getCouponMoreTitle(),
					view.getSourceStruct().getMore());
			StoryManager.getInstance().openDialogFragment(fragment);
		}

		@Override
		public void onExtraButtonClicked(CouponItemLayout view,
				LinkData linkData) {
			
			// Opens the link first, then logs an event whose schema is built from the link's
			// web-view title and link schema.
			StoryManager.getInstance().openPushWindow(linkData);
			
			CouponItem couponItem = view.getSourceStruct();
			AnalyticsManager.ALOGS("/coupon/", AnalyticsParams.create().add("id", couponItem.getCouponDeliverEventId()), GlobalConfig.APP_SCHEMA_WebSchema(linkData.getWebViewTitle(), linkData.getLinkSchema()));
		}

	};

	static public CouponFragment newInstance(FragmentFactory factory) {
		return factory.createFragment(CouponFragment.class,
				new Bundle());
	}

	@Override
	protected void writeActionLog() {

		super.writeActionLog();

		CouponModel model = (CouponModel) ModelManager.getInstance().get(
				ModelKey.COUPON);
		StringBuilder sb = new StringBuilder();
		// Builds a bracketed, comma-separated list of coupon ids. For example, ids 3 and 7 give
		// "[3,7]", and an empty model gives "[]". A comma is added only once the builder already
		// holds text.
		for (CouponItem item : model.getItems()) {
			if (sb.toString().length() > 0) {
				sb.append(",");
			}
			sb.append(String.valueOf(item.getCouponId()));
		}
		
		String list = "["+sb.toString()+"]";

		AnalyticsManager.ALOG("/coupon/", AnalyticsParams.create().add("id", list), getTransitionContext());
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
	public View onCustomCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View view = inflater.inflate(CouponModule.ResourceConfig.view_coupon,
				container, false);
		noItemsView_ = view.findViewById(R.id.no_items);
		adapter_ = new CouponListAdapter(inflater);
		scrollView_ = (CustomScrollView) view.findViewById(R.id.scroll_view);
		scrollView_.setAdapter(adapter_);
		// The navigation title is read from the inflated layout's tag, which must be a String.
		super.setNavigationTitle((String) view.getTag());

		// Marks this fragment's parent navigation as the current one each time the view is
		// created.
		UQFragmentManager.getInstance().setCurrentNavigation(
				getParentNavigationFragment());
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The reload runs before the observers are added, so the list reflects the model's current
		// data even if no message arrives.
		reloadItems();

		model_.addObserver(couponModelObserver_);
		imageManager_.addObserver(imageManagerObserver_);

		{
			try {
				// Any exception from the request is printed and swallowed, so onResume still
				// completes.
				model_.startRequest();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onPause() {
		// Removing both observers here means no callback reaches reloadItems after pause. That
		// matters because onDestroyView later nulls noItemsView_, which reloadItems dereferences
		// without a check.
		imageManager_.deleteObserver(imageManagerObserver_);
		model_.deleteObserver(couponModelObserver_);
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		noItemsView_ = null;
		// The adapter is invalidated before being detached from the scroll view, and then every
		// view reference is dropped.
		adapter_.notifyDataSetInvalidated();
		adapter_ = null;
		scrollView_.setAdapter(null);
		scrollView_.setScrollContainer(false);
		scrollView_ = null;
		super.onDestroyView();
	}

	@Override
	public void onStop() {
		// 新着クーポン
		model_.asyncUpdateNewCouponSeen();
		// Runs on every stop, so leaving the screen both starts the asynchronous seen update and
		// clears the model's new-coupon state.
		model_.clearCouponNew();

		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void reloadItems() {
		// The empty-state view is visible only when the model holds zero items. Unlike adapter_,
		// it is not null-checked.
		noItemsView_.setVisibility(((model_.getItems().size() == 0) ? View.VISIBLE
				: View.GONE));
		if (adapter_ != null) {
			adapter_.notifyDataSetChanged();
		}
	}

	private void resetActivityIndicator() {

	}

	// ========================================================================
	// -- リストアダプター
	private class CouponListAdapter extends BaseAdapter {
		/**
		 * The adapter keeps no copy of the data and reads model_ on every call, so counts and
		 * items follow the model directly.
		 */
		private final LayoutInflater inflater_;

		public CouponListAdapter(LayoutInflater infrator) {
			inflater_ = infrator;
		}

		@Override
		public int getCount() {
			return model_.getItems().size();
		}

		@Override
		public Object getItem(int position) {
			return model_.getItems().get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids use the coupon id, while image lookups use the deliver-event id.
			return model_.getItems().get(position).getCouponId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parentView) {
			View view = convertView;
			if (view == null) {
				// A new row is inflated only when there is no recycled view to reuse. The cast
				// below assumes the layout root is a CouponItemLayout.
				view = inflater_.inflate(CouponModule.ResourceConfig.coupon_item_layout,
						null);
			}

			CouponItem item = (CouponItem) getItem(position);
			if (item != null) {
				CouponItemLayout v = (CouponItemLayout) view;
				v.setSourceStruct(item);
				
				v.setCouponItemEventListener(listener_);
				
				ImageManager.ImageDescriptor desc = model_.getImageDesc(item);
				Drawable drawable = desc.getDrawable();
				// A drawable already held by the descriptor is applied at once. Otherwise a
				// download starts, and the result arrives later through imageManagerObserver_.
				if (drawable != null) {
					v.setMainImageDrawable(drawable);
				} else {
					desc.startDownload();
				}

				Long couponKey = item.getCouponDeliverEventId();
				// For example, row R bound to coupon 10 and then reused for coupon 20 gets 10 back
				// from put. Since 10 still maps to R, that entry is removed, so a late image for
				// 10 cannot land on R. If 10 already maps to another row, that entry is kept.
				Long oldKey = rowToCouponId_.put(v, couponKey);
				if (oldKey != null && couponIdToViewMap_.get(oldKey) == v) {
					couponIdToViewMap_.remove(oldKey);
				}
				couponIdToViewMap_.put(couponKey, v);
			}

			return view;
		}
	}
	/**
	 * Both objects are fetched from ModelManager when the fragment is constructed and shared by
	 * the adapter, the observers and the lifecycle methods.
	 */
	private final CouponModel model_ = (CouponModel) ModelManager.getInstance()
			.get(ModelKey.COUPON);
	private final ImageManager imageManager_ = (ImageManager) ModelManager.getInstance()
			.get(ModelKey.IMAGE_MANAGER);
}
