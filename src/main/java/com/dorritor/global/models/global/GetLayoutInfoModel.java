/*
 * Holds the screen layout returned by the getLayoutInfo API, fetched over the network or read back
 * from a file in internal storage, and serves its rows page by page. startRequest and loadCache
 * both set the busy flag and hand the outcome to GetLayoutInfoHandler. That handler clears the
 * flag, installs any parsed result through setResult so observers are notified, and then calls the
 * caller's callback if one was given. getItems maps a page index to one of the result's row
 * arrays, and the nested GadgetId enum pairs each gadget with its numeric API id and a string id
 * built from it.
 */
package com.dorritor.global.models.global;

import android.content.Context;
import android.os.Message;

import com.dorritor.global.R;
import com.dorritor.global.models.AsyncRequestHandler;
import com.dorritor.global.models.Model;
import com.dorritor.global.models.ModelBase;
import com.dorritor.global.models.ModelUtils;
import com.dorritor.global.models.gen.GetLayoutInfo;
import com.dorritor.global.models.gen.LayoutRow;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.apache.http.ParseException;
import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;

public class GetLayoutInfoModel extends ModelBase implements Model {

  public enum GadgetId {
    BANNER(1),
    NEWS(2),
    MYSTORE_NEWS(3),
    CHIRASHI(4),
    ICON(5),
    UNIQLOCK(6),
    UNIQLO_CALENDAR(7),
    YOUTUBE(8),
    EC_GADGET(9),
    BARCODE_SCAN(10),
    COUPON(11),
    UNIQLO_LOGO(12),
    UT_CAMERA(13),
    AR_CAMERA(14);

    private final int apiId_;

    /**
     * Example: ICON has API id 5, so this returns gadget-5.
     */
    public String getGadgetId() {
      return "gadget-" + apiId_;
    }
    public int getApiId() {
      return apiId_;
    }

    private GadgetId(int apiId) {
      apiId_ = apiId;
    }

  }

  /**
   * Shared empty list returned when there are no rows; Arrays.asList makes it fixed-size, so
   * callers cannot add to it.
   */
  public static final List<LayoutRow> EMPTY_ROWS = Arrays.asList(new LayoutRow[0]);

  private final String CACHE_KEY = "getLayoutInfo";

  public GetLayoutInfoModel() {
  }

  private GetLayoutInfo result_;

  public GetLayoutInfo getResult() {
    return result_;
  }

  public void setResult(GetLayoutInfo result) {
    // A null result or the same object again is ignored, so observers hear only of a new result.
    if (result == null || result_ == result) return;
    result_ = result;
    setChanged();
    notifyObservers(Message.obtain(getHandler(), R.id.msg_item));
  }

  public List<LayoutRow> getItems(int page) {
    LayoutRow[] arr = null;
    // Page 0 gives life tools, 1 home and 2 stores; any other page, a missing result or a null
    // array all give EMPTY_ROWS.
    if (getResult() != null)
      switch(page) {
      case 0:
        arr = getResult().getLifeTools();
        break;
      case 1:
        arr = getResult().getHome();
        break;
      case 2:
        arr = getResult().getStores();
        break;
      }
    // The list returned is a fixed-size view over the result's array, not a copy.
    return arr != null ? Arrays.asList(arr) : EMPTY_ROWS;
  }

  private static final String API_NAME = "getLayoutInfo";

  public void startRequest() throws ParseException, IOException,
      IllegalStateException, JSONException {
    startRequest(null);
  }

  public void startRequest(AsyncRequestHandler callback) throws ParseException,
      IOException, IllegalStateException, JSONException {
    String dataHash = null;
    // The cache file's hash is sent only once a result has been loaded; before that the request
    // carries null.
    if (result_ != null)
      dataHash = getClient().getDataHash(getCacheFile());
    Context context = getManager().getApplicationContext();
    UserSettingsModel pref = getManager().getUserPreferences();
    HttpPost post = ModelUtils.getMobileAppApiRequest(context, API_NAME, dataHash, pref);
    setBusy(true);
    // The response is saved to the same file that loadCache reads later.
    getClient().asyncRequest(post, getCacheFile().getAbsolutePath(), new GetLayoutInfoHandler(callback));
  }

  public void loadCache(AsyncRequestHandler callback) {
      setBusy(true);
      getClient().asyncLoadCache(getCacheFile(), new GetLayoutInfoHandler(callback));
  }
  
  public File getCacheFile() {
    // Stored in internal files storage rather than in a cache directory.
    File f = getManager().getApplicationContext().getFilesDir();
    return new File(f, API_NAME);
  }

  private class GetLayoutInfoHandler implements AsyncRequestHandler {
    private final AsyncRequestHandler callback_;

    public GetLayoutInfoHandler(AsyncRequestHandler callback) {
      this.callback_ = callback;
    }

    @Override
    public void onComplete(int resultCode, String resultMessage, String newReleaseUrl, Object result) {
      // Busy is cleared before setResult runs, so observers notified from it already see the model
      // as idle.
      setBusy(false);
      Object[] res = (Object[]) result;
      if (res != null && res.length > 0) {
        setResult((GetLayoutInfo) res[0]);
      }
      if (callback_ != null) {
        callback_.onComplete(resultCode, resultMessage, newReleaseUrl, result);
      }
    }
  }
}
