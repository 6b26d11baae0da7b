/*
 * Keeps the latest coupon list fetched from the mobile app API, first filling it from a
 * per-session cache file, and records coupon use in a local database through native asynchronous
 * calls. startRequest checks that registration is finished and that no request is in flight. When
 * nothing is held yet it loads the cache once, then posts the request. requestHandler_ receives
 * both cache loads and network responses, passes the first result to setResult, which notifies
 * observers and may raise the stored new-coupon flag, and then starts image downloads. useCoupon
 * stores a use locally and reports it to the server; the no-argument asyncRequestUsedCoupon
 * resends stored uses in one batched request.
 */
package com.dorritor.global.modules.coupon;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dorritor.global.GlobalConfig;
import com.dorritor.global.R;
import com.dorritor.global.common.DigestUtil;
import com.dorritor.global.models.AsyncRequestHandler;
import com.dorritor.global.models.ModelBase;
import com.dorritor.global.models.ModelIdentifier;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.ModelUtils;
import com.dorritor.global.models.ResponseCodeUncheckedAsyncRequestHandler;
import com.dorritor.global.models.gen.CouponItem;
import com.dorritor.global.models.gen.GetCoupon;
import com.dorritor.global.models.gen.JniHelper;
import com.dorritor.global.models.gen.UseCoupon;
import com.dorritor.global.models.gen.UsedCouponItem;
import com.dorritor.global.models.global.GetSessionIdModel;
import com.dorritor.global.models.global.ImageBaseUrlSupplier;
import com.dorritor.global.models.global.ImageManager;
import com.dorritor.global.models.global.UserSettingsModel;
import com.dorritor.global.models.global.UserSettingsReader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponModel extends ModelBase {
    /**
     * Last GetCoupon accepted by setResult; null until a cache load or response delivers one, and
     * getItems, hasNewFlag and downloadImages treat null as having no coupons.
     */
    private GetCoupon result_ = null;
    /**
     * Created in onRegister on the manager's main looper with this model as its callback, so it is
     * null before registration; the native database calls that receive it need onRegister to have
     * run first.
     */
    private Handler handler_;
    /**
     * One instance shared by every CouponModel and handed to each native call together with
     * Message.class.
     */
    static private final JniHelper helper_ = new JniHelper();

    private static final List<CouponItem> EMPTY_LIST = Collections.emptyList();
    private static final String API_NAME = "getCoupon";
    private final ImageBaseUrlSupplier imageBaseUrlSupplier_;
    private final ImageManager imageManager_;
    /**
     * Set once startRequest has triggered the first cache load, so later calls made while result_
     * is still null go straight to the network without reading the cache again.
     */
    private boolean isLoadCache_ = false;

    private final File databasePath_;

    /**
     * Rejects each null argument with a NullPointerException naming it; nothing is loaded until
     * the model is registered and a request is started.
     */
    public CouponModel(File databasePath, ImageBaseUrlSupplier imageBaseUrlSupplier, ImageManager imageManager) {
        if (databasePath == null)
            throw new NullPointerException("databasePath is null");
        if (imageManager == null) {
            throw new NullPointerException("imageManager is null");
        }
        if (imageBaseUrlSupplier == null) {
            throw new NullPointerException("imageBaseUrlSupplier is null");
        }
        this.imageManager_ = imageManager;
        this.imageBaseUrlSupplier_ = imageBaseUrlSupplier;
        this.databasePath_ = databasePath;
    }

    @Override
    public void onRegister(ModelManager manager, ModelIdentifier id) {
        super.onRegister(manager, id);
        handler_ = new Handler(manager.getMainLooper(), this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // handler_ is the Handler passed to the native database calls, so a message arriving here
        // triggers a reload through asyncLoadCache. That reload is given the database path as well
        // as the cache file, which lets the list reflect the database change. The message itself
        // is not inspected.
        asyncLoadCache();
        return true;
    }

    public List<CouponItem> getItems() {
        // Returns a fixed-size list view over the current coupon array, or the shared immutable
        // empty list before any result has arrived.
        return result_ != null ? Arrays.asList(result_.getCouponData()) : EMPTY_LIST;
    }

    public void setResult(GetCoupon result) {
        // A null result keeps the previous result_ but still notifies observers with msg_item.
        if (result == null) {
            setChanged();
            notifyObservers(Message.obtain(getHandler(), R.id.msg_item));
        } else if (result_ != result) {
            result_ = result;
            // Only ever raises the persisted flag here; clearCouponNew is what lowers it again.
            if (hasNewFlag()) {
                UserSettingsModel pref = getManager().getUserPreferences();
                UserSettingsModel.Editor editor = pref.edit();
                pref.setCouponNew(true, editor);
                editor.commit();
            }
            setChanged();
            notifyObservers(Message.obtain(getHandler(), R.id.msg_item));
        }
    }

    /**
     * Resets the persisted new-coupon flag that setResult raises; the per-item local flags read by
     * hasNewFlag are left unchanged.
     */
    public void clearCouponNew() {
        UserSettingsModel pref = getManager().getUserPreferences();
        UserSettingsModel.Editor editor = pref.edit();
        pref.setCouponNew(false, editor);
        editor.commit();
    }

    public void startRequest() throws ParseException, IOException, IllegalStateException, JSONException {
        UserSettingsReader userSettings = ModelManager.getInstance().getUserPreferences();
        // Does nothing until user registration is finished; every public entry point and database
        // wrapper repeats this guard.
        if (userSettings.isUserRegistrationFinished() == false) {
            return;
        }
        // Prevents overlapping requests: busy is set in doStartRequest and cleared by
        // requestHandler_ or by the session-renewal callback.
        if (isBusy()) {
            return;
        }
        // The cache load and the network response both end in requestHandler_, so observers can
        // get two setResult calls, the cached data first.
        if (result_ == null && !isLoadCache_) {
            asyncLoadCache();
            isLoadCache_ = true;
        }
        doStartRequest();
    }

    private void doStartRequest() throws ParseException, IOException, IllegalStateException, JSONException {
        // The current cache file's hash goes into the request built by ModelUtils. The client is
        // given the cache file path and the database path along with requestHandler_.
        String dataHash = getClient().getDataHash(getCacheFile());
        Context context = getManager().getApplicationContext();
        UserSettingsModel pref = (UserSettingsModel)getManager().getUserPreferences();
        HttpPost post = ModelUtils.getMobileAppApiRequest(context, API_NAME, dataHash, pref);
        // Busy is set before dispatch so that a repeated startRequest returns early while this
        // request is pending.
        setBusy(true);
        getClient().asyncRequest(post, getCacheFile().getAbsolutePath(), databasePath_.getAbsolutePath(), requestHandler_);
    }

    /**
     * Shared by network requests and asyncLoadCache, so a cache load also clears busy. For any
     * code other than 80, item is read as an Object[] whose first element is a GetCoupon.
     */
    private AsyncRequestHandler requestHandler_ = new AsyncRequestHandler() {
        public void onComplete(int code, String message, String newReleaseUrl, Object item) {
            // code 80: the session has to be renewed before retrying
            if (code == 80) {
                // After a renewal attempt, code 0 re-runs doStartRequest with busy still set; any
                // other code, or an exception while retrying, clears busy.
                AsyncRequestHandler callback = new AsyncRequestHandler() {
                    public void onComplete(int code, String message,
                            String newReleaseUrl, Object item) {
                        try {
                            if (code == 0) {
                                doStartRequest();
                            } else {
                                setBusy(false);
                            }
                        } catch (Exception e) {
                            setBusy(false);
                            e.printStackTrace();
                        }
                    }
                };
                // Session renewal goes through the model registered under GET_SESSION_ID; if
                // starting it throws, busy is cleared so later startRequest calls are not blocked.
                GetSessionIdModel m = (GetSessionIdModel)getManager().get(
                        ModelKey.GET_SESSION_ID);
                try {
                    m.asyncRequest(callback);
                } catch (Exception e) {
                    setBusy(false);
                    e.printStackTrace();
                }
            } else {
                // Every other code, error codes included, takes this path. A null or empty array
                // leaves result_ untouched but still clears busy.
                item = (Object[]) item;
                Object[] items = (Object[]) item;
                if (items != null && items.length > 0) {
                    setResult((GetCoupon) items[0]);
                    // Runs after setResult, so downloads cover the newly stored result_.
                    downloadImages();
                }
                setBusy(false);
            }
        }
    };

    /**
     * The file is named after the API inside the session-specific directory, so a different
     * session id gives a different cache file.
     */
    public File getCacheFile() {
        File dir = getPrivateCouponDataDir();
        return new File(dir, API_NAME);
    }

    public void downloadImages() {
        if (result_ != null) {
            for (CouponItem item : result_.getCouponData()) {
                getImageDesc(item).startDownload();
            }
        }
    }

    /**
     * Descriptors are looked up by URL and reused. Only a newly created one is tagged with
     * R.id.image_coupon and a Bundle carrying the coupon's deliver event id, which isSame later
     * compares with.
     */
    public ImageManager.ImageDescriptor getImageDesc(CouponItem item) {
        if (item == null) {
            throw new NullPointerException();
        }

        String url = getImageUrl(item);
        File cachePath = getImageCachePath(item);

        ImageManager.ImageDescriptor desc = imageManager_.tryGet(url);
        if (desc == null) {
            final Bundle data = new Bundle(1);
            data.putLong("coupon_deliver_event_id", item.getCouponDeliverEventId());
            desc = imageManager_.getOrCreate(url, cachePath, R.id.image_coupon, 0);
            desc.setData(data);
        }
        return desc;
    }

    /**
     * Reads the id that getImageDesc attached; a Bundle without the key yields the Bundle default
     * of 0.
     */
    public static long getCouponDeliverEventId(Message msg) {
        Bundle data = msg.getData();
        return data != null ? data.getLong("coupon_deliver_event_id") : -1;
    }

    public static boolean isSame(CouponItem item, Message msg) {
        return item.getCouponDeliverEventId() == getCouponDeliverEventId(msg);
    }

    /**
     * Plain concatenation of the supplier's base URL and the item's image path, with no separator
     * added. While the base URL is null this throws IllegalStateException, which also stops
     * getImageDesc and getImageCachePath.
     */
    public String getImageUrl(CouponItem item) {
        if (item == null) {
            throw new NullPointerException();
        }
        if (imageBaseUrlSupplier_.getBaseUrl() == null) {
            throw new IllegalStateException("Cannot load image : base_url is null.");
        }
        return imageBaseUrlSupplier_.getBaseUrl() + item.getImgPath();
    }

    /**
     * The directory name is "coupon-v1-" followed by the SHA-1 of the session id, so each session
     * keeps its own cache and images. getDir creates the directory when it is missing.
     */
    private File getPrivateCouponDataDir() {
        UserSettingsModel pref = (UserSettingsModel)getManager().getUserPreferences();
        String sessinId = pref.getSessionId();
        return getManager().getApplicationContext().getDir(
                "coupon-v1-" + DigestUtil.sha1(sessinId), Context.MODE_PRIVATE);
    }

    private File getImageCachePath(CouponItem item) {
        if (item == null) {
            throw new NullPointerException();
        }

        File dir = getPrivateCouponDataDir();
        // The file name comes from the SHA-1 of the full image URL, so items with the same image
        // URL share one cached file.
        return new File(dir, "coupon-" + DigestUtil.sha1(getImageUrl(item)));
    }

    /**
     * Starts the native update of the seen state in the database with what msg_db_update and
     * handler_; a message delivered there reloads the list through handleMessage.
     */
    public void asyncUpdateNewCouponSeen() {
        UserSettingsReader userSettings = ModelManager.getInstance().getUserPreferences();
        if (userSettings.isUserRegistrationFinished() == false) {
            return;
        }
        nativeAsyncUpdateNewCouponSeen(databasePath_.getAbsolutePath(), Message.class,
                R.id.msg_db_update, helper_, handler_);
    }

    /**
     * True as soon as one item has a nonzero local new flag; false for a null result or a null
     * coupon array.
     */
    public boolean hasNewFlag() {
        if (result_ == null || result_.getCouponData() == null) {
            return false;
        }
        for (CouponItem item : result_.getCouponData()) {
            if (item.getLocalNewFlg() != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * The local insert and the server report use the same time in Unix seconds; for example
     * 1,700,000,000,123 ms becomes 1,700,000,000. The insert is dispatched first, and its message
     * on handler_ reloads the list.
     */
    public void useCoupon(CouponItem couponItem) throws ParseException, IOException, IllegalStateException, JSONException {
        UserSettingsReader userSettings = ModelManager.getInstance().getUserPreferences();
        if (userSettings.isUserRegistrationFinished() == false) {
            return;
        }

        Date now = new Date();
        asyncInsertUsedCoupon(
                couponItem.getCouponDeliverEventId(), now.getTime() / 1000,
                R.id.msg_db_insert, handler_);

        final long coupon_deliver_event_id = couponItem.getCouponDeliverEventId();
        asyncRequestUsedCoupon(coupon_deliver_event_id, now.getTime() / 1000);
    }

    /**
     * Sends a single useCoupon call with no data hash and no cache file. On code 0 with a
     * UseCoupon as the first element, the server's result code, message and used time are written
     * to the database row for this id.
     */
    private void asyncRequestUsedCoupon(
            final long coupon_deliver_event_id, long used_datetime)
                    throws ParseException, IOException, IllegalStateException, JSONException {
        JSONObject params = new JSONObject();
        params.put("coupon_deliver_event_id", coupon_deliver_event_id);
        params.put("used_datetime", used_datetime);

        Context context = getManager().getApplicationContext();
        UserSettingsModel pref = (UserSettingsModel)getManager().getUserPreferences();
        HttpPost post = ModelUtils.getMobileAppApiRequest(context, "useCoupon", null, pref, params);
        getClient().asyncRequest(post, null, new ResponseCodeUncheckedAsyncRequestHandler() {
            public void onComplete(int code, String message, String newReleaseUrl,
                    Object item) {
                if (code == 0) {
                    item = (Object[]) item;
                    Object[] items = (Object[]) item;
                    if (items != null && items.length > 0) {
                        if (items[0] != null) {
                            UseCoupon coupon = (UseCoupon)items[0];
                            asyncUpdateUsedCoupon(coupon_deliver_event_id, coupon.getResultCode(), coupon.getResultMessage(), coupon.getUsedTime(), R.id.msg_db_update, handler_);
                        }
                    }
                }
            }
        });
    }

    /**
     * Resends every stored coupon use in one request. The database select returns the rows, each
     * row becomes a JSON entry with its own api name and random api_id, and response entries are
     * matched back to rows by position.
     */
    public void asyncRequestUsedCoupon() {
        UserSettingsReader userSettings = ModelManager.getInstance().getUserPreferences();
        if (userSettings.isUserRegistrationFinished() == false) {
            return;
        }
        // Shared by the select callback and the API handler. It is filled before the request is
        // sent, so response index i refers to usedCouponItems.get(i).
        final ArrayList<UsedCouponItem> usedCouponItems = new ArrayList<UsedCouponItem>();
        final ResponseCodeUncheckedAsyncRequestHandler apiHandler = new ResponseCodeUncheckedAsyncRequestHandler() {
            public void onComplete(int code, String message, String newReleaseUrl, Object item) {
                if (code == 0) {
                    if (item != null) {
                        item = (Object[]) item;
                        int i = 0;
                        // responses come back in the order of the batched requests
                        for (Object obj : (Object[]) item) {
                            // Entries that are null, are not a UseCoupon, or go past the selected
                            // rows are skipped, but i still advances to keep later entries
                            // aligned. For example, a response of [UseCoupon, null, UseCoupon]
                            // updates rows 0 and 2.
                            if (obj != null && obj instanceof UseCoupon && i < usedCouponItems.size()) {
                                UseCoupon coupon = (UseCoupon) obj;
                                asyncUpdateUsedCoupon(usedCouponItems.get(i).getCouponDeliverEventId(), coupon.getResultCode(), coupon.getResultMessage(), coupon.getUsedTime(), R.id.msg_db_update, handler_);
                            }
                            i++;
                        }
                    }
                }
            }
        };
        Handler.Callback callback = new Handler.Callback() {
            public boolean handleMessage(Message msg) {
                try {
                    if (msg.obj != null) {
                        if (msg.what == R.id.msg_db_select) {
                            JSONArray arr = new JSONArray();
                            UsedCouponItem[] items = (UsedCouponItem[]) msg.obj;
                            usedCouponItems.addAll(Arrays.asList(items));
                            // When the select returns no rows, no request is sent.
                            if (items.length == 0) {
                                return true;
                            }
                            for (UsedCouponItem item : items) {
                                JSONObject params = new JSONObject();
                                params.put("coupon_deliver_event_id", item.getCouponDeliverEventId());
                                params.put("used_datetime", item.getUsedTime());
                                params.put("api", "useCoupon");
                                params.put("api_id", UUID.randomUUID().toString());
                                arr.put(params);
                            }
                            String requestParams = arr.toString();

                            List<NameValuePair> parameters = new ArrayList<NameValuePair>();
                            parameters.add(new BasicNameValuePair("request_params", requestParams));
                            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(parameters);
                            // Posted straight to the base API URL instead of through
                            // getMobileAppApiRequest. The common headers are computed from the
                            // same serialized string that forms the request_params body.
                            HttpPost request = new HttpPost(GlobalConfig.API_URL_BASE);
                            request.setEntity(entity);

                            ModelUtils.addCommonHeaders(getManager().getApplicationContext(), request, requestParams, getManager().getUserPreferences());

                            getClient().asyncRequest(request, null, apiHandler);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        };
        // The select result arrives on a one-off main-looper Handler as msg_db_select, with a
        // UsedCouponItem[] in msg.obj.
        asyncSelectUsedCoupon(R.id.msg_db_select, new Handler(getManager().getMainLooper(), callback));
    }

    /**
     * Reads the cached response and delivers it through requestHandler_, the same path as a
     * network response.
     */
    public void asyncLoadCache() {
        UserSettingsReader userSettings = ModelManager.getInstance().getUserPreferences();
        if (userSettings.isUserRegistrationFinished() == false) {
            return;
        }
        getClient().asyncLoadCache(getCacheFile(), databasePath_.getAbsolutePath(),
                requestHandler_);
    }

    private native void nativeAsyncInsertUsedCoupon(long couponDeliverEventId, long usedDatetime,
            String databasePath, Class<? extends Message> messageClass, int what, JniHelper helper,
            Handler handler);

    /**
     * Stores a use locally; the call is skipped before registration finishes.
     */
    private void asyncInsertUsedCoupon(
            final long coupon_deliver_event_id, final long used_datetime, final int what,
            final Handler handler) {
        UserSettingsReader userSettings = ModelManager.getInstance().getUserPreferences();
        if (userSettings.isUserRegistrationFinished() == false) {
            return;
        }
        nativeAsyncInsertUsedCoupon(coupon_deliver_event_id, used_datetime,
                databasePath_.getAbsolutePath(), Message.class, what, helper_, handler);
    }

    private native void nativeAsyncUpdateUsedCoupon(long couponDeliverEventId, int resultCode,
            String resultMessage, long usedDatetime, String databasePath,
            Class<? extends Message> messageClass, int what, JniHelper helper, Handler handler);

    /**
     * Called by both useCoupon response handlers to store the server's result code, message and
     * used time for a coupon.
     */
    private void asyncUpdateUsedCoupon(
            final long coupon_deliver_event_id, final int result_code,
            final String result_message, final long used_datetime, final int what,
            final Handler handler) {
        UserSettingsReader userSettings = ModelManager.getInstance().getUserPreferences();
        if (userSettings.isUserRegistrationFinished() == false) {
            return;
        }
        nativeAsyncUpdateUsedCoupon(coupon_deliver_event_id, result_code, result_message, used_datetime,
                databasePath_.getAbsolutePath(), Message.class, what, helper_, handler);
    }

    private native void nativeAsyncSelectUsedCoupon(String databasePath,
            Class<? extends Message> messageClass, int what, JniHelper helper, Handler handler);

    /**
     * Reads the stored coupon uses; the rows come back on the given handler with the given what.
     */
    private void asyncSelectUsedCoupon(final int what, final Handler handler) {
        UserSettingsReader userSettings = ModelManager.getInstance().getUserPreferences();
        if (userSettings.isUserRegistrationFinished() == false) {
            return;
        }
        nativeAsyncSelectUsedCoupon(databasePath_.getAbsolutePath(), Message.class, what, helper_, handler);
    }

    private native void nativeAsyncUpdateNewCouponSeen(String databasePath,
            Class<? extends Message> messageClass, int what, JniHelper helper, Handler handler);
 }
