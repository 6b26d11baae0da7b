/*
 * Sends a "login" API request and stores the first Login item it returns. Each request carries a
 * fresh random api_id and, when one can be obtained, the device hash. Storing the entity writes
 * the user status and status-dependent account fields into the user preferences through a single
 * editor. It then notifies observers with a msg_item message. The caller's callback runs after the
 * entity is stored, so it can already read getEntity().
 */
package com.dorritor.global.models.global;

import android.content.Context;
import android.os.Message;

import com.dorritor.global.R;
import com.dorritor.global.models.AsyncRequestHandler;
import com.dorritor.global.models.ModelUtils;
import com.dorritor.global.models.gen.Login;

import java.io.IOException;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginModel extends com.dorritor.global.models.ModelBase
{
  private Login entity_;

  private static final String API_NAME = "login";

  public void asyncRequest( final AsyncRequestHandler callback )
      throws IllegalStateException, JSONException, IOException
  {
    JSONObject params = new JSONObject();
    params.put( "api", API_NAME );
    // A new random UUID is generated per call, so two logins never share an api_id.
    params.put( "api_id", UUID.randomUUID().toString() );

    // device_hashは取得できた場合のみ付与する
    String deviceHash = ModelUtils.getDeviceHash( getManager().getApplicationContext() );
    if ( deviceHash != null )
    {
      params.put( "device_hash", deviceHash );
    }

    Context context = getManager().getApplicationContext();
    UserSettingsModel pref = getManager().getUserPreferences();
    HttpPost request = ModelUtils.getMobileAppApiRequest( context, API_NAME, null, pref, params );
    getClient().asyncRequest( request, null, new AsyncRequestHandler()
    {
      public void onComplete( int code, String message, String newReleaseUrl, Object response )
      {
        // Only an Object[] whose first element is a Login updates the entity. A non-array, an
        // empty array or another item type leaves entity_ as it was, but still reaches the
        // callback below.
        if ( response instanceof Object[] )
        {
          Object[] items = (Object[])response;
          if ( items.length > 0 )
          {
            if ( items[0] instanceof Login )
            {
              Login entity = (Login)items[0];
              setEntity( entity );
            }
          }
        }

        // The callback is null when the request comes through the no-argument overload.
        if ( callback != null )
        {
          callback.onComplete( code, message, newReleaseUrl, response );
        }
      }
    } );
  }

  public void asyncRequest() throws IllegalStateException, JSONException, IOException
  {
    this.asyncRequest( null );
  }

  public Login getEntity()
  {
    return entity_;
  }

  /**
   * The field is replaced even by null. Null skips every preference write, but observers are still
   * notified.
   */
  public void setEntity( Login entity )
  {
    entity_ = entity;
    if ( entity != null )
    {
      UserSettingsModel pref = getManager().getUserPreferences();

      int user_status = entity.getUserStatus();
      // All writes below go to this one editor and land together at the single commit.
      UserSettingsModel.Editor editor = pref.edit();
      pref.setUserStatus( user_status, editor );
      // Status 2 stores user id, display id and secret. Every other status instead clears the
      // registration-finished flag. For example, status 1 clears the flag and saves the device id,
      // while status 0 clears the flag and saves no device id.
      if ( user_status == 2 )
      {
        // Appending "" converts the value to its String form, which the setter takes.
        pref.setUserId( entity.getUserId() + "", editor );
        pref.setDisplayUserId( entity.getDispUserId() + "", editor );
        pref.setUserSecret( entity.getUserSecret(), editor );
      }
      else
      {
        pref.setUserRegistrationFinished( false, editor );
      }
      if ( user_status == 1 || user_status == 2 )
      {
        pref.setDeviceId( entity.getDeviceId(), editor );
      }

      // 現在の端末情報からdeviceInfoHashを作成して保存する
      pref.setDeviceInfoHash( ModelUtils.createDeviceInfoHash(
          getManager().getApplicationContext(), pref ), editor );

      editor.commit();
    }

    setChanged();
    notifyObservers( Message.obtain( getHandler(), R.id.msg_item ) );
  }
}
