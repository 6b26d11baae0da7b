/*
 * Fetches the "start" API result and exposes image, store master and chirashi API URLs from it.
 * asyncRequest and loadCache both set busy and hand the outcome to StartHandler. StartHandler
 * clears busy, stores the first Start item only on code 0, and then calls the caller's callback.
 * Both paths use the same file, named after the API, in the app files directory. Once a result is
 * held, later requests send that file's data hash.
 */
package com.dorritor.global.models.global;

import android.content.Context;
import android.os.Message;

import com.dorritor.global.GlobalConfig;
import com.dorritor.global.R;
import com.dorritor.global.models.AsyncRequestHandler;
import com.dorritor.global.models.Model;
import com.dorritor.global.models.ModelUtils;
import com.dorritor.global.models.gen.Start;

import java.io.File;
import java.io.IOException;
import java.util.Observable;

import org.apache.http.ParseException;
import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;

public class StartModel extends com.dorritor.global.models.ModelBase implements Model, ImageBaseUrlSupplier,
    StoreMasterUrlSupplier, ChirashiApiUrlSupplier
{
  private static final String API_NAME = "start";

  private Start result_;

  private final Context context_;

  private class StartHandler implements AsyncRequestHandler
  {
    private AsyncRequestHandler callback_ = null;

    public StartHandler( AsyncRequestHandler callback )
    {
      callback_ = callback;
    }

    public void onComplete( int code, String message, String newReleaseUrl, Object response )
    {
      // Busy is cleared first, on every outcome including error codes.
      setBusy( false );

      // Any code other than 0 keeps the previous result.
      if ( code == 0 )
      {
        if ( response instanceof Object[] )
        {
          Object[] items = (Object[])response;
          if ( items!= null && items.length > 0 && items[0] instanceof Start )
          {
            StartModel.this.setResult( (Start)items[0] );
          }
        }
      }

      if ( callback_ != null )
      {
        callback_.onComplete( code, message, newReleaseUrl, response );
      }
    }
  }

  public StartModel( Context context )
  {
    // Only the application context is kept from the given context. createRequest uses it.
    context_ = context.getApplicationContext();
  }

  public Start getResult()
  {
    return result_;
  }
    
  public void setResult( Start newResult )
  {
    // A null result or the same instance is ignored, so observers only hear about a real change.
    if ( newResult != null && result_ != newResult )
    {
      result_ = newResult;
      setChanged();
      notifyObservers( Message.obtain( getHandler(), R.id.msg_item ) );
    }
  }
    
  public void startRequest()
    throws ParseException, IllegalStateException, IOException, JSONException  
  {
    this.asyncRequest( null );
  }

  public void asyncRequest( AsyncRequestHandler callback )
      throws ParseException, IllegalStateException, IOException, JSONException
  {
    setBusy( true );
    // The path given here is the same file that loadCache reads and createRequest hashes.
    getClient().asyncRequest( this.createRequest(), this.getCacheFile().getAbsolutePath(), new StartHandler( callback ) );
  }

  public void loadCache( AsyncRequestHandler callback )
  {
    setBusy( true );
    getClient().asyncLoadCache( this.getCacheFile(), new StartHandler( callback ) );
  }

  public File getCacheFile()
  {
    File filesDir = getManager().getApplicationContext().getFilesDir();
    return new File( filesDir, API_NAME );
  }

  public String getBaseUrl()
  {
    // Returns null until a result has been set. The same holds for the store master URL.
    return result_ != null ? result_.getImgBaseUrl() : null;
  }

  public Observable getObservable()
  {
    return this;
  }

  private HttpPost createRequest()
  throws JSONException, IllegalStateException, IOException
  {
    String dataHash = null;
    // The first request, made with no result yet, sends a null data hash.
    if ( result_ != null )
      dataHash = getClient().getDataHash( this.getCacheFile() );

    UserSettingsModel pref = getManager().getUserPreferences();
    return ModelUtils.getMobileAppApiRequest( context_, API_NAME, dataHash, pref );
  }

  public String getStoreMasterUrl()
  {
    return result_ != null ? result_.getMstStoreUrl() : null;
  }

  public String getChirashiApiUrl()
  {
    // result_ is passed even while it is still null.
    return GlobalConfig.API_GET_CHIRASHI( result_ );
  }
}
