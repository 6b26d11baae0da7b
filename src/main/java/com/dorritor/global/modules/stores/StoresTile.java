/*
 * Tile that shows banners from GetBannerInfoModel in a paging slideshow with a page indicator.
 * getView builds the pager once and wires two observers. BannerObserver reloads the page list when
 * the model publishes a new result, and ImageObserver puts downloaded images into the ImageViews
 * tracked in viewMap_. AutomaticChanger, posted on a main-looper handler, advances the page every
 * INTERVAL unless the user is touching it. The pause, resume, animation and destroy callbacks add
 * and remove these observers and the timer, and taps on a banner open its links through
 * BannerOnClickListener.
 */
package com.dorritor.global.modules.stores;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorritor.global.GlobalConfig;
import com.dorritor.global.R;
import com.dorritor.global.analytics.AnalyticsManager;
import com.dorritor.global.analytics.AnalyticsParams;
import com.dorritor.global.common.dialog.PopupMenuFragment;
import com.dorritor.global.fragments.FragmentFactory;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.gen.BannerData;
import com.dorritor.global.models.gen.LinkData;
import com.dorritor.global.models.global.ImageManager;
import com.dorritor.global.story.StoryManager;
import com.dorritor.global.tile.LayoutTileBase;
import com.dorritor.global.tile.Tile;
import com.dorritor.global.views.PageIndicatorView;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class StoresTile extends LayoutTileBase {

    private final static long INTERVAL = 3000; // バナー自動スクロール間隔(msec)
    private final GetBannerInfoModel model_ = (GetBannerInfoModel) ModelManager.getInstance().get(ModelKey.BANNER_INFO);
    private final ImageManager imageMan_;
    private final Handler handler_;
    private BannerObserver observer_;
    private ImageObserver imageObserver_;
    private List<BannerData> data_;
    /**
     * Single placeholder entry used as data_ when the model has no banners, so the pager still has
     * one page.
     */
    private final BannerData [] defaultBanner_ = { new BannerData(-1, 0, null, null) };
    private AutomaticChanger automaticChanger_;
    private final StoresAdapter adapter_ = new StoresAdapter();
    /**
     * Set by ontouchListener_ while a finger is down on a banner; AutomaticChanger skips advancing
     * while it is true.
     */
    private boolean isTouching_ = false;
    private BannerOnClickListener onclickListener_;


    public StoresTile(Fragment parent, int typeId) {
        super(parent, typeId);
        imageMan_ = (ImageManager) ModelManager.getInstance().get(ModelKey.IMAGE_MANAGER);
        // Handler bound to the main looper, so AutomaticChanger runs on the UI thread, where it
        // may change the pager.
        handler_ = new Handler(ModelManager.getInstance().getMainLooper());
        automaticChanger_ = null;
        observer_ = null;
        imageObserver_ = null;
        data_ = Collections.emptyList();
        onclickListener_ = new BannerOnClickListener();
    }

	@Override
	public View getView(LayoutInflater infrator, View convertView,
			ViewGroup parent) {
		// Everything is built only for a fresh view; a recycled convertView keeps its existing
		// wiring and is returned as is.
		if (convertView == null) {
	        convertView = infrator.inflate(StoresModule.ResourceConfig.tile_stores_slide_show, null);
			final PageIndicatorView piv = (PageIndicatorView)convertView.findViewById(R.id.stores_page_indicator);

			StoresBannerSlideShowView vp = (StoresBannerSlideShowView)convertView.findViewById(R.id.stores_slide_show);
			// Listeners and the timer hold the pager weakly, so they do not keep a discarded view
			// alive.
			final WeakReference<StoresBannerSlideShowView> vpRef = new WeakReference<StoresBannerSlideShowView>(vp);
			vp.setAdapter(adapter_);

			vp.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
				@Override
				public void onPageScrolled(int position, float positionOffset,
						int positionOffsetPixels) {
					super.onPageScrolled(position, positionOffset, positionOffsetPixels);
					// The count is refreshed on every scroll as well, since data_ can change after
					// the indicator was set up.
					piv.setCurrent(position);
					ViewPager vp = vpRef.get();
					if (vp != null && vp.getAdapter() != null) {
						piv.setCount(vp.getAdapter().getCount());
					}
				}
			});
			// スクロールコントロールイベント
			vp.setUserOperationListener(new StoresBannerSlideShowView.UserOperationListener() {

				@Override
				public void onPageChanged(ViewPager v, int oldPage, int newPage) {
					int position = newPage;
					// Logs the banner id of the page the user moved to.
					BannerData data = data_.get(position);
					if (data != null) {
						AnalyticsManager.ALOG("/banner/", AnalyticsParams.create().add("id", data.getBannerId()));
					}
				}
			});


			resetContents(vp, piv);

			// Any observer or timer from an earlier view is removed before the new one is
			// registered, so only the latest pager is updated.
			if (observer_ != null) {
				model_.deleteObserver(observer_);
			}
			observer_ = new BannerObserver(vp, piv);
			model_.addObserver(observer_);

			if (imageObserver_ != null) {
				imageMan_.deleteObserver(imageObserver_);
			}
			imageObserver_ = new ImageObserver(vp);
			imageMan_.addObserver(imageObserver_);

			if (automaticChanger_ != null) {
				handler_.removeCallbacks(automaticChanger_);
			}
			automaticChanger_ = new AutomaticChanger(vpRef);
			// The first automatic advance comes INTERVAL ms after the view is built;
			// AutomaticChanger then reposts itself.
			handler_.postDelayed(automaticChanger_, INTERVAL);
		}
		return convertView;
	}

	/**
	 * Restarting the timer gives a full INTERVAL before the next advance; onAnimationEnd stops it.
	 */
	@Override
	public void onAnimationStart() {
		super.onAnimationStart();
		if (automaticChanger_ != null) {
			handler_.removeCallbacks(automaticChanger_);
			handler_.postDelayed(automaticChanger_, INTERVAL);
		}
	}

	@Override
	public void onAnimationEnd() {
		if (automaticChanger_ != null) {
			handler_.removeCallbacks(automaticChanger_);
		}
		super.onAnimationEnd();
	}

	@Override
	public void onResume() {
		super.onResume();
		adapter_.notifyDataSetChanged();

		// Delete then add keeps exactly one registration, whether or not onPause removed it.
		if (observer_ != null) {
			model_.deleteObserver(observer_);
			model_.addObserver(observer_);
		}

		if (imageObserver_ != null) {
			imageMan_.deleteObserver(imageObserver_);
			imageMan_.addObserver(imageObserver_);
		}

		if (automaticChanger_ != null) {
			handler_.removeCallbacks(automaticChanger_);
			handler_.postDelayed(automaticChanger_, INTERVAL);
		}
	}

	@Override
	public void onPause() {
		if (imageObserver_ != null) {
			imageMan_.deleteObserver(imageObserver_);
		}
		if (observer_ != null) {
			model_.deleteObserver(observer_);
		}
		if (automaticChanger_ != null) {
			handler_.removeCallbacks(automaticChanger_);
		}
		super.onPause();
	}

	@Override
	public void onDestory() {
		if (imageObserver_ != null) {
			imageMan_.deleteObserver(imageObserver_);
		}
		if (observer_ != null) {
			model_.deleteObserver(observer_);
		}
		if (automaticChanger_ != null) {
			handler_.removeCallbacks(automaticChanger_);
		}
		// Fields are cleared so later lifecycle calls skip their null-guarded work.
		automaticChanger_ = null;
		imageObserver_ = null;
		observer_ = null;
		super.onDestory();
	}

	public static class Creator implements Tile.Creator {

		private int typeId_;

		@Override
		public void onRegister(int typeId, String tileId) {
			typeId_ = typeId;
		}

		@Override
		public Tile create(Fragment parent) {
			return new StoresTile(parent, typeId_);
		}
	}

	private void resetContents(ViewPager v, PageIndicatorView piv) {
		// Uses the model's banner array when there is one, else the single default entry. The
		// pager and indicator are then refreshed to match.
		if (model_.getResult() != null && model_.getResult().getBannerData() != null) {
			data_ = Arrays.asList(model_.getResult().getBannerData());
		} else {
			data_ = Arrays.asList(defaultBanner_);
		}
		if (v != null) {
			v.getAdapter().notifyDataSetChanged();
		}
		if (piv != null) {
			piv.setCount(data_.size());
		}
	}

	private class StoresAdapter extends PagerAdapter {

		private boolean isEmpty_ = false;

		@Override
		public int getCount() {
			// isEmpty_ is set here as a side effect and read by instantiateItem, which the pager
			// calls after getCount. An empty list still yields one page, which shows the default
			// image.
			isEmpty_ = data_.size() == 0;
			return !isEmpty_ ? data_.size() : 1;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
	    	ViewPager.LayoutParams params = new ViewPager.LayoutParams();
	    	params.width = ViewPager.LayoutParams.MATCH_PARENT;
	    	params.height = ViewPager.LayoutParams.MATCH_PARENT;

	    	ImageView v = new ImageView(container.getContext());
	    	v.setLayoutParams(params);
	    	v.setClickable(true);
	    	v.setFocusableInTouchMode(false);

	    	// viewMap_ links each banner id to its ImageView, so ImageObserver can replace the
	    	// placeholder when the download finishes. A later page with the same id overwrites the
	    	// entry.
	    	if (isEmpty_) {
	    		// 空の場合はデフォルト表示
	    		v.setImageResource(StoresModule.ResourceConfig.banner_default);
	    	}
	    	else {
		    	// バナー保持
				viewMap_.put(data_.get(position).getBannerId(), v);

		    	// バナー表示
		    	Drawable drawable = model_.getDrawable(data_.get(position));
				if (drawable != null) {
		    	    v.setImageDrawable(drawable);
				} else {
		    		v.setImageResource(StoresModule.ResourceConfig.banner_default);
				}

				// The BannerData tag is what BannerOnClickListener reads to find the links.
				v.setTag(data_.get(position));
				v.setOnClickListener(onclickListener_);
				v.setOnTouchListener(ontouchListener_);
	    	}
			container.addView(v, 0);
			return v;
		}

		@Override
		public float getPageWidth(int position) {
			return 1f; // 1ページにつき1つのフレームだけ表示
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}
	}

	/**
	 * イメージのオブザーバ
	 */
	private class ImageObserver implements Observer {

		private final WeakReference<ViewPager> vpRef_;

		public ImageObserver(ViewPager vp) {
			vpRef_ = new WeakReference<ViewPager>(vp);
		}

		@Override
		public void update(Observable observable, Object data) {
			ViewPager vp = vpRef_.get();
			if (vp != null) {
				Message msg = (Message) data;
				switch (msg.what) {
				case R.id.msg_drawable:
					// Only drawable messages for banner images are handled, and arg2 is read as
					// the banner id that keys viewMap_.
					if (msg.arg1 == R.id.image_banner_info) {
						// 画像取得完了時
						int bannerId = msg.arg2;
						final ImageView v = viewMap_.get(bannerId);
						if (v != null) {
							Drawable drawable = (Drawable)msg.obj;
				    	    v.setImageDrawable(drawable);
						}
					}
					break;
				}
			} else {
				// Once the pager has been collected, the observer unregisters itself and clears
				// the field.
				observable.deleteObserver(this);
				imageObserver_ = null;
			}
		}
	}

	/**
	 * モデルのオブザーバ
	 */
    private class BannerObserver implements Observer {

		private final WeakReference<ViewPager> vpRef_;
		private final WeakReference<PageIndicatorView> pivRef_;

		public BannerObserver(ViewPager vp, PageIndicatorView piv) {
			vpRef_ = new WeakReference<ViewPager>(vp);
			pivRef_ = new WeakReference<PageIndicatorView>(piv);
		}

		@Override
		public void update(Observable observable, Object data) {
			// Both views must still exist; if either has been collected, the observer removes
			// itself from the model.
			if (vpRef_.get() != null && pivRef_.get() != null) {
				Message msg = (Message) data;
				switch (msg.what) {
				case R.id.msg_item:
					resetContents(vpRef_.get(), pivRef_.get());
					break;
				}
			} else {
				observable.deleteObserver(this);
			}
		}
	}

    protected class BannerOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			BannerData data = (BannerData)v.getTag();
			if (data != null) {
				openModalWindow(data.getLinkData(), data.getBannerId());
			}
		}

		/**
		 * ポップアップメニューを表示します．
		 */
		public void openModalWindow(LinkData[] links, int bannerId) {
			// With two or more links, or one link carrying a non-empty submenu name, a popup menu
			// lists them. A single plain link opens directly as a modal window and is logged, with
			// the banner id only when that id is positive.
			if (links == null) return;
			FragmentFactory factory = FragmentFactory.getInstance();

			if (links.length >= 2) {
				PopupMenuFragment dlg = PopupMenuFragment.newInstance(factory, null, bannerId, links);
				StoryManager.getInstance().openDialogFragment(dlg);
			} else if (links.length == 1) {
				LinkData linkData = links[0];
				if (linkData.getSubmenuName() != null
						&& linkData.getSubmenuName().length() > 0) {
					PopupMenuFragment dlg = PopupMenuFragment.newInstance(factory, null, bannerId, links);
					StoryManager.getInstance().openDialogFragment(dlg);
				} else if (0 < links.length) {
					LinkData link = links[0];
					StoryManager.getInstance().openModalWindow(link);
					// アナリティクス
					if (bannerId > 0) {
						AnalyticsManager.ALOGS("/banner/", AnalyticsParams.create().add("id", bannerId),
								GlobalConfig.APP_SCHEMA_WebSchema(link.getWebViewTitle(), link.getLinkSchema()));
					}
					else {
						AnalyticsManager.ALOGS(null, null,
								GlobalConfig.APP_SCHEMA_WebSchema(link.getWebViewTitle(), link.getLinkSchema()));
					}
				}
			}
		}

    }

    private View.OnTouchListener ontouchListener_ = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// ホールドされたとみなす
				isTouching_ = true;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// ホールド解除とみなす
				isTouching_ = false;
				break;
			}
			// Returns false so the event still reaches the view's own click handling.
			return false;
		}
	};


    private final HashMap<Integer, ImageView> viewMap_ = new HashMap<Integer, ImageView>();

    /**
     * バナー自動スクロール用
     */
    private class AutomaticChanger implements Runnable {

		private final WeakReference<StoresBannerSlideShowView> view_;

		public AutomaticChanger(
				WeakReference<StoresBannerSlideShowView> vpRef) {
			view_ = vpRef;
		}

		@Override
		public void run() {
			StoresBannerSlideShowView v = view_.get();
			if (v != null) {
				// Advances only when the pager is idle: no fake drag, enabled, not pressed, not
				// touched according to the view, and no finger down according to isTouching_.
				if (   !v.isFakeDragging()
					&& v.isEnabled()
					&& !v.isPressed()
					// check view state first
					&& !v.isTouched()
					// check boolean variable second
					&& !isTouching_
					) {
					// Wraps to the first page after the last: with 3 pages, current page 2 goes to
					// (2 + 1) % 3 = 0.
					int idx = (v.getCurrentItem() + 1) % v.getAdapter().getCount();
					v.setCurrentItem(idx, true);
				}
				// Reposts itself even on skipped ticks, so the loop continues until the pager is
				// collected or the callbacks are removed.
				handler_.postDelayed(this, INTERVAL);
			} else {
				handler_.removeCallbacks(this);
			}
		}
    }


}
