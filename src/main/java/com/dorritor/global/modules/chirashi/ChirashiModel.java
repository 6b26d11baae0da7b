/*
 * Keeps one flyer ("chirashi") response for the current store type, turns it into an Item with
 * zoom data, and collects clickable link rectangles parsed from per-side XML image maps.
 * startRequest fetches the API through the manager's client, caching the reply in chirashi.json,
 * and asyncLoadCache replays that file. Both end in ChirashiApiAsyncRequestHandler.onComplete,
 * which stores the result, clears stale image caches by comparing update timestamps, and, for each
 * type and side that has an XML URL, parses the cached XML at once and then downloads a fresh
 * copy. Observers get msg_item after result, item or badge changes, and the link lists are
 * replaced per type and side on every parse.
 */
package com.dorritor.global.modules.chirashi;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Message;
import android.util.Log;
import android.util.Xml;

import com.dorritor.global.R;
import com.dorritor.global.models.AsyncRequestHandler;
import com.dorritor.global.models.ModelBase;
import com.dorritor.global.models.ModelUtils;
import com.dorritor.global.models.gen.ChirashiItem;
import com.dorritor.global.models.gen.GetChirashiForSpApp;
import com.dorritor.global.models.global.ChirashiApiUrlSupplier;
import com.dorritor.global.models.global.ImageManager;
import com.dorritor.global.models.global.UserSettingsModel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ChirashiModel extends ModelBase {

    public static final String TAG = "ChirashiModel";

    /**
     * Contract for supplying image descriptors per path, zoom, id, side and size, and for
     * releasing them all; nothing in this class calls it.
     */
    public interface ImagePolicy {
        ImageManager.ImageDescriptor getImage(String path, int h, long id, boolean front_side, int width, int height, ChirashiType storeType);
        void destroyAll();
    }

    /**
     * API type codes for the two flyer sizes; ChirashiType reads them, and they appear in cache
     * directory and XML cache file names.
     */
    static class Const {
        static int STORE_TYPE_NORMAL = 1;
        static int STORE_TYPE_LARGE = 2;
    }

    public enum BackOrFront {
        BACK, FRONT,
    }

    /**
     * Only set through setImageBaseUrl, which ignores null and unchanged values.
     */
    private String imageBaseUrl_;
    /**
     * Last non-null API response; setResult, getItem and the Scene7 getters read it, and a "not
     * exists" reply (code 50) sets it to null.
     */
    private GetChirashiForSpApp result_;
    /**
     * Error text from the last onComplete; it is cleared when a result arrives with a non-positive
     * code or no message.
     */
    private String message_ = null;
    private boolean chirashiNotExists_ = false;

    /**
     * View of one ChirashiItem with zoom lists kept per ChirashiType; setResult fills only the
     * list for the model's current store type.
     */
    public static class Item {
        /**
         * One zoom level for one side; setResult creates these in front/back pairs from the
         * server's zoom entries.
         */
        public static class ZoomData {
            ZoomData(int zoom, boolean is_front, int split_img, int width, int height) {
                this.zoom = zoom;
                this.is_front = is_front;
                this.split_img = split_img;
                this.width = width;
                this.height = height;
            }
            ZoomData(ZoomData src) {
                this.zoom = src.zoom;
                this.is_front = src.is_front;
                this.split_img = src.split_img;
                this.width = src.width;
                this.height = src.height;
            }
            int zoom;
            boolean is_front;
            int split_img;
            int width;
            int height;

            public int get_zoom() {
                return zoom;
            }
            public boolean get_is_front() {
                return is_front;
            }
            /**
             * Integer division of the crop value by the zoom, e.g. split_img 400 at zoom 2 gives
             * 200; a zoom of 0 throws ArithmeticException.
             */
            public int get_split_img() {
                return split_img / zoom;
            }
            public int get_width() {
                return width;
            }
            public int get_height() {
                return height;
            }
        }
        /**
         * Both zoom lists are created up front so getZoomData never returns null for NORMAL or
         * LARGE.
         */
        public Item(ChirashiItem sourceItem, boolean isBack) {
            this.zoomData_.put(ChirashiType.NORMAL, new ArrayList<ZoomData>());
            this.zoomData_.put(ChirashiType.LARGE, new ArrayList<ZoomData>());
            this.sourceItem_ = sourceItem;
            this.isBack_ = isBack;
        }
        public String get_notice() {
            return sourceItem_.getNotice();
        }
        /**
         * The update time doubles as the image id; setItem compares it to decide whether cached
         * images and links must be discarded.
         */
        public long get_img_id() {
            return sourceItem_.getUpdatetime();
        }
        public String get_expiration_date() {
            return "" + sourceItem_.getEndDatetime();
        }
        /**
         * Index 0 of the XML URL array is the front page and index 1 the back, matching
         * getChirashiXmlUrlWithChirashiItem.
         */
        public String get_link_xml() {
            int pageIndex = isBack_ ? 1 : 0;
            return sourceItem_.getXmlUrls()[pageIndex];
        }
        public String get_base_path() {
            return null;
        }
        public int get_back_chirashi_flg() {
            return isBack_ ? 1 : 0;
        }
        public ArrayList<ZoomData> getZoomData(ChirashiType storeType) {
            return this.zoomData_.get(storeType);
        }

        private final HashMap<ChirashiType, ArrayList<ZoomData>> zoomData_ = new HashMap<ChirashiType, ArrayList<ZoomData>>();
        private final ChirashiItem sourceItem_;
        private final boolean isBack_;
    }

    /**
     * Shared, static fallback that getLinks returns for a type that matches neither list set;
     * every model instance hands out the same object.
     */
    private final static List<Link> emptyLinks_ = new ArrayList<Link>();

    /**
     * Returned as the model's cache dir; images live under chirashiImageDir_ instead.
     */
    private final String chirashiPrivateDir_;
    private String chirashiImageDir_;

    public ChirashiModel(Context applicationCtx,
                         ChirashiApiUrlSupplier chirashiApiUrlSupplier,
                         String chirashiPrivateDir,
                         String chirashiImageDir,
                         ChirashiType storeType) {
        this.chirashiPrivateDir_ = chirashiPrivateDir;
        this.chirashiImageDir_ = chirashiImageDir;
        this.storeType_ = storeType;
        this.chirashiApiUrlSupplier_ = chirashiApiUrlSupplier;
    }

    /**
     * Resolves chirashiImageDir_/chirashi-<apiType>, e.g. chirashi-2 for LARGE, and creates it on
     * every call, so callers can write into it directly.
     */
    public File getChirashiDir(ChirashiType storeType) {
        File chirashiDir;
        chirashiDir = new File(chirashiImageDir_, "chirashi-" + storeType.getApiType());
        chirashiDir.mkdirs();
        return chirashiDir;
    }

    /**
     * Picks the NORMAL or LARGE info from the response; the result is null when the response has
     * no info of that type.
     */
    private static ChirashiItem getChirashiItem(GetChirashiForSpApp response, ChirashiType chirashiType) {
        ChirashiItem targetInfo = null;
        switch (chirashiType) {
        case NORMAL:
            targetInfo = response.getNormalInfo();
            break;
        case LARGE:
            targetInfo = response.getLargeInfo();
            break;
        default:
            throw new IllegalArgumentException();
        }
        return targetInfo;
    }

    /**
     * Compares the stored timestamp with the response's before onComplete saves the new one, so a
     * changed flyer wipes the old image directory; a null response or missing type does nothing.
     */
    public void deleteChirashiCacheIfUpdated(GetChirashiForSpApp response, ChirashiType chirashiType) {
        if (response != null) {
            final UserSettingsModel userSettingsModel = getManager().getUserPreferences();
            ChirashiItem item = null;
            try {
                item = getChirashiItem(response, chirashiType);
            }
            catch (IllegalStateException e) {
                return;
            }
            if (item == null)
                return;
            final long updateTimestamp = item.getUpdatetime();
            if (userSettingsModel.getChirashiUpdateTimestamp(chirashiType) != updateTimestamp) {
                deleteAllCacheFiles(chirashiType);
            }
        }
    }

    /**
     * Removes the contents of the type's image directory; the directory itself stays because
     * getChirashiDir recreates it anyway.
     */
    public void deleteAllCacheFiles(ChirashiType chirashiType) {
        File cacheDir = getChirashiDir(chirashiType);
        deleteFileRecursively(cacheDir, 0);
    }

    // 再帰的に呼んでサブディレクトリまで削除
    private void deleteFileRecursively(File cacheDir, int depth) {
        // Depth 0 is the type directory, so subdirectories are entered only down to five levels
        // below it.
        if (depth > 5)
            return;
        // Entries whose names begin with a dot are neither deleted nor descended into.
        File[] files = cacheDir.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String filename)
            {
                return !(filename.startsWith("."));
            }
        });
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    Log.d("ChirashiModel", "delete cache : " + file.getName());
                    file.delete();
                }
                else if (file.isDirectory()) {
                    // The directory is emptied first because File.delete only removes empty
                    // directories.
                    deleteFileRecursively(file, depth + 1);
                    file.delete();
                }
            }
        }
    }

    public ChirashiType getShopType() {
        return this.storeType_;
    }

    // always returns a fixed dummy id
    @Override
    protected final long getDeviceId() {
        return 0;
    }

    @Override
    public String getCacheDir() {
        return this.chirashiPrivateDir_;
    }

    /**
     * A null result only notifies observers and leaves result_ and item_ as they were.
     */
    public void setResult(GetChirashiForSpApp result) {
        if (result == null) {
            notifyObservers(Message.obtain(getHandler(), R.id.msg_item));
        }
        else {
            // Marked as changed only when a different response object arrives; getItem passes
            // result_ back in, which rebuilds item_ without marking a change.
            if (result_ != result) {
                setChanged();
            }
            result_ = result;
            item_ = null;

            // Each server zoom entry adds a front ZoomData then a back one, so 3 entries give 6
            // items with fronts at even indices; the item is always built as a front item.
            switch (this.storeType_) {
            case NORMAL:
                if (result.getNormalInfo() != null) {
                    item_ = new Item(result.getNormalInfo(), false);
                    for (com.dorritor.global.models.gen.ZoomData zoomData : result.getNormalInfo().getZoomData()) {
                        item_.getZoomData(ChirashiType.NORMAL).add(new Item.ZoomData(zoomData.getScale(), true, zoomData.getCrop(), zoomData.getFront().getImgWidth(), zoomData.getFront().getImgHeight()));
                        item_.getZoomData(ChirashiType.NORMAL).add(new Item.ZoomData(zoomData.getScale(), false, zoomData.getCrop(), zoomData.getBack().getImgWidth(), zoomData.getBack().getImgHeight()));
                    }
                }
                break;
            case LARGE:
                if (result.getLargeInfo() != null) {
                    item_ = new Item(result.getLargeInfo(), false);
                    for (com.dorritor.global.models.gen.ZoomData zoomData : result.getLargeInfo().getZoomData()) {
                        item_.getZoomData(ChirashiType.LARGE).add(new Item.ZoomData(zoomData.getScale(), true, zoomData.getCrop(), zoomData.getFront().getImgWidth(), zoomData.getFront().getImgHeight()));
                        item_.getZoomData(ChirashiType.LARGE).add(new Item.ZoomData(zoomData.getScale(), false, zoomData.getCrop(), zoomData.getBack().getImgWidth(), zoomData.getBack().getImgHeight()));
                    }
                }
                break;
            default:
                item_ = null;
                break;
            }
            notifyObservers(Message.obtain(getHandler(), R.id.msg_item));
        }
    }

    /**
     * The busy flag keeps one API request in flight; onComplete clears it. A null URL returns
     * before the flag is set.
     */
    @Override
    public void startRequest() {
        if (!isBusy()) {
            final String url = chirashiApiUrlSupplier_.getChirashiApiUrl();
            if (url == null)
                return;

            final HttpGet request = new HttpGet(url);
            setBusy(true);

            // The client receives the cache file so the reply can later be replayed by
            // asyncLoadCache from the same chirashi.json.
            getChirashiClient().asyncRequest(request,
                    getCacheFile(),
                    requestHandler_);
        }
    }

    // see getChirashiXmlUrl
    private class ChirashiXmlDownloader extends AsyncTask<String, Void, String> {
        /**
         * Carries the type, side and response so the finished download can be written to the
         * matching cache file and parsed into the matching link list.
         */
        public ChirashiXmlDownloader(ChirashiType chirashiType, BackOrFront backOrFront, GetChirashiForSpApp response) {
            this.chirashiType_ = chirashiType;
            this.backOrFront_ = backOrFront;
            this.response_ = response;
        }

        private ChirashiType chirashiType_;
        private BackOrFront backOrFront_;
        private GetChirashiForSpApp response_;

        /**
         * Runs off the main thread; any network or read failure is printed and yields null, which
         * onPostExecute treats as no download.
         */
        @Override
        protected String doInBackground(String... params) {
            String result = null;
            try {
                final String url = params[0];
                final HttpGet request = new HttpGet(url);
                final HttpClient client = ModelUtils.createHttpClient();
                final HttpResponse response = client.execute(request);
                result = EntityUtils.toString(response.getEntity());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
        /**
         * Runs on the main thread; the XML is written to its cache file before parsing, so the
         * next launch can show links before the download finishes.
         */
        @Override
        protected void onPostExecute(String xml) {
            super.onPostExecute(xml);
            if (xml != null) {
                try {
                    final File xmlCache = getXMLPathFromResponse(this.response_, this.chirashiType_, this.backOrFront_);
                    if (xmlCache != null)
                        writeXMLResponseToCache(xmlCache, xml);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }

                parseChirashiXML(xml, this.chirashiType_, this.backOrFront_);
            }
        }
    }

    /**
     * Only the NORMAL type sets the new-flyer flag, and only when its update time is greater than
     * the stored one.
     */
    private boolean isChirashiNew(GetChirashiForSpApp response) {
        final UserSettingsModel userSettingsModel = getManager().getUserPreferences();
        return response != null && response.getNormalInfo() != null && response.getNormalInfo().getUpdatetime() > userSettingsModel.getChirashiUpdateTimestamp(ChirashiType.NORMAL);
    }
    /**
     * Records the response's update time for the type; it must run after
     * deleteChirashiCacheIfUpdated and isChirashiNew, which compare against the old value.
     */
    private void saveChirashiUpdateTimestamp(GetChirashiForSpApp response, ChirashiType chirashiType) {
        final UserSettingsModel userSettingsModel = getManager().getUserPreferences();
        final UserSettingsModel.Editor editor = userSettingsModel.edit();
        switch (chirashiType) {
        case NORMAL:
            userSettingsModel.setChirashiUpdateTimestamp(ChirashiType.NORMAL,
                    response.getNormalInfo().getUpdatetime(), editor);
            break;
        case LARGE:
            userSettingsModel.setChirashiUpdateTimestamp(ChirashiType.LARGE,
                    response.getLargeInfo().getUpdatetime(), editor);
            break;
        default:
            break;
        }
        editor.commit();
    }

    /**
     * Shared by live requests (isCache false) and cache replays (isCache true); only live requests
     * honour the "not exists" code.
     */
    private class ChirashiApiAsyncRequestHandler implements AsyncRequestHandler {
        public ChirashiApiAsyncRequestHandler(boolean isCache) {
            this.isCache_ = isCache;
        }

        private boolean isCache_ = false;

        /**
         * Clears the busy and not-exists flags first, so a later request can start even when this
         * one carried no result.
         */
        @Override
        public void onComplete(int response, String error_message, String new_release_url, Object result) {
            setBusy(false);
            setChirashiNotExists(false);

            // チラシが存在しないときの処理
            if (!isCache_) {
                // Code 50 from a live request means no flyer: the stored response is dropped and
                // observers are told with a null result.
                if (response == 50) {
                    setChirashiNotExists(true);
                    result_ = null;
                    if (error_message != null) {
                        message_ = error_message;
                    }
                    setResult(null);
                }

            }

            // With a result, a positive code plus a message keeps the message, and anything else
            // clears it.
            if (result != null) {
                if (response > 0 && error_message != null) {
                    message_ = error_message;
                }
                else {
                    message_ = null;
                }

                final GetChirashiForSpApp responseResult = ((GetChirashiForSpApp) result);
                setResult(responseResult);
                // Both types are checked before timestamps are saved below, so changed images are
                // removed while the old timestamp is still stored.
                deleteChirashiCacheIfUpdated(responseResult, ChirashiType.NORMAL);
                deleteChirashiCacheIfUpdated(responseResult, ChirashiType.LARGE);
                if (isChirashiNew(responseResult)) {
                    final UserSettingsModel userSettingsModel = getManager().getUserPreferences();
                    final UserSettingsModel.Editor editor = userSettingsModel.edit();
                    userSettingsModel.setChirashiNew(true, editor);
                    editor.commit();
                }

                // それぞれのxmlを読み込む
                for (final ChirashiType chirashiType : ChirashiType.values()) {
                    for (final BackOrFront backOrFront : BackOrFront.values()) {
                        // Null means the response lacks this type or side, so no cache read,
                        // timestamp save or download happens for it.
                        final String url = getChirashiXmlUrl(responseResult, chirashiType, backOrFront);
                        if (url != null) {
                            // Parses the previously cached XML first so links exist at once; the
                            // download then replaces them when it completes.
                            setXmlCache(responseResult, chirashiType, backOrFront);
                            saveChirashiUpdateTimestamp(responseResult, chirashiType);

                            final ChirashiXmlDownloader chirashiXmlDownloader = new ChirashiXmlDownloader(chirashiType, backOrFront, responseResult);
                            chirashiXmlDownloader.execute(url);
                        }
                    }
                }
            }
        }
    };

    /**
     * Handler for live requests; asyncLoadCache makes a separate instance with isCache true.
     */
    private ChirashiApiAsyncRequestHandler requestHandler_ = new ChirashiApiAsyncRequestHandler(false);

    /**
     * Link lists by type and side; getLinks returns them directly, and every parse of an XML
     * clears the matching list before refilling it.
     */
    private final ArrayList<Link> frontLinks_ = new ArrayList<Link>();
    private final ArrayList<Link> backLinks_ = new ArrayList<Link>();
    private final ArrayList<Link> largeFrontLinks_ = new ArrayList<Link>();
    private final ArrayList<Link> largeBackLinks_ = new ArrayList<Link>();

    private Item item_ = null;

    /**
     * Used by setItem to list entries of the image directory; accepting a directory also empties
     * it so the later delete can remove it.
     */
    private final FilenameFilter filter_ = new FilenameFilter() {
        public boolean accept(final File dir, final String file_name) {
            final File dn = new File(dir, file_name);
            // Dot-named directories are kept, while dot-named plain files are still accepted and
            // so deleted.
            if (file_name.startsWith(".") && dn.isDirectory())
                return false;
            if (dn.isDirectory()) {
                // empty the subdirectory so that it can be deleted
                for (final File f : dn.listFiles(ChirashiModel.this.filter_))
                    f.delete();
            }
            return true;
        }
    };

    private int badgeNum_ = 0;

    private ChirashiType storeType_;

    private ChirashiApiUrlSupplier chirashiApiUrlSupplier_;

    /**
     * Prefers external cache storage and falls back to internal cache when it is unavailable.
     */
    public File getCacheFile() {
        File dir = getManager().getApplicationContext().getExternalCacheDir();
        if (dir == null)
            dir = getManager().getApplicationContext().getCacheDir();
        return new File(dir, "chirashi.json");
    }

    /**
     * Switches the store type as a side effect, then rebuilds item_ from result_, which also sends
     * msg_item to observers on each call.
     */
    public Item getItem(ChirashiType storeType) {
        this.storeType_ = storeType;
        setResult(result_);
        return item_;
    }

    /**
     * Replays the cached API reply through a handler flagged as cache, which skips the code-50
     * "not exists" branch.
     */
    public void asyncLoadCache() {
        getChirashiClient().asyncLoadCache(getCacheFile(),
                new ChirashiApiAsyncRequestHandler(true));
    }

    public String getMessage() {
        return message_;
    }
    // 通信を開始するメソッド
    public void startDownload() {
        this.startRequest();
    };
    public void restoreFromCache() {};

    /**
     * Coordinates are floats here but parseChirashiXML passes whole numbers already divided by
     * four; other types are ignored.
     */
    protected void addLink(boolean isFront, ChirashiType chirashiType, float l, float t, float w, float h, String url) {
        final Link link = new Link(l, t, w, h, url);
        if (chirashiType == ChirashiType.NORMAL) {
            (isFront ? frontLinks_ : backLinks_).add(link);
        } else if (chirashiType == ChirashiType.LARGE) {
            (isFront ? largeFrontLinks_ : largeBackLinks_).add(link);
        }
    }
    /**
     * Returns the live list, not a copy, so later parses change what callers hold.
     */
    public List<Link> getLinks(boolean isFront, ChirashiType chirashiType) {
        List<Link> links = null;
        if (chirashiType == ChirashiType.NORMAL) {
            links = isFront ? frontLinks_ : backLinks_;
        } else if (chirashiType == ChirashiType.LARGE) {
            links = isFront ? largeFrontLinks_ : largeBackLinks_;
        }

        if (links == null) {
            links = emptyLinks_;
        }
        return links;
    }
    /**
     * Clears only the NORMAL front and back lists; LARGE lists are left as they are.
     */
    public void deleteLinks() {
        frontLinks_.clear();
        backLinks_.clear();
    }

    /**
     * A null or unmatched type or side clears nothing.
     */
    public void deleteLinksWithType(BackOrFront backOrFront, ChirashiType type) {
        if (type == ChirashiType.NORMAL) {
            if (backOrFront == BackOrFront.FRONT) {
                frontLinks_.clear();
            }
            else if (backOrFront == BackOrFront.BACK) {
                backLinks_.clear();
            }
        }
        else if (type == ChirashiType.LARGE) {
            if (backOrFront == BackOrFront.FRONT) {
                largeFrontLinks_.clear();
            }
            else if (backOrFront == BackOrFront.BACK) {
                largeBackLinks_.clear();
            }
        }
    }

    // 保持しているアイテムと比べて差異があったら、リンクなど不整合が出やすい情報を破棄してから更新する
    protected void setItem(final Item item) {
        // getItem rebuilds item_ from result_ first; when nothing is built this skips straight to
        // posting the new item.
        if (null != getItem(getShopType())) {
            // Same update time means the same flyer, so images and links are kept and the item is
            // not replaced.
            if (item_.get_img_id() == item.get_img_id())
                return;

            final File dir = new File(this.chirashiImageDir_);
            // Files and emptied subdirectories are returned by filter_ and deleted next.
            final File files[] = dir.listFiles(filter_);

            if (files != null) {
                for (final File f : files)
                    f.delete();
            } else if (!dir.isDirectory()) {
                // listFiles returned null and the path is not a directory, so it is replaced by a
                // fresh directory and the method returns without posting the item.
                dir.delete();
                dir.mkdirs();
                return;
            }

            if (null != item_.get_link_xml()) {
            }

            deleteLinks();
        }

        // The item swap and notification are posted to the handler, so item_ changes only when
        // that runnable runs.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                item_ = item;
                notifyObservers(Message.obtain(getHandler(), R.id.msg_item));
            }
        });
    }

    public String getImageBaseUrl() {
        return imageBaseUrl_;
    }
    public void setImageBaseUrl(String imageBaseUrl) {
        // Null or unchanged values leave the current base URL in place.
        if (imageBaseUrl != null && !imageBaseUrl.equals(imageBaseUrl_)) {
            imageBaseUrl_ = imageBaseUrl;
        }
    }
    public final int getBadgeNum() {
        return badgeNum_;
    }
    /**
     * The update is posted to the handler, so getBadgeNum may still return the old value right
     * after this call; observers hear only of real changes.
     */
    public void setBadgeNum(final int num) {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (badgeNum_ != num) {
                    badgeNum_ = num;
                    notifyObservers(Message.obtain(getHandler(), R.id.msg_item));
                }
            }
        });
    }

    // Scene7サーバーのドメインを返す
    public String getScene7Domain() {
        return result_.getScene7Domain();
    }

    // Scene7サーバーのディレクトリ
    public String getScene7Path() {
        return result_.getScene7Path();
    }

    /**
     * Returns null when no response is stored or it lacks the type.
     */
    public ChirashiItem getChirashiItemWithType(ChirashiType chirashiType) {
        ChirashiItem getChirashiItem = null;
        if (result_ != null) {
            switch (chirashiType) {
            case NORMAL:
                getChirashiItem = result_.getNormalInfo();
                break;
            case LARGE:
                getChirashiItem = result_.getLargeInfo();
                break;
            default:
                break;
            }
        }
        return getChirashiItem;
    }

    // その種類のチラシのURLを返す
    // 存在しなかった場合 null が返る
    public static String getChirashiXmlUrl(GetChirashiForSpApp response, ChirashiType chirashiType, BackOrFront backOrFront) {
        // An explicit null check for the side, made before any URL text is built.
        if (backOrFront == null)
            throw new NullPointerException();
        // The URL is domain/path/xmlFile, e.g. domain "d", path "p" and back file "b.xml" give
        // "d/p/b.xml".
        final String baseUrl = response.getScene7Domain() + "/" + response.getScene7Path();
        String requestString = null;
        switch (chirashiType) {
        case NORMAL:
            requestString = getChirashiXmlUrlWithChirashiItem(baseUrl, response.getNormalInfo(), backOrFront);
            break;
        case LARGE:
            requestString = getChirashiXmlUrlWithChirashiItem(baseUrl, response.getLargeInfo(), backOrFront);
            break;
        default:
            throw new IllegalArgumentException();
        }
        return requestString;
    }

    /**
     * Maps FRONT to index 0 and BACK to index 1 of the item's XML URL array.
     */
    private static String getChirashiXmlUrlWithChirashiItem(String baseUrl, ChirashiItem item, BackOrFront backOrFront) {
        int targetIndex = 0;
        switch (backOrFront) {
        case FRONT:
            targetIndex = 0;
            break;
        case BACK:
            targetIndex = 1;
            break;
        default:
            throw new IllegalArgumentException();
        }
        String requestString = null;
        // A missing type or side yields null, and callers skip null URLs.
        if (item != null && targetIndex < item.getXmlUrls().length) {
            requestString = baseUrl + "/" + item.getXmlUrls()[targetIndex];
        }
        return requestString;
    }

    // Chirashiのxmlをparseしてリンクを対応表に登録する
    // xml以外を渡すとparse出来ないかもしれない
    private void parseChirashiXML(String xml, ChirashiType chirashiType,BackOrFront backOrFront) {
        // Clearing before parsing means a failed or empty parse leaves this type and side with no
        // links.
        deleteLinksWithType(backOrFront, chirashiType);
        XmlPullParser xmlPullParser = Xml.newPullParser();
        try {
            // If input cannot be set, the error is printed and parsing still proceeds; the
            // resulting exception is caught below.
            xmlPullParser.setInput(new StringReader(xml));
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        try {
            for (int eventType = xmlPullParser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xmlPullParser.next()) {
                switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                case XmlPullParser.END_DOCUMENT:
                case XmlPullParser.END_TAG:
                    break;
                case XmlPullParser.START_TAG:
                    // Only area tags are used; every other element is skipped.
                    if (xmlPullParser.getName().equals("area")) {
                        // These defaults mean a missing href gives a null URL at index 1, and
                        // missing or malformed coords give a zero rectangle.
                        String[] href = new String[3];
                        int[] rect = new int[4];

                        final String attr_href = xmlPullParser.getAttributeValue(null, "href");
                        if (null != attr_href) {
                            // The URL is taken from between the first pair of single quotes:
                            // "a('b')" splits into "a(", "b" and ")", so href[1] is "b"; an href
                            // without a quote gives one part and no link.
                            href = attr_href.split("'");
                        }

                        final String attr_coords = xmlPullParser.getAttributeValue(null, "coords");
                        if (null != attr_coords) {
                            final String[] coords = attr_coords.split(",");
                            // Only four x,y pairs are used, reduced to their bounding box; other
                            // counts keep the zero rectangle.
                            if (8 == coords.length) {
                                int left = Integer.MAX_VALUE;
                                int top = Integer.MAX_VALUE;
                                int right = 0;
                                int bottom = 0;
                                for (int i = 0; i < coords.length; i += 2) {
                                    // A non-numeric value throws NumberFormatException, which ends
                                    // the whole parse through the outer catch.
                                    final int x = Integer.parseInt(coords[i]);
                                    final int y = Integer.parseInt(coords[i+1]);
                                    if (x < left) left = x;
                                    if (y < top) top = y;
                                    if (x > right) right = x;
                                    if (y > bottom) bottom = y;
                                }

                                // Coordinates are scaled down by four with integer division, e.g.
                                // corners 40,80 and 200,160 give left 10, top 20, width 40, height
                                // 20.
                                rect[0] = left / 4;
                                rect[1] = top / 4;
                                rect[2] = (right - left) / 4;
                                rect[3] = (bottom - top) / 4;
                            }
                        }

                        // rect always has four entries, so only the href split decides whether a
                        // link is added.
                        if (2 <= href.length && 4 <= rect.length) {
                            addLink(backOrFront == BackOrFront.FRONT, chirashiType, rect[0], rect[1], rect[2], rect[3], href[1]);
                        }
                    }
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites any existing file; the writer is closed even when the write fails, and IO errors
     * are only printed.
     */
    private void writeXMLResponseToCache(File pathToCache, String xml) {
        if (pathToCache == null || xml == null)
            return;

        try {
            final FileWriter out = new FileWriter(pathToCache);
            try {
                out.write(xml);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing or unreadable file yields an empty or partial string rather than an exception.
     */
    private String getXMLResponseCache(File pathToCache) {
        StringBuilder text = new StringBuilder();
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(pathToCache));
            while (true) {
                String line = br.readLine();
                if (line == null)
                    break;
                // readLine drops line breaks, so the lines are joined with no separator between
                // them.
                text.append(line);
            }
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                }
            }
        }
        return text.toString();
    }

    /**
     * Loads the cached XML for the type and side and parses it into links; an unknown type or
     * side, or a null response, does nothing.
     */
    private void setXmlCache(GetChirashiForSpApp response, ChirashiType type, BackOrFront backOrFront) {
        File pathToCache;
        try {
            pathToCache = getXMLPathFromResponse(response, type, backOrFront);
        }
        catch (IllegalArgumentException e) {
            e.printStackTrace();
            return;
        }
        if (pathToCache == null)
            return;
        // On a first run the file is missing, so an empty string is parsed and the link list is
        // left empty.
        final String cache = getXMLResponseCache(pathToCache);
        parseChirashiXML(cache, type, backOrFront);
    }

    private File getXMLPathFromResponse(final GetChirashiForSpApp response,
                                        final ChirashiType chirashiType,
                                        final BackOrFront backOrFront) throws IllegalArgumentException {
        File xmlCache = null;
        if (response == null)
            return null;

        ChirashiItem item = null;
        switch (chirashiType) {
        case NORMAL:
            item = response.getNormalInfo();
            break;
        case LARGE:
            item = response.getLargeInfo();
            break;
        default:
            throw new IllegalArgumentException();
        }
        int type = 0;
        switch (backOrFront) {
        case BACK:
            type = 1;
            break;
        case FRONT:
            type = 0;
            break;
        default:
            throw new IllegalArgumentException();
        }
        // The name holds API type, update time and side, e.g. LARGE, update time 1234, BACK gives
        // "v2_linkxml_2_1234_1", so a new flyer never reads an old cache file.
        final String fileName = chirashiType.getApiType() + "_" + item.getUpdatetime() + "_" + type;
        // Uses the same external-then-internal cache choice as getCacheFile.
        File dir = getManager().getApplicationContext().getExternalCacheDir();
        if (dir == null)
            dir = getManager().getApplicationContext().getCacheDir();
        xmlCache = new File(dir, "v2_linkxml_" + fileName);

        return xmlCache;
    }

    public boolean isChirashiNotExists() {
        return chirashiNotExists_;
    }

    public void setChirashiNotExists(boolean chirashiNotExists) {
        chirashiNotExists_ = chirashiNotExists;
    }

    /**
     * Each constant carries its API code from Const, used in requests' directory and cache file
     * names.
     */
    public enum ChirashiType {
        NORMAL(Const.STORE_TYPE_NORMAL),
        LARGE(Const.STORE_TYPE_LARGE);
        ChirashiType(int apiType) {
            apiType_ = apiType;
        }
        public int getApiType() {
            return apiType_;
        }
        private int apiType_;
    }
}
