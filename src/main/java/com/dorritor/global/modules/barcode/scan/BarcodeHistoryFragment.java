/*
 * Lists the item results held by the shared barcode model, each row showing a name, a timestamp
 * and a thumbnail. While resumed, the fragment observes the barcode model to refresh rows and the
 * busy indicator. It also observes the image manager so thumbnails fill in as downloads finish;
 * both observers are dropped in onPause. The adapter reads the model's result list directly, so
 * the count and the rows follow its current contents. Tapping a row opens that item's info page
 * and logs the visit.
 */
package com.dorritor.global.modules.barcode.scan;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorritor.global.GlobalConfig;
import com.dorritor.global.R;
import com.dorritor.global.analytics.AnalyticsManager;
import com.dorritor.global.fragments.FragmentFactory;
import com.dorritor.global.fragments.UQFragment;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.gen.GetItemInfo;
import com.dorritor.global.models.global.ImageManager;
import com.dorritor.global.modules.barcode.BarcodeModel;
import com.dorritor.global.modules.barcode.BarcodeModule;
import com.dorritor.global.story.StoryManager;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

public class BarcodeHistoryFragment extends UQFragment implements AdapterView.OnItemClickListener {

    private ListView listView_;
    private BarcodeListAdapter adapter_;
    private ProgressBar activityIndicator_;
    private BarcodeModel model_ = (BarcodeModel) ModelManager.getInstance().get(ModelKey.BARCODE);
    private ImageManager imageManager_ = (ImageManager) ModelManager.getInstance().get(ModelKey.IMAGE_MANAGER);
    /**
     * Built lazily by getSdf from a resource pattern, and null until the first row is drawn.
     */
    private SimpleDateFormat sdf = null;
    /**
     * Thumbnail views handed out by getView, held weakly so that rows the ListView drops can be
     * collected. The list is cleared in onPause and refilled as rows are drawn again.
     */
    private final ArrayList<WeakReference<ImageView>> imageViews_ = new ArrayList<WeakReference<ImageView>>();
    private Observer observer_ = new Observer() {

        @Override
        public void update(Observable observable, Object data) {
            // The list refreshes only for msg_item, but the indicator updates on every message so
            // busy-state changes also show.
            Message msg = (Message) data;
            if (msg.what == R.id.msg_item) {
                adapter_.notifyDataSetChanged();
            }
            configureActivityIndicator();
        }

    };

    private final Observer imageObserver_ = new Observer() {

        @Override
        public void update(Observable observable, Object data) {
            Message msg = (Message) data;
            // Handles only drawable messages tagged image_barcode. The URL in the message bundle
            // is matched against each live row's item, so a thumbnail lands only on rows now
            // showing that item. A recycled view can appear in the list more than once, but its
            // tag holds its latest item.
            if (msg.what == R.id.msg_drawable && msg.arg1 == R.id.image_barcode) {
                String url = msg.getData().getString("barcode_image_url");
                Drawable image = (Drawable) msg.obj;
                for (WeakReference<ImageView> weakRef : imageViews_) {
                    ImageView v = weakRef.get();
                    if (v != null) {
                        GetItemInfo item = (GetItemInfo) v.getTag();
                        if (item.getItemImgUrl().equals(url)) {
                            v.setImageDrawable(image);
                        }
                    }
                }
            }
        }
    };

    public static BarcodeHistoryFragment newInstance(FragmentFactory fragmentFactory) {
        return (BarcodeHistoryFragment) fragmentFactory.createFragment(BarcodeHistoryFragment.class,
                                              new Bundle());
    }

    @Override
    protected void writeActionLog() {
        super.writeActionLog();
        AnalyticsManager.ALOG("/barcode/history/",
                              null,
                              getTransitionContext()
        );
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate rather than with the view, so the same adapter is reattached each
        // time the view is rebuilt.
        adapter_ = new BarcodeListAdapter();
    }

    @Override
    public View onCustomCreateView(LayoutInflater inflater,
                                   ViewGroup container,
                                   Bundle savedInstanceState) {
        View view = inflater.inflate(BarcodeModule.ResourceConfig.barcode_history, container, false);
        listView_ = (ListView) view.findViewById(R.id.barcodeListView);
        listView_.setAdapter(adapter_);
        activityIndicator_ = (ProgressBar) view.findViewById(R.id.progressBar1);
        listView_.setOnItemClickListener(this);
        // The ListView shows this empty view whenever the adapter count is zero.
        listView_.setEmptyView(view.findViewById(R.id.barcode_history_empty));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        setNavigationTitle((String) getView().getTag());
        // Observers are registered before asyncLoadCache starts, so updates sent by that load
        // reach this fragment.
        model_.addObserver(observer_);
        configureActivityIndicator();
        imageManager_.addObserver(imageObserver_);
        configureImages();
        model_.asyncLoadCache();
        adapter_.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        model_.deleteObserver(observer_);
        imageManager_.deleteObserver(imageObserver_);
        // The weak references are dropped together with the image observer; getView adds them back
        // on the next redraw.
        imageViews_.clear();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void configureImages() {
        adapter_.notifyDataSetChanged();
    }

    private void configureActivityIndicator() {
        int visibility = model_.isBusy() ? View.VISIBLE : View.GONE;
        activityIndicator_.setVisibility(visibility);
    }

    class BarcodeListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reads the model's result on every call, so the list is assumed to be non-null while
            // the adapter is attached.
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
            View v = convertView;

            if (v == null) {
                v = View.inflate(parent.getContext(),
                                 BarcodeModule.ResourceConfig.barcode_history_item,
                                 null);
            }
            GetItemInfo model = (GetItemInfo) getItem(position);

            TextView articleName = (TextView) v.findViewById(R.id.article_name);
            articleName.setText(model.getItemName());

            TextView itemTimestamp = (TextView) v.findViewById(R.id.item_timestamp);
            // The stored time is in seconds and is cast to long before multiplying so large values
            // do not overflow int. For example, 2,000,000,000 s becomes 2,000,000,000,000 ms.
            itemTimestamp.setText(getSdf().format(new Date((long) model.getGetDatetime() * 1000L)));

            ImageView image = (ImageView) v.findViewById(R.id.article_image);
            // Registered on every bind, including recycled views, so imageObserver_ can find the
            // view when its download completes.
            imageViews_.add(new WeakReference<ImageView>(image));
            // The tag links the view to its current item; imageObserver_ compares that item's
            // image URL with the finished download.
            image.setTag(model);

            // Asks the barcode model for this item's image descriptor; a cached drawable is used
            // directly.
            ImageManager.ImageDescriptor desc = model_.getImage(model);
            Drawable drawable = desc.getDrawable();

            if (drawable != null) {
                image.setImageDrawable(drawable);
            } else {
                // With no cached drawable, the row's image is cleared. The result arrives
                // later through imageObserver_.
                image.setImageDrawable(null);
                desc.startDownload();
            }

            return v;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the model by position. An item without an info URL does nothing when tapped.
        GetItemInfo item = (GetItemInfo) model_.getResult().get(position);
        if (item != null && item.getItemInfoUrl() != null) {
            StoryManager.getInstance().openPushWindow(item.getItemName(), item.getItemInfoUrl());
            AnalyticsManager.ALOGS("/barcode/history/",
                                   null,
                                   GlobalConfig.APP_SCHEMA_WebSchema(item.getItemName(),
                                                                     item.getItemInfoUrl())
            );
        }
    }

    public SimpleDateFormat getSdf() {
        if (sdf == null) {
            // Built once from a string-resource pattern and then reused for every row instead of
            // being created per bind.
            sdf = new SimpleDateFormat(getString(BarcodeModule.ResourceConfig.barcode_history_date_format));
        }
        return sdf;
    }
}
