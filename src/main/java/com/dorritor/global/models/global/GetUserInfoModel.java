/*
 * Requests the user's profile from the getUserInfo API without caching it to disk, keeps the
 * parsed entity and copies its fields into user preferences, then notifies observers. setEntity
 * decides from the profile fields whether registration counts as finished and saves that flag.
 */
package com.dorritor.global.models.global;

import android.content.Context;
import android.os.Message;

import com.dorritor.global.R;
import com.dorritor.global.models.AsyncRequestHandler;
import com.dorritor.global.models.ModelBase;
import com.dorritor.global.models.ModelUtils;
import com.dorritor.global.models.gen.GetUserInfo;

import java.io.IOException;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;

public class GetUserInfoModel extends ModelBase {
  private static final String API_NAME = "getUserInfo";

  private GetUserInfo entity_;
  
  public GetUserInfoModel() {
  }

  public void asyncRequest(final AsyncRequestHandler callback)
                                                              throws IllegalStateException,
                                                              JSONException, IOException {
    Context context = getManager().getApplicationContext();
    UserSettingsModel pref = getManager().getUserPreferences();
    HttpPost request = ModelUtils.getMobileAppApiRequest(context, API_NAME, pref);
    // A null path means the response is not stored in a cache file.
    String cachePath = null;
    getClient().asyncRequest(request, cachePath, new AsyncRequestHandler() {
      @Override
      public void onComplete(int resultCode, String resultMessage, String newReleaseUrl,
              Object result) {
        // The entity is replaced only when the result is an array whose first element is a
        // GetUserInfo; the callback runs either way.
        if (result instanceof Object[]) {
          Object[] res = (Object[]) result;
          if (res.length > 0 && res[0] instanceof GetUserInfo) {
            GetUserInfo entity = (GetUserInfo) res[0];
            setEntity(entity);
          }
        }
        if (callback != null)
          callback.onComplete(resultCode, resultMessage, newReleaseUrl, result);
      }
    });
  }

  public void asyncRequest() throws IllegalStateException, JSONException, IOException {
    asyncRequest(null);
  }

  public GetUserInfo getEntity() {
    return entity_;
  }

  public void setEntity(GetUserInfo entity) {
    entity_ = entity;
    UserSettingsModel pref = getManager().getUserPreferences();
    // Registration counts as unfinished when the zip code or the birthday is empty or sex is 0.
    // For example, a filled zip code, sex 2 and an empty birthday give false, and no profile
    // fields are written.
    if ("".equals(entity.getZipCode()) || entity.getSex() == 0 || "".equals(entity.getBirthday())) {
      UserSettingsModel.Editor editor = pref.edit();
      pref.setUserRegistrationFinished(false, editor);
      editor.commit();
    } else {
      // The three fields are put into one editor and committed together with the finished flag.
      UserSettingsModel.Editor editor = pref.edit();
      pref.setZipCode(entity.getZipCode(), editor);
      pref.setSex(entity.getSex(), editor);
      pref.setBirthday(entity.getBirthday(), editor);
      // A null or empty member id keeps whatever id preferences already hold.
      if (entity.getEcMemberId() != null && entity.getEcMemberId().length() > 0)
        pref.setEcMemberId(entity.getEcMemberId(), editor);
      pref.setUserRegistrationFinished(true, editor);
      editor.commit();
    }
    setChanged();
    notifyObservers(Message.obtain(getHandler(), R.id.msg_item));
  }
}
