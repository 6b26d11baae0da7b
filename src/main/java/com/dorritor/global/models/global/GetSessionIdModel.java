/*
 * Requests a session id from the getSessionId API, keeps the parsed entity in memory, saves a
 * non-empty id into user preferences and then notifies observers. The response is not written to
 * any cache file. getSessionId reads the saved preference, not the entity held here.
 */
package com.dorritor.global.models.global;

import android.content.Context;
import android.os.Message;

import com.dorritor.global.R;
import com.dorritor.global.models.AsyncRequestHandler;
import com.dorritor.global.models.ModelBase;
import com.dorritor.global.models.ModelUtils;
import com.dorritor.global.models.gen.GetSessionId;

import java.io.IOException;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;

public class GetSessionIdModel extends ModelBase {
  private static final String API_NAME = "getSessionId";

  private GetSessionId entity_;
  
  public GetSessionIdModel() {
  }

  public void asyncRequest(final AsyncRequestHandler callback) throws IllegalStateException, JSONException, IOException {
    Context context = getManager().getApplicationContext();
    UserSettingsModel pref = getManager().getUserPreferences();
    HttpPost request = ModelUtils.getMobileAppApiRequest(context, API_NAME, pref);
    // A null path means the response is not cached to disk.
    String cachePath = null;
    getClient().asyncRequest(request, cachePath, new AsyncRequestHandler() {
      @Override
      public void onComplete(int resultCode, String resultMessage, String newReleaseUrl,
              Object result) {
        // Any result other than an array whose first element is a GetSessionId leaves the entity
        // unchanged; the caller's callback runs in every case.
        if (result instanceof Object[]) {
          Object[] res = (Object[]) result;
          if (res.length > 0 && res[0] instanceof GetSessionId) {
            GetSessionId entity = (GetSessionId) res[0];
            setEntity(entity);
          }
        }
        if (callback != null) callback.onComplete(resultCode, resultMessage, newReleaseUrl, result);
      }
    });
  }

  public void asyncRequest() throws IllegalStateException, JSONException, IOException {
    asyncRequest(null);
  }

  public GetSessionId getEntity() {
    return entity_;
  }

  public void setEntity(GetSessionId entity) {
    entity_ = entity;
    // A null or empty id is not written, so a session id saved earlier stays in preferences.
    if (entity != null && entity.getSessionId() != null && entity.getSessionId().length() > 0) {
      UserSettingsModel pref = getManager().getUserPreferences();
      UserSettingsModel.Editor editor = pref.edit();
      pref.setSessionId(entity.getSessionId(), editor);
      editor.commit();
    }
    // Observers are notified even when nothing was saved.
    setChanged();
    notifyObservers(Message.obtain(getHandler(), R.id.msg_item));
  }

  public String getSessionId() {
    // This can differ from entity_ when the last entity carried no id, because only non-empty ids
    // reach preferences.
    return getManager().getUserPreferences().getSessionId();
  }
}
