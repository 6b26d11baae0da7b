/*
 * Fetches item info for a product code and colour code from the getItemInfoByProductCode API,
 * caches the response in a cache directory and passes the parsed result to observers. startRequest
 * is skipped while the model is busy. Both startRequest and loadCache set the busy flag, and
 * GetItemInfoByProductIDHandler stores any result before it clears that flag.
 */
package com.dorritor.global.models.global;

import android.content.Context;
import android.os.Message;

import com.dorritor.global.R;
import com.dorritor.global.models.AsyncRequestHandler;
import com.dorritor.global.models.ModelBase;
import com.dorritor.global.models.ModelUtils;
import com.dorritor.global.models.gen.GetItemInfoByProductId;

import java.io.File;
import java.io.IOException;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;
import org.json.JSONObject;

public class GetItemInfoByProductIDModel extends ModelBase {

  /**
   * One handler instance serves every network request, since startRequest takes no caller
   * callback.
   */
  private AsyncRequestHandler requestHandler_ = new GetItemInfoByProductIDHandler();

  private static final String API_NAME = "getItemInfoByProductCode";

  private GetItemInfoByProductId result_;

  public GetItemInfoByProductIDModel() {
  }

  public GetItemInfoByProductId getResult() {
    return result_;
  }

  public void setResult(GetItemInfoByProductId result) {
    // A null result or the same object again is ignored, so observers hear only of a new result.
    if (result == null || result_ == result) return;
    result_ = result;
    setChanged();
    notifyObservers(Message.obtain(getHandler(), R.id.msg_item));
  }

  public void startRequest(String pub_code, String color_code) throws IOException,
      IllegalStateException, JSONException {
    // A call made while a request or cache load is pending is dropped without notice, not queued.
    if (isBusy()) {
      return;
    }
    // An empty hash is always sent, so this request never carries the cache file's hash.
    String dataHash = "";
    Context context = getManager().getApplicationContext();
    UserSettingsModel pref = getManager().getUserPreferences();
    JSONObject params = new JSONObject();
    params.put("pub_code", pub_code);
    params.put("color_code", color_code);
    HttpPost post = ModelUtils.getMobileAppApiRequest(context, API_NAME, dataHash, pref, params);
    // Busy is set only after the request is built, so an exception while building it leaves the
    // flag unchanged.
    setBusy(true);
    getClient().asyncRequest(post, getCacheFile().getAbsolutePath(), requestHandler_);
  }

  public void loadCache(final AsyncRequestHandler callback) {
      setBusy(true);
      // The anonymous subclass runs the base handler first, so the result is stored and busy is
      // cleared before the caller's callback runs.
      getClient().asyncLoadCache(getCacheFile(), new GetItemInfoByProductIDHandler() {
        @Override
        public void onComplete(int resultCode, String resultMessage, String newReleaseUrl, Object result) {
          super.onComplete(resultCode, resultMessage, newReleaseUrl, result);
          if (callback != null) {
            callback.onComplete(resultCode, resultMessage, newReleaseUrl, result);
          }
        }
      });
  }
  
  public File getCacheFile() {
    // Falls back to the internal cache directory when getExternalCacheDir returns null because
    // external storage is unavailable.
    File f = getManager().getApplicationContext().getExternalCacheDir();
    if (f == null)
      f = getManager().getApplicationContext().getCacheDir();
    return new File(f, API_NAME);
  }
  
  private class GetItemInfoByProductIDHandler implements AsyncRequestHandler {

    @Override
    public void onComplete(int resultCode, String resultMessage, String newReleaseUrl, Object result) {
      Object[] res = (Object[]) result;
      if (res != null && res.length > 0) {
        setResult((GetItemInfoByProductId) res[0]);
      }
      setBusy(false);
    }
    
  }
}
