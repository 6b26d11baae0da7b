/*
 * Reports device info to the "updateDeviceInfo" API. It only reports when the hash of the current
 * device info differs from the stored one and no report is in flight. The hash computed before the
 * request travels in ApiResponseHandler. It is saved only when the result code is 1, so a report
 * that does not succeed is attempted again on the next startRequest. The optional callback runs on
 * both paths, skipped or sent.
 */
package com.dorritor.global.models.global;

import android.content.Context;
import android.os.Message;

import com.dorritor.global.R;
import com.dorritor.global.models.AsyncRequestHandler;
import com.dorritor.global.models.ModelUtils;
import com.dorritor.global.models.gen.UpdateDeviceInfo;

import java.io.IOException;

import org.apache.http.ParseException;
import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateDeviceInfoModel extends com.dorritor.global.models.ModelBase
{
  private static final String API_NAME = "updateDeviceInfo";

  private UpdateDeviceInfo result_;

  public UpdateDeviceInfo getResult()
  {
    return result_;
  }

  private void setResult( UpdateDeviceInfo newResult, String deviceInfoHash )
  {
    if ( newResult != null )
    {
      // 結果が成功ならリクエストを投げた時のdeviceInfoHashを保存する
      if ( newResult.getResultCode() == 1 )
      {
        UserSettingsModel pref = getManager().getUserPreferences();
        UserSettingsModel.Editor editor = pref.edit();
        pref.setDeviceInfoHash( deviceInfoHash, editor );
        editor.commit();
      }

      result_ = newResult;
      setChanged();
      notifyObservers( Message.obtain( getHandler(), R.id.msg_item ) );
    }
  }
    
  public void startRequest()
    throws ParseException, IllegalStateException, IOException, JSONException  
  {
      startRequest( null );
  }
    
  public void startRequest( Runnable callback )
    throws ParseException, IllegalStateException, IOException, JSONException  
  {
    UserSettingsModel pref = getManager().getUserPreferences();
    Context context = getManager().getApplicationContext();
    String deviceInfoHash = ModelUtils.createDeviceInfoHash( context, pref );

    // equals is called on the computed hash, so createDeviceInfoHash must not return null here.
    // Example: stored hash equals the current hash, so no request is made.
    if ( isBusy() || deviceInfoHash.equals( pref.getDeviceInfoHash() ) )
    {
      //処理中か、保存されているハッシュと同じならリクエストしない。
      if ( callback != null )
      {
        // The callback is posted rather than run inline, so it always runs after startRequest
        // returns, as it does on the request path.
        getHandler().post( callback );
      }
    }
    else
    {
      setBusy( true );
      getClient().asyncRequest( this.createRequest(), null, new ApiResponseHandler( deviceInfoHash, callback ) );
    }
  }

  private class ApiResponseHandler implements AsyncRequestHandler
  {
    private final Runnable callback_;
    private final String deviceInfoHash_;

    public ApiResponseHandler( String deviceInfoHash, Runnable callback )
    {
      callback_ = callback;
      deviceInfoHash_ = deviceInfoHash;
    }

    public void onComplete( int code, String message, String newReleaseUrl, Object response )
    {
        
      // Busy is cleared before the result is handled, whatever the code.
      setBusy( false );

      Object[] items = (Object[])response;
      // A null or empty response skips result handling, but the callback still runs.
      if ( items != null && items.length > 0 )
      {
        UpdateDeviceInfoModel.this.setResult( (UpdateDeviceInfo)items[0], deviceInfoHash_ );
      }

      if ( callback_ != null )
      {
        callback_.run();
      }
    }
  }

  private HttpPost createRequest()
  throws JSONException, IllegalStateException, IOException
  {
    Context context = getManager().getApplicationContext();

    String dataHash = null;

    JSONObject params = new JSONObject();
    // The device hash goes in the "data_hash" parameter, while the dataHash argument below stays
    // null.
    params.put( "data_hash", ModelUtils.getDeviceHash( context ) );

    UserSettingsModel pref = getManager().getUserPreferences();

    return ModelUtils.getMobileAppApiRequest( context, API_NAME, dataHash, pref, params );
  }
}
