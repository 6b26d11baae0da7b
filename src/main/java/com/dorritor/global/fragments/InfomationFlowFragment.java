/*
 * Shows one page of tiles laid out from the shared layout model. Each layout row becomes a
 * TileContainer in tiles_, which MainFlowAdapter feeds to a CustomScrollView. The expected order
 * is onAttach (fetches the model), then onCreateView (reads the page and creates the adapter),
 * then onResume. onResume rebuilds the tiles and subscribes to the model until onPause. Lifecycle
 * and pager callbacks are forwarded to every container as RESUME, PAUSE, DESTROY, START_ANIMATION
 * and END_ANIMATION events.
 */
package com.dorritor.global.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dorritor.global.GlobalConfig;
import com.dorritor.global.R;
import com.dorritor.global.common.DebugLogger;
import com.dorritor.global.common.UQSanjikuManager;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.gen.LayoutItem;
import com.dorritor.global.models.gen.LayoutRow;
import com.dorritor.global.models.gen.StoreMasterItem;
import com.dorritor.global.models.gen.StoreNews;
import com.dorritor.global.models.global.GetLayoutInfoModel;
import com.dorritor.global.modules.mystore_news.GetMystoreNewsModel;
import com.dorritor.global.modules.mystore_news.MyStoreNewsTile;
import com.dorritor.global.modules.store_locator.StoreLocatorManager;
import com.dorritor.global.tile.HasLayoutItem;
import com.dorritor.global.tile.TileBase;
import com.dorritor.global.tile.TileContainer;
import com.dorritor.global.tile.TileFactory;
import com.dorritor.global.views.CubicTransformViewPager;
import com.dorritor.global.views.CustomScrollView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * レイアウト情報に従ってタイルを並べて表示するフラグメント
 */
public class InfomationFlowFragment extends Fragment {
    private DebugLogger logger_ = new DebugLogger(getClass(), "InfomationFlowFragment");

    /**
     * Bundle keys that newInstance writes and that onCreateView and reloadLayout read back.
     */
    private static final String LAYOUT_ID = "LAYOUT_ID";
    private static final String TILE_CONTAINER_LAYOUT_ID = "TILE_CONTAINER_LAYOUT_ID";

    private static final String PAGE = "page";
    private static final String VERTICAL_AXIS = "vertical_axis";

    private final TileFactory tf_ = TileFactory.getInstance();
    /**
     * Each element is one layout row. The adapter reads this same list, so any change must be
     * followed by notifyDataSetChanged.
     */
    private ArrayList<TileContainer> tiles_ = new ArrayList<TileContainer>();

    private GetLayoutInfoModel model_ = null;
    private CustomScrollView mainFlow_ = null;
    private MainFlowAdapter flowAdapter_ = null;
    /**
     * This fragment's page index, read from the arguments in onCreateView. It selects the layout
     * rows and is compared with pager positions.
     */
    private int page_ = 0;
    private int selectedPage_ = -1;
    /**
     * Last touch point during a drag. -1 means no drag is being tracked.
     */
    private float prevPositionX_ = -1;
    private float prevPositionY_ = -1;
    /**
     * Whether this page's tiles are currently animating. setAnimateChildren dispatches events only
     * when this changes.
     */
    private boolean animateChildren_ = false;

    /**
     * Creation goes through the factory, so a listener registered for this class may supply the
     * instance. verticalAxis is later handed to every tile.
     */
    public static InfomationFlowFragment newInstance(FragmentFactory factory, int layoutId, int tileContainerLayoutId,
                                                     int page, String verticalAxis) {
        final Bundle args = new Bundle();
        args.putInt(LAYOUT_ID, layoutId);
        args.putInt(TILE_CONTAINER_LAYOUT_ID, tileContainerLayoutId);
        args.putInt(PAGE, page);
        args.putString(VERTICAL_AXIS, verticalAxis);
        return factory.createFragment(InfomationFlowFragment.class, args);
    }

    private View progressBar_;
    /**
     * Receives the model's notifications and expects data to be a Message. msg_item triggers a
     * full rebuild, and msg_busy only updates the progress bar. It is registered only between
     * onResume and onPause.
     */
    private final Observer layoutObserver_ = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            final Message msg = (Message) data;
            if (msg.what == R.id.msg_item) {
                reloadLayout();
            } else if (msg.what == R.id.msg_busy) {
                configureProgressBar();
            }
        }
    };

    /**
     * モデルのレイアウト情報からタイルを生成しています。
     * 条件を満たさないタイルがある行は、行ごと追加しません。
     */
    private void reloadLayout() {
        final int tileContainerLayoutId = getArguments().getInt(TILE_CONTAINER_LAYOUT_ID);
        // Does nothing until the model has a result and onCreateView has created the adapter. The
        // observer triggers the rebuild later, when the result arrives.
        if (model_.getResult() != null && flowAdapter_ != null) {
            // Existing containers are destroyed and removed first, so a rebuild never duplicates
            // rows.
            clearTiles();

            // On page 2, store locator tiles are put into tiles_ before any layout row, so they
            // come first.
            if (page_ == 2) {
                // 店舗ページ：店舗ロケーターのタイルを追加する
                StoreLocatorManager.getInstance().populateTileContainer(this, tiles_);
            }

            // `continue nextRow` abandons the current container before tiles_.add(tc), so the
            // whole row is dropped, not just the one tile.
            nextRow:
            for (final LayoutRow row : model_.getItems(page_)) {
                // The row's scale is its height over the layout's base width. The float cast
                // prevents integer division: for example, 160 / 320 gives 0.5 instead of 0.
                final TileContainer tc = new TileContainer(this, tileContainerLayoutId,
                                                           ((float) row.getRowHeight())
                                                                   / model_.getResult().getBaseWidth());
                for (final LayoutItem item : row.getContents()) {
                    // The tile key combines a prefix with the gadget id; gadget id 5 gives
                    // "gadget-5". If createTile returns null, only that item is skipped and the
                    // row is kept.
                    final TileBase t = (TileBase) tf_.createTile(this, "gadget-" + item.getGadgetId());

                    // This check runs whether or not a tile was created, so a news gadget drops
                    // its row whenever store news is disabled.
                    if (!GlobalConfig.isStoreNewsAvailable()
                            && item.getGadgetId() == GetLayoutInfoModel.GadgetId.MYSTORE_NEWS.getApiId()) {
                        logger_.log("[gadget-" + item.getGadgetId() + "] StoreNews unavailable.");
                        continue nextRow;
                    }

                    if (t != null) {
                        // タイルに垂直軸を設定します
                        t.setVerticalAxis(getArguments().getString(VERTICAL_AXIS));

                        if (item.getGadgetId() == GetLayoutInfoModel.GadgetId.MYSTORE_NEWS.getApiId()) {
                            final GetMystoreNewsModel mystoreNewsModel = (GetMystoreNewsModel) ModelManager
                                    .getInstance().get(ModelKey.MY_STORE_NEWS_REQUEST_TYPE_HOME);

                            // 先頭の一件をセット
                            List<StoreNews> storeNewsList = mystoreNewsModel.getItems();
                            // With no news items the row is dropped. Only the first news item is
                            // used.
                            if (storeNewsList == null || storeNewsList.size() == 0) {
                                continue nextRow;
                            }

                            // Store matching happens only for MyStoreNewsTile instances. A news
                            // tile of any other type is added without store data.
                            if (t instanceof MyStoreNewsTile) {
                                StoreNews storeNews = storeNewsList.get(0);
                                final StoreLocatorManager manager = StoreLocatorManager.getInstance();
                                if (manager.items_.length == 0) {
                                    // 店舗データなし
                                    continue nextRow;
                                }

                                boolean isMatch = false;
                                for (final StoreMasterItem storeMaster : manager.items_) {
                                    // The numeric global store id is compared with the news store
                                    // number as text. For example, 1234 matches "1234", but it
                                    // would not match "01234". The first matching store wins.
                                    if (!String.valueOf(storeMaster.getGlobalStoreId()).equals(storeNews.getStoreNo())) {
                                        continue;
                                    }

                                    final MyStoreNewsTile myStoreNewsTile = (MyStoreNewsTile) t;
                                    myStoreNewsTile.setStoreNo(storeMaster.getGlobalStoreId());
                                    if (storeNews != null) {
                                        myStoreNewsTile.setStoreName(storeNews.getStoreName());

                                        myStoreNewsTile.setNewsId(storeNews.getNewsId());
                                        myStoreNewsTile.setDateText_(storeNews.getDate());
                                    }
                                    logger_.log("InfomationFlowFragment[" + page_ + "] set store_no to tile : "
                                            + storeMaster.getGlobalStoreId());
                                    isMatch = true;
                                    break;
                                }
                                // If no store matches the news item's store number, the row is
                                // dropped.
                                if (!isMatch) {
                                    // 一致する店舗データなし
                                    continue nextRow;
                                }
                            }
                        }

                        // Tiles that implement HasLayoutItem get their layout item and the base
                        // width, so they can size themselves the same way as the container.
                        if (t instanceof HasLayoutItem) {
                            final HasLayoutItem x = (HasLayoutItem) t;
                            x.setLayoutItem(item);
                            x.setBaseWidth(model_.getResult().getBaseWidth());
                        }
                        tc.getTiles().add(t);
                    }
                }
                // A row is still added when every item produced a null tile, in which case it is
                // empty.
                tiles_.add(tc);
            }
            flowAdapter_.notifyDataSetChanged();
        }
    }

    /**
     * Sends DESTROY to each container before forgetting it. Both reloadLayout and onDestroy use
     * this.
     */
    private void clearTiles() {
        for (final TileContainer tile : tiles_) {
            tile.dispatchEvent(TileContainer.Event.DESTROY);
        }
        tiles_.clear();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The model is fetched here. reloadLayout, onResume and onPause all rely on onAttach
        // having run.
        model_ = (GetLayoutInfoModel) ModelManager.getInstance().get(ModelKey.GET_LAYOUT_INFO);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        page_ = getArguments().getInt(PAGE);
        logger_.log("InfomationFlowFragment[" + page_ + "]#onCreateView() canAnimateChildren_=" + animateChildren_);

        // A new adapter is created for each view. Its existence is what allows reloadLayout to
        // proceed.
        flowAdapter_ = new MainFlowAdapter(inflater);
        final int information_flow_fragment = getArguments().getInt(LAYOUT_ID);
        final View v = inflater.inflate(information_flow_fragment, container, false);
        final CubicTransformViewPager.Params params = new CubicTransformViewPager.Params();
        params.setPage(page_);
        v.setTag(params);

        mainFlow_ = (CustomScrollView) v.findViewById(R.id.main_flow);
        mainFlow_.setAdapter(flowAdapter_);
        // Tracks the previous touch point during a drag. When vertical movement exceeds horizontal
        // movement, the vertical delta goes to UQSanjikuManager. For example, from (100,300) to
        // (105,260), |dx|=5 < |dy|=40, so 40 is passed. Returning false lets the scroll view still
        // handle the event.
        mainFlow_.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                switch (e.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    // The first move after a reset only records the position. A coordinate of
                    // exactly 0 is also treated as having no previous point.
                    if (prevPositionX_ > 0 && prevPositionY_ > 0) {
                        if ((Math.abs(prevPositionX_ - e.getX()) < Math.abs(prevPositionY_ - e.getY()))) {
                            UQSanjikuManager.getInstance().displatchSanjikuOnScroll(prevPositionY_ - e.getY());
                        }
                    }
                    prevPositionX_ = e.getX();
                    prevPositionY_ = e.getY();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Ending or cancelling the gesture resets the tracking, so the next drag does
                    // not compute a delta from a stale point.
                    prevPositionX_ = -1;
                    prevPositionY_ = -1;
                    break;
                default:
                    break;
                }
                return false;
            }
        });

        // This may be null if the layout has no progress bar; configureProgressBar checks for
        // that.
        progressBar_ = v.findViewById(R.id.progressBar);
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // コンテントをクリアして, 再読み込みする
        reloadLayout();

        // The observer is added only after the synchronous rebuild. It is removed in onPause, so
        // model changes reach only a resumed fragment.
        configureProgressBar();
        model_.addObserver(layoutObserver_);

        // Every rebuilt container is resumed. If this page is the current one, its tiles also
        // start animating again.
        for (final TileContainer tile : tiles_) {
            tile.dispatchEvent(TileContainer.Event.RESUME);
            if (animateChildren_) {
                tile.dispatchEvent(TileContainer.Event.START_ANIMATION);
            }
        }

        logger_.log("InfomationFlowFragment[" + page_ + "]#onResume() canAnimateChildren_=" + animateChildren_);
    }

    @Override
    public void onPause() {
        logger_.log("InfomationFlowFragment[" + page_ + "]#onPause() canAnimateChildren_=" + animateChildren_);

        for (final TileContainer tile : tiles_) {
            tile.dispatchEvent(TileContainer.Event.PAUSE);
        }

        // Unsubscribing here matches the subscription in onResume.
        model_.deleteObserver(layoutObserver_);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        logger_.log("InfomationFlowFragment[" + page_ + "]#onDestroyView()");

        // The adapter is invalidated and detached, and mainFlow_ is cleared. flowAdapter_ itself
        // is left set.
        final MainFlowAdapter adapter = (MainFlowAdapter) mainFlow_.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetInvalidated();
        }
        mainFlow_.setAdapter(null);
        mainFlow_ = null;
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // 子フラグメントマネージャーの参照をリフレクションで破棄する
        try {
            // Sets the support Fragment's private mChildFragmentManager field to null through
            // reflection. If the field is absent or inaccessible, a RuntimeException escapes
            // onDetach.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onDestroy() {
        logger_.log("InfomationFlowFragment[" + page_ + "]#onDestroy() canAnimateChildren_=" + animateChildren_);
        // Sends DESTROY to every container before the fragment is destroyed.
        clearTiles();
        super.onDestroy();
    }

    /**
     * An offset of 0 at this fragment's own position means the pager has settled here, so
     * animation starts. Any other scroll stops animation that is running. For example, with page_
     * 1: position 1 at offset 0 starts it, and position 0 at 120 pixels stops it.
     */
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (positionOffsetPixels == 0 && page_ == position) {
            // ViewPagerの切り替えが確定したときに起動するイベント
            setAnimateChildren(true);
        } else if (animateChildren_) {
            // スワイプを行った直後の瞬間に起動するイベント.
            setAnimateChildren(false);
        }
    }

    /**
     * Sets the flag directly without dispatching events. Containers receive START_ANIMATION or
     * END_ANIMATION only from onPageScrolled, setAnimateChildren or the next onResume.
     */
    public void onPageSelected(int position) {
        selectedPage_ = position;
        animateChildren_ = page_ == selectedPage_;
        logger_.log("InfomationFlowFragment[" + page_ + "]#onPageSelected(" + position + ") canAnimateChildren_="
                + animateChildren_);
    }

    /**
     * The bar is visible while the model is busy and gone otherwise.
     */
    private void configureProgressBar() {
        if (progressBar_ != null) {
            progressBar_.setVisibility(model_.isBusy() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Presents one list entry per container, with a single view type and the position as the id.
     * Row views come from TileContainer.getView, which receives convertView for reuse.
     */
    class MainFlowAdapter extends BaseAdapter {
        private final LayoutInflater inflater_;

        public MainFlowAdapter(LayoutInflater inflater) {
            inflater_ = inflater;
        }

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
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final TileContainer tile = (TileContainer) getItem(position);
            return tile.getView(inflater_, convertView, parent);
        }

        public ArrayList<TileContainer> getCloneArrayList() {
            return tiles_;
        }

        /**
         * Leaves tiles_ null after clearing it.
         */
        public void clearAllList() {
            tiles_.clear();
            tiles_ = null;
        }
    }

    public boolean isAnimateChildren() {
        return animateChildren_;
    }

    /**
     * Events are sent only when the value actually changes, so repeated calls with the same value
     * dispatch nothing.
     */
    public void setAnimateChildren(boolean animateChildren) {
        if (animateChildren_ != animateChildren) {
            this.animateChildren_ = animateChildren;
            if (animateChildren) {
                for (final TileContainer tile : tiles_) {
                    tile.dispatchEvent(TileContainer.Event.START_ANIMATION);
                }
            } else {
                for (final TileContainer tile : tiles_) {
                    tile.dispatchEvent(TileContainer.Event.END_ANIMATION);
                }
            }
        }
    }
}
