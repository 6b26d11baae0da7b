/*
 * Looks up item details for a barcode through the JSON API and keeps a history of found items in a
 * database through native code. asyncRequest posts a one-element request array, and apiHandler_
 * stores each item with result code 1 as the newest item and sends it to the native cache update.
 * Any other item publishes its result message instead. The native calls receive handler_ and a
 * message id, and handleMessage turns replies carrying item arrays into result_ and observer
 * notifications. onRegister must run before any request or cache call, because it creates handler_
 * and apiClient_.
 */
package com.dorritor.global.modules.barcode;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dorritor.global.GlobalConfig;
import com.dorritor.global.R;
import com.dorritor.global.common.DigestUtil;
import com.dorritor.global.models.AsyncApiClient;
import com.dorritor.global.models.AsyncRequestHandler;
import com.dorritor.global.models.ModelBase;
import com.dorritor.global.models.ModelIdentifier;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.ModelUtils;
import com.dorritor.global.models.gen.GetItemInfo;
import com.dorritor.global.models.gen.JniHelper;
import com.dorritor.global.models.global.ImageManager;
import com.dorritor.global.models.global.UserSettingsModel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * バーコード関連のモデル
 * Model of bar code
 */
public class BarcodeModel extends ModelBase {
    private final static String API_NAME = "getItemInfo";

    private static final int BARCODE_HISTORY_THUMNAIL_IMAGE_SIZE = 200;

    /**
     * The list starts empty rather than null, so getResult returns a list before the first cache
     * load.
     */
    private List<GetItemInfo> result_ = Collections.emptyList();
    /**
     * One static helper is shared by all instances and passed into every native call.
     */
    private static final JniHelper jniHelper_ = new JniHelper();
    
    private AsyncApiClient apiClient_;

    /**
     * モデルとして保持しているデータの保存場所
     * Storage location of data the model holds 
     */
    private final File databasePath_;
    private final ImageManager imageMan_;

    private String resultMessage_;

    /**
     * 最後にアイテムの問い合わせに成功したアイテム情報
     * Item information which was last that succeeded in inquiry of item
     */
    private GetItemInfo newItemInfo_ = null;
    
    /**
     * This initializer reads the ModelManager singleton, so that singleton must exist before the
     * model is constructed.
     */
    UserSettingsModel userSettings_ = ModelManager.getInstance().getUserPreferences();

    private Handler handler_ = null;

    /**
     * Only databasePath is checked. imageMan is stored as given and is first used in getImage.
     */
    public BarcodeModel(File databasePath, ImageManager imageMan) {
        if (databasePath == null)
            throw new NullPointerException("databasePath is null");
        databasePath_ = databasePath;
        imageMan_ = imageMan;
    }
    
    @Override
    public void onRegister(ModelManager modelManager, ModelIdentifier id) {
        super.onRegister(modelManager, id);
        // The handler runs on the main looper with this model as its callback, so messages posted
        // to it are handled in handleMessage on the main thread.
        handler_ = new Handler(modelManager.getMainLooper(), this);
        apiClient_ = new AsyncApiClient(handler_);
    }

    public List<GetItemInfo> getResult() {
        return result_;
    }

    public void setResult(List<GetItemInfo> result) {
        this.result_ = result;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // msg.obj is cast to an item array before msg.what is examined.
        GetItemInfo[] infos = (GetItemInfo[]) msg.obj;

        // A select reply and an update reply both replace the whole result list with the array
        // from the database.
        if ((msg.what == R.id.msg_db_select
                || msg.what == R.id.msg_db_update)
            && infos != null) {
            setResult(Arrays.asList(infos));
        }
        // Only a select reply notifies observers, with msg_item and the list. An update reply
        // refreshes result_ without any notification.
        if (msg.what == R.id.msg_db_select && infos != null) {
            setChanged();
            notifyObservers(Message.obtain(handler_, R.id.msg_item, 
                            Arrays.asList(infos)));
        }
        return super.handleMessage(msg);
    }
    
    public void asyncRequest(String barcode) {
        // While a request is in flight, further barcodes are dropped without being queued or
        // reported.
        if (!isBusy()) {
            try {
                JSONArray arr = new JSONArray();
                JSONObject obj = new JSONObject();
                obj.put("api", API_NAME);
                // Each call tags its request with a fresh random UUID.
                obj.put("api_id", UUID.randomUUID().toString());
                obj.put("barcode", barcode);
                arr.put(obj);
                String requestParams = arr.toString();

                List<NameValuePair> formData = new ArrayList<NameValuePair>();
                formData.add(new BasicNameValuePair("request_params", requestParams));        
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formData);

                HttpPost req = new HttpPost(GlobalConfig.API_URL_BASE);
                req.setEntity(entity);
                // The common headers receive the same serialized params string that forms the
                // body.
                ModelUtils.addCommonHeaders(getContext(), req, requestParams, getSharedPreferences());

                // Busy is set only after the request is fully built. If an exception occurs
                // earlier, it is printed, busy stays false and observers hear nothing.
                setBusy(true);                
                apiClient_.asyncRequest(req, null, apiHandler_);

            } catch (IllegalStateException ex) {
                ex.printStackTrace();
            } catch (JSONException ex) {
                ex.printStackTrace();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }        
    }
    
    private AsyncRequestHandler apiHandler_ = new AsyncRequestHandler() {
        @Override
        public void onComplete(int code, String raw, String jsonPathDigest, Object result) {
            BarcodeModel.this.setBusy(false);
            // A negative code means the call failed. Observers receive msg_error with the code,
            // and items are not read.
            if (code < 0) {
                BarcodeModel.this.setChanged();
                BarcodeModel.this.notifyObservers(
                    Message.obtain(
                        BarcodeModel.this.getHandler(),
                        R.id.msg_error, code));
            } else if (result != null) {

                // The result is treated as an array. Entries that are null or not GetItemInfo are
                // skipped, and each item is handled on its own.
                for (Object obj : (Object[]) result) {
                    if (obj != null && obj instanceof GetItemInfo) {
                        GetItemInfo newItemInfo = (GetItemInfo) obj;
                    
                        // Result code 1 is the only success path. Every other code reports the
                        // item's result message through setResultMessage.
                        if(newItemInfo.getResultCode() == 1){
                        	BarcodeModel.this.setNewItemInfo(newItemInfo);
                    	
                        	//新着情報をキャッシュに保存 Preserve the latest information in cache
                        	BarcodeModel.this.asyncUpdateCache(newItemInfo);
                        }
                        else {
                        	String message = newItemInfo.getResultMessage();
                        	BarcodeModel.this.setResultMessage(message);
                        }
                    }
                }
            }
        }
    };
    
    private void asyncUpdateCache(GetItemInfo info) {
    	// Native code receives the item's fields, the history limit from GlobalConfig, the Message
    	// class, the msg_db_update id and handler_. handleMessage matches on that id to refresh
    	// result_.
    	nativeAsyncUpdateCache(databasePath_.getAbsolutePath(), 
    						   info.getItemName(),
    						   info.getItemInfoUrl(),
    						   info.getItemImgUrl(),
    						   info.getGetDatetime(),
    						   GlobalConfig.getBarcodeHistoryCount(),
    						   Message.class, R.id.msg_db_update,
    						   jniHelper_, handler_);
    }
    
    private native void nativeAsyncLoadCache(String databasePath, 
    							   Class<Message> messageClass, int what, 
    							   JniHelper jniHelper, Handler handler);

    private native void nativeAsyncUpdateCache(String databasePath,
    							   String itemName,
    							   String infoUrl,
    							   String imageUrl,
    							   long   dateTime, 
    							   int upperLimit,
    							   Class<Message> messageClass, int what, 
    							   JniHelper jniHelper, Handler handler);
    
    /**
     * This uses msg_db_select, the one id that also notifies observers with the loaded list.
     */
    public void asyncLoadCache() {
    	nativeAsyncLoadCache(databasePath_.getAbsolutePath(),
    						 Message.class, R.id.msg_db_select,
    						 jniHelper_, handler_);
    }

    private Context getContext() {
        return getManager().getApplicationContext();
    }

    private UserSettingsModel getSharedPreferences() {
        return getManager().getUserPreferences();
    }
    
    private File getDataDir() {
        Context ctx = getManager().getApplicationContext();
        // App-specific external storage is used when available. The private internal "barcode"
        // directory is the fallback when getExternalFilesDir returns null.
        File d = ctx.getExternalFilesDir("barcode");
        if (d == null)
            d = ctx.getDir("barcode", Context.MODE_PRIVATE);
        // mkdirs ensures the directory exists before any file inside it is used.
        d.mkdirs();
        return d;
    }

    private File getImageCacheFile(String url) {
        File d = getDataDir();
        // Naming the file after the SHA-1 of the URL gives each image URL exactly one cache file.
        return new File(d, "barcode-" + DigestUtil.sha1(url));
    }

    public ImageManager.ImageDescriptor getImage(GetItemInfo newItemInfo) {
        String url = newItemInfo.getItemImgUrl();
        // An existing descriptor is returned untouched. The data bundle and expected width are set
        // only when a new descriptor is created.
        ImageManager.ImageDescriptor d = imageMan_.tryGet(url);

        if (d == null) {
            d = imageMan_.getOrCreate(url, getImageCacheFile(url),
                                      R.id.image_barcode, 0);
            Bundle data = new Bundle();
            data.putString("barcode_image_url", url);
            d.setData(data);
            // The 200 width is in units of a 640px-wide layout, the same scale the tiles use.
            d.setExpectedWidthIn640px(BARCODE_HISTORY_THUMNAIL_IMAGE_SIZE);
        }
        return d;
    }
    
    /**
     * 最終結果を返します。
     * 
     * @return API 終了時の メッセージ
     */
    public String getResultMessage() {
        return resultMessage_;
    }

    public void setResultMessage(String resultMessage) {
        this.resultMessage_ = resultMessage;
        // Observers get msg_api_result on every call, even when the message is null.
        setChanged();
        notifyObservers(Message.obtain(handler_, R.id.msg_api_result, resultMessage));
    }
    
    public GetItemInfo getNewItemInfo() {
        return newItemInfo_;
    }

    private void setNewItemInfo(GetItemInfo newItemInfo) {
    	
        // A null item leaves the stored newest item unchanged, but observers are still notified,
        // with a null payload.
        if (newItemInfo != null){
            this.newItemInfo_ = newItemInfo;
        }
        
    	setChanged();
        notifyObservers(Message.obtain(handler_, R.id.msg_item, newItemInfo));
    }
}
