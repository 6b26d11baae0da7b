/*
 * Keeps the user's favourite stores in sync between a remote JSON API and a local cache database,
 * and tells observers whenever something changes. Insert, delete and fetch calls each build a JSON
 * array of API commands, form-encode it under request_params and post it through AsyncApiClient;
 * the response handlers turn each returned entry into an observer message. When a response lists
 * the favourite store numbers, those numbers go to a native routine that refreshes the cache at
 * databasePath using the saved latitude and longitude. Its StoreMasterItem[] result comes back as
 * an R.id.msg_db_select message, which handleMessage passes to setResult. onRegister must run
 * before any request, since it creates the API client and picks the fetch API.
 */
package com.dorritor.global.modules.store_locator.my_store;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dorritor.global.GlobalConfig;
import com.dorritor.global.R;
import com.dorritor.global.analytics.AnalyticsManager;
import com.dorritor.global.analytics.AnalyticsParams;
import com.dorritor.global.models.AsyncApiClient;
import com.dorritor.global.models.AsyncRequestHandler;
import com.dorritor.global.models.ModelBase;
import com.dorritor.global.models.ModelIdentifier;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.ModelUtils;
import com.dorritor.global.models.gen.DeleteFavoriteStore;
import com.dorritor.global.models.gen.FavoriteStoreNewsItem;
import com.dorritor.global.models.gen.GetFavoriteStore;
import com.dorritor.global.models.gen.GetFavoriteStoreNews;
import com.dorritor.global.models.gen.InsertFavoriteStore;
import com.dorritor.global.models.gen.JniHelper;
import com.dorritor.global.models.gen.StoreMasterItem;
import com.dorritor.global.models.global.UserSettingsModel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyStoreModel extends ModelBase {

    /**
     * One helper instance shared by every MyStoreModel and passed to each native cache call.
     */
    private static final JniHelper jniHelper_ = new JniHelper();

    /**
     * Created in onRegister and null until then, so the request methods rely on onRegister having
     * run first.
     */
    private AsyncApiClient apiClient_;

    /**
     * Last news response, replaced whenever a GetFavoriteStoreNews entry arrives in a response.
     */
    private GetFavoriteStoreNews resultOfFavoriteStoreNews_;

    public static final String API_NAME_GET_FAVORITE_STORE = "getFavoriteStore";
    public static final String API_NAME_GET_FAVORITE_STORE_NEWS = "getFavoriteStoreNews";
    /**
     * Name of the fetch command that asyncRequest sends alone and that insert and delete batches
     * append; onRegister sets it to one of the two constants above.
     */
    private String apiGetFavoriteStore_;

    /**
     * Busy state per store number; entries are created on first use and never removed, so a store
     * keeps the same SubModel for the model's lifetime.
     */
    private final HashMap<String, SubModel> storeStateTable_ = new HashMap<String, SubModel>();


    public GetFavoriteStoreNews getResultOfFavoriteStoreNews() {
        return this.resultOfFavoriteStoreNews_;
    }

    /**
     * Replaces the stored news and notifies observers with R.id.msg_item, the same id that
     * setResult sends.
     */
    public void setResultOfFavoriteStoreNews(GetFavoriteStoreNews resultOfFavoriteStoreNews) {
        this.resultOfFavoriteStoreNews_ = resultOfFavoriteStoreNews;

        setChanged();
        notifyObservers(Message.obtain(getHandler(), R.id.msg_item));
    }

    /**
     * Starts as an immutable empty list so getResult and isMyStore work before any cache load.
     */
    private List<StoreMasterItem> result_ = Collections.emptyList();

    public List<StoreMasterItem> getResult() {
        return this.result_;
    }

    /**
     * A null list is ignored and sends no notification; otherwise the list replaces the old one by
     * reference and observers get R.id.msg_item.
     */
    public void setResult(List<StoreMasterItem> result) {
        if (result != null) {
            result_ = result;

            setChanged();
            notifyObservers(Message.obtain(handler_, R.id.msg_item));
        }
    }

    /**
     * Linear search of the cached list by global store id: with cached ids 10 and 42,
     * isMyStore(42) returns true at the second item and isMyStore(7) returns false. Before any
     * load, the empty list makes it return false.
     */
    public boolean isMyStore(long globalStoreId) {

        boolean found = false;
        if (result_ == null) {
        } else {
            for (StoreMasterItem item : result_) {
                if (globalStoreId == item.getGlobalStoreId()) {
                    found = true;
                    break;
                }
            }
        }

        return found;
    }

    
    private Handler handler_;

    /**
     * Read once when the model is constructed; its latitude and longitude are read again at each
     * cache call, so later position changes are picked up.
     */
    UserSettingsModel userSettings_ = ModelManager.getInstance().getUserPreferences();

    private final File databasePath_;

    
    /**
     * The Handler takes this model as its callback, so messages sent to handler_, including native
     * cache results, reach handleMessage on the looper of the constructing thread. A null
     * databasePath throws NullPointerException before the path is stored.
     */
    public MyStoreModel(File databasePath) {
        handler_ = new Handler(this);

        if (databasePath == null) {
            throw new NullPointerException("databasePath is null");
        }

        databasePath_ = databasePath;
    }
    
    @Override
    public void onRegister(ModelManager manager, ModelIdentifier id) {
        super.onRegister(manager, id);

        this.apiClient_ = new AsyncApiClient(handler_);


        // With store news enabled, every fetch uses getFavoriteStoreNews, and the response handler
        // then reads store numbers from the news items instead of from a plain list.
        if (GlobalConfig.isStoreNewsAvailable()) {
            this.apiGetFavoriteStore_ = API_NAME_GET_FAVORITE_STORE_NEWS;
        } else {
            this.apiGetFavoriteStore_ = API_NAME_GET_FAVORITE_STORE;
        }
    }

    /**
     * Only R.id.msg_db_select is handled here. Its obj must be a StoreMasterItem[]; a null array
     * is skipped. The array becomes the new result, and every message, handled or not, is then
     * passed on to the base class.
     */
    public boolean handleMessage(Message msg) {
        if (msg.what == R.id.msg_db_select) {
            StoreMasterItem[] items = (StoreMasterItem[]) msg.obj;

            if (items != null) {
                setResult(Arrays.asList(items));
            }
        }

        
        return super.handleMessage(msg);
    }

    
    /**
     * Sends only the fetch command, as a one-element array like
     * [{"api":"getFavoriteStore","api_id":"<random uuid>"}]. The handler gets no store number or
     * SubModel, so no busy flag is touched.
     */
    public void asyncRequest() {
        try {
            JSONArray arr = new JSONArray();
            
            JSONObject params = new JSONObject();
            params.put("api", this.apiGetFavoriteStore_);
            params.put("api_id", UUID.randomUUID().toString());
            
            arr.put(params);
            String requestParams = arr.toString();
            
            ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
            parameters.add(new BasicNameValuePair("request_params", requestParams));
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(parameters);
            
            HttpPost request = new HttpPost(GlobalConfig.API_URL_BASE);
            request.setEntity(entity);
            // The header helper receives the same serialized string that forms the body.
            ModelUtils.addCommonHeaders(getContext(), request, requestParams, getSharedPreferences());
            
            apiClient_.asyncRequest(request, null, new MyStoreApiResponseHandler(null,null));

        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        } catch (JSONException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    

    /**
     * Returns the store's SubModel, creating one if absent. The put stores an existing entry again
     * unchanged, so the table only grows.
     */
    private SubModel getSubModel(String storeNo) {
        SubModel m = this.storeStateTable_.get(storeNo);
        if (m == null) {
            m = new SubModel();
        }

        this.storeStateTable_.put(storeNo, m);
        return m;
    }

    /**
     * Sends an insert followed by the fetch command in one batch, so one response carries both the
     * insert result and the updated favourite list. A second call for the same store while the
     * first is pending returns without sending anything.
     */
    public void asyncInsert(String storeNo) {
        SubModel m = getSubModel(storeNo);
        if (m.isBusy()) {
            return;
        }
        
        try {
            JSONArray arr = new JSONArray();
            
            JSONObject params = new JSONObject();
            params.put("store_no", storeNo);
            params.put("api", "insertFavoriteStore");
            params.put("api_id", UUID.randomUUID().toString());
            
            arr.put(params);
            
            JSONObject getParams = new JSONObject();
            getParams.put("api", this.apiGetFavoriteStore_);
            getParams.put("api_id", UUID.randomUUID().toString());
            
            arr.put(getParams);
            
            String requestParams = arr.toString();
            
            ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
            parameters.add(new BasicNameValuePair("request_params", requestParams));
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(parameters);
            
            HttpPost request = new HttpPost(GlobalConfig.API_URL_BASE);
            request.setEntity(entity);
            ModelUtils.addCommonHeaders(getContext(), request, requestParams, getSharedPreferences());
            
            // Set only after the request is fully built, so a build failure leaves the store free
            // for another try; the response handler clears it.
            m.setBusy(true);
            apiClient_.asyncRequest(request, null, new MyStoreApiResponseHandler(storeNo, m));
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        } catch (JSONException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Looks up or creates a SubModel for each store number and keeps input order. For ["A","B"]
     * where only A is known, it returns A's existing SubModel plus a new one stored for B. A
     * duplicate store number yields the same SubModel twice.
     */
    private SubModel[] getSubModels(String[] storesNo) {

        List<SubModel> mList = new ArrayList<SubModel>();

        for (String storeNo : storesNo) {
            SubModel m = this.storeStateTable_.get(storeNo);
            if (m != null) {
                mList.add(m);
            } else {
                SubModel newModel = new SubModel();
                this.storeStateTable_.put(storeNo, newModel);
                mList.add(newModel);
            }
        }

        return mList.toArray(new SubModel[mList.size()]);
    }

    /**
     * Batches one insert command per store number and adds no fetch command, so the response
     * reports only insert results and the cache is not refreshed from it.
     */
    public void asyncInsertMultiply(String[] storesNo) {
        SubModel[] mArr = getSubModels(storesNo);

        // いずれかのStoreのmodelがBusy状態であれば未実行
        for (SubModel m : mArr) {
            if (m.isBusy()) {
                return;
            }
        }
        
        try {

            ArrayList<JSONObject> array = new ArrayList<JSONObject>();
            
            for (String storeNo : storesNo) {
                JSONObject params = new JSONObject();
                params.put("store_no", storeNo);
                params.put("api", "insertFavoriteStore");
                params.put("api_id", UUID.randomUUID().toString());
                
                array.add(params);
            }

            // The array keeps the input order of the store numbers.
            JSONArray arr = new JSONArray(array);

            String requestParams = arr.toString();
            
            ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
            parameters.add(new BasicNameValuePair("request_params", requestParams));
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(parameters);
            
            HttpPost request = new HttpPost(GlobalConfig.API_URL_BASE);
            request.setEntity(entity);
            ModelUtils.addCommonHeaders(getContext(), request, requestParams, getSharedPreferences());
            
            // All listed stores are marked busy together, and the batch handler clears them
            // together.
            for (SubModel m : mArr) {
                m.setBusy(true);
            }
            apiClient_.asyncRequest(request, null, new MyStoreMultiplyRequestApiResponseHandler(storesNo,mArr));
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        } catch (JSONException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends a delete followed by the fetch command in one batch. The busy check blocks deletion
     * while an insert for the same store is pending.
     */
    public void asyncDelete(String storeNo) {
        SubModel m = getSubModel(storeNo);
        if (m.isBusy()) {
            return;
        }

        try {
            JSONArray arr = new JSONArray();
            
            JSONObject params = new JSONObject();
            params.put("store_no", storeNo);
            params.put("api", "deleteFavoriteStore");
            params.put("api_id", UUID.randomUUID().toString());
            arr.put(params);
            
            JSONObject getParams = new JSONObject();
            getParams.put("api", this.apiGetFavoriteStore_);
            getParams.put("api_id", UUID.randomUUID().toString());
            
            arr.put(getParams);
            
            String requestParams = arr.toString();
            
            ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
            parameters.add(new BasicNameValuePair("request_params", requestParams));
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(parameters);
            
            HttpPost request = new HttpPost(GlobalConfig.API_URL_BASE);
            request.setEntity(entity);
            ModelUtils.addCommonHeaders(getContext(), request, requestParams, getSharedPreferences());
            
            // deleteFavoriteStoreではSubmodelはsetBusyをしない
            apiClient_.asyncRequest(request, null, new MyStoreApiResponseHandler(storeNo, m));
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        } catch (JSONException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        
    }
    
    
    
    /**
     * Passes the store numbers, database path and saved position to the native side together with
     * handler_ and R.id.msg_db_select, so the refreshed rows come back through handleMessage.
     */
    private void asyncUpdateCache(String[] storeNumbers) {
        float lat = userSettings_.getLatitude();
        float lng = userSettings_.getLongitude();

        nativeAsyncUpdateCache(this.databasePath_.getAbsolutePath(), storeNumbers, lat, lng, Message.class, R.id.msg_db_select, jniHelper_, handler_);
    }
    
    /**
     * Reads the existing cache without contacting the server; its results return the same way as
     * those of asyncUpdateCache.
     */
    public void asyncLoadCache() {
        float lat = userSettings_.getLatitude();
        float lng = userSettings_.getLongitude();

        nativeAsyncLoadCache(this.databasePath_.getAbsolutePath(), lat, lng, Message.class, R.id.msg_db_select, jniHelper_, handler_);
    }
    
    private Context getContext() {
        return getManager().getApplicationContext();
    }
    
    private UserSettingsModel getSharedPreferences() {
        return getManager().getUserPreferences();
    }

    private native void nativeAsyncUpdateCache(String databasePath, String[] storeNumbers, float lat, float lng,
                                               Class<? extends Message> messageClass, int msgId, JniHelper jniHelper,
                                               Handler handler);

    private native void nativeAsyncLoadCache(String databasePath, float lat, float lng, Class<? extends Message> messageClass,
                                             int msgId, JniHelper jniHelper, Handler handler);


    /**
     * Response handler for asyncInsertMultiply. It releases every store's busy flag before
     * reporting the outcome, and it logs no analytics.
     */
    private class MyStoreMultiplyRequestApiResponseHandler implements AsyncRequestHandler {
        
        private final String[] storesNo_;
        private final SubModel[] subModels_;

        public MyStoreMultiplyRequestApiResponseHandler(String storesNo[], SubModel[] subModels) {
            
            storesNo_ = storesNo;
            subModels_ = subModels;
        }

        // レスポンスの挙動
        public void onComplete(int code, String message, String new_release_url, Object responseData) {

            if (subModels_ != null) {
                for(int i=0; i < subModels_.length; i++) {
                    subModels_[i].setBusy(false);
                }
            }
            
            // Negative codes are errors: observers get R.id.msg_error carrying the code, and the
            // response data is ignored.
            if (code < 0) {
                setChanged();
                notifyObservers( Message.obtain(getHandler(), R.id.msg_error, code) );
            } else {
                // Codes 1 to 9 carry a server message for observers. For example, code 3 sends
                // R.id.msg_api_result and then still processes the entries, while 0 and codes of
                // 10 or more skip this step.
                if ( 0 < code && code < 10 ) {
                    setChanged();
                    notifyObservers( Message.obtain(getHandler(), R.id.msg_api_result, message) );
                }
                if (responseData != null) {
                    // responseData is cast to Object[] of per-command results. Only
                    // InsertFavoriteStore entries are acted on here, with one msg_db_insert
                    // notification each.
                    Object[] response = (Object[])responseData;
                    for (Object entry : response) {
                        if (entry != null) {
                            if (entry instanceof InsertFavoriteStore) {
                                InsertFavoriteStore item = (InsertFavoriteStore)entry;
                                setChanged();
                                // The message obj is the result message when the result code is 0,
                                // and null otherwise.
                                notifyObservers( Message.obtain(getHandler(), R.id.msg_db_insert, 0 == item.getResultCode() ? item.getResultMessage() : null) );
                            }
                        }
                    }
                }
            }            
        }
    }

    /**
     * Response handler for asyncRequest, asyncInsert and asyncDelete; storeNo and subModel are
     * null when it comes from asyncRequest.
     */
    private class MyStoreApiResponseHandler implements AsyncRequestHandler {

        private final String storeNo;
        private final SubModel subModel_;

        public MyStoreApiResponseHandler(String storeNo, SubModel subModel) {
            this.storeNo = storeNo;
            subModel_ = subModel;
        }

        // レスポンスの挙動
        public void onComplete(int code, String message, String new_release_url, Object responseData) {

            // Released before any notification, so an observer reacting to the result can already
            // start a new insert for the same store.
            if (subModel_ != null) {
                subModel_.setBusy(false);
            }
            
            if (code < 0) {
                setChanged();
                notifyObservers( Message.obtain(getHandler(), R.id.msg_error, code) );
            } else {
                if ( 0 < code && code < 10 ) {
                    setChanged();
                    notifyObservers( Message.obtain(getHandler(), R.id.msg_api_result, message) );
                }
                
                if (responseData != null) {
                    Object[] response = (Object[])responseData;
                    for (Object entry : response) {
                        if (entry != null) {
                            if (entry instanceof InsertFavoriteStore) {
                                InsertFavoriteStore item = (InsertFavoriteStore)entry;
                                setChanged();
                                notifyObservers( Message.obtain(getHandler(), R.id.msg_db_insert, 0 == item.getResultCode() ? item.getResultMessage() : null) );
                                // Analytics is logged only for a positive result code: code 1 logs
                                // /favorite_store/insert/ with a null message obj, while code 0
                                // sends the message text but logs nothing.
                                if (0 < item.getResultCode()) {
                                    AnalyticsManager.ALOG("/favorite_store/insert/", AnalyticsParams.create().add("store_no", storeNo));
                                }
                            } else if (entry instanceof DeleteFavoriteStore) {
                                DeleteFavoriteStore item = (DeleteFavoriteStore)entry;
                                setChanged();
                                notifyObservers( Message.obtain(getHandler(), R.id.msg_db_delete, 0 == item.getResultCode() ? item.getResultMessage() : null) );
                                if (0 < item.getResultCode()) {
                                    AnalyticsManager.ALOG("/favorite_store/delete/", AnalyticsParams.create().add("store_no", storeNo));
                                }
                            } else if (entry instanceof GetFavoriteStore) {
                                // Plain fetch result: its store numbers refresh the local cache,
                                // and a null list leaves the cache untouched.
                                GetFavoriteStore item = (GetFavoriteStore)entry;
                                String[] storeNumbers = item.getStoreNoDatas();
                                if (storeNumbers != null) {
                                    asyncUpdateCache(storeNumbers);
                                }
                            } else if ( entry instanceof GetFavoriteStoreNews) {
                                // News result: stored and announced first, then its items' store
                                // numbers, in order, drive the same cache refresh. Two news items
                                // for stores X and Y yield [X, Y].
                                GetFavoriteStoreNews item = (GetFavoriteStoreNews)entry;
                                setResultOfFavoriteStoreNews(item);

                                FavoriteStoreNewsItem[] storeData = item.getStoreData();

                                if ( storeData != null ) {
                                    String[] storeNumbers = new String[storeData.length];
                                    for ( int i = 0 ; i < storeData.length ; i++ ) {
                                        storeNumbers[i] = storeData[i].getStoreNo();
                                    }
                                    asyncUpdateCache(storeNumbers);
                                }
                            }
                        }
                    }
                }
                
            }            
        }
    }

    /**
     * Per-store flag marking a request in flight; the request methods set it and the response
     * handlers clear it.
     */
    private class SubModel {
        private boolean isBusy_;
        
        public SubModel() {
            this.isBusy_ = false;
        }
        
        public boolean isBusy() {
            return this.isBusy_;
        }

        public void setBusy(boolean isBusy) {
            this.isBusy_ = isBusy;
        }

    }

}
