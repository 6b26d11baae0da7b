/*
 * Sends user-info calls as a JSON array in one "request_params" form field posted to
 * GlobalConfig.API_URL_BASE. Insert and update each append a getUserInfo call, so one round trip
 * both writes and reads back. Every response goes to the shared apiHandler_. Code 1 becomes
 * msg_api_result with the message, and negative codes become msg_error. Otherwise each returned
 * item is forwarded as msg_item, and a GetUserInfo item is first copied into user preferences.
 * apiClient_ is created in onRegister, so registration must come first.
 */
package com.dorritor.global.models.global;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.dorritor.global.GlobalConfig;
import com.dorritor.global.R;
import com.dorritor.global.models.AsyncApiClient;
import com.dorritor.global.models.AsyncRequestHandler;
import com.dorritor.global.models.ModelIdentifier;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.ModelUtils;
import com.dorritor.global.models.gen.GetUserInfo;
import com.dorritor.global.models.gen.InsertUserInfo;
import com.dorritor.global.models.gen.UpdateUserInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoModel extends com.dorritor.global.models.ModelBase {

	/**
	 * The API encodes sex as MEN=1 and WOMEN=2.
	 */
	public static enum Sex {
		WOMEN(2),
		MEN(1);

		private final int apiValue_;

		private Sex(int apiValue) {
			apiValue_ = apiValue;
		}
		public int apiValue() {
			return apiValue_;
		}

		/**
		 * 0 means unset and yields null, and any unknown value throws. For example, 2 gives WOMEN
		 * and 3 throws IllegalArgumentException.
		 */
		public static Sex fromApiValue(int apiValue) {
			if (apiValue == 0) {
				return null;
			}
			for (Sex x : Sex.values()) {
				if (x.apiValue_ == apiValue) {
					return x;
				}
			}
			throw new IllegalArgumentException();
		}
	}

  /**
   * This stays null until onRegister. A request sent before that throws NullPointerException,
   * which the catch blocks below do not handle.
   */
  private AsyncApiClient apiClient_;

  public void onRegister( ModelManager manager, ModelIdentifier id )
  {
    super.onRegister( manager, id );
    apiClient_ = new AsyncApiClient( this.getHandler() );
  }

  private AsyncRequestHandler apiHandler_ = new AsyncRequestHandler()
  {
    public void onComplete( int code, String message, String newReleaseUrl, Object response )
    {
      Log.d( "FRAGMENT", "UserInfoModel#onComplete code=" + code + " message=" + message +
          " newReleaseUrl=" + newReleaseUrl + " response0=" + response );
      
      // Code 1 is checked first, so any items returned with it are not processed.
      if( code == 1 )
      {
        // APIからメッセージが返ってきた場合
        setChanged();
        notifyObservers( Message.obtain( getHandler(), R.id.msg_api_result, message ) );
      }
      else if( code < 0 )
      {
        // これはエラー
        setChanged();
        notifyObservers( Message.obtain( getHandler(), R.id.msg_error, code ) );
      }
      else if ( response != null )
      {
        Object[] items = (Object[])response;
        // Each item notifies on its own and in array order. An insert batch therefore produces one
        // msg_item for InsertUserInfo and another for GetUserInfo.
        for ( Object entry : items )
        {
          if ( entry != null )
          {
            if ( entry instanceof InsertUserInfo )
            {
              // 送信成功時
              setChanged();
              notifyObservers( Message.obtain( getHandler(), R.id.msg_item, entry ) );
            }
            else if( entry instanceof UpdateUserInfo )
            {
              // 送信成功時
              setChanged();
              notifyObservers( Message.obtain( getHandler(), R.id.msg_item, entry ) );
            }
            else if( entry instanceof GetUserInfo )
            {
              // 取得完了時
              GetUserInfo info = (GetUserInfo) entry;
              UserSettingsModel pref = getManager().getUserPreferences();
              UserSettingsModel.Editor editor = pref.edit();
              pref.setBirthday( info.getBirthday(), editor );
              pref.setZipCode( info.getZipCode(), editor );

              pref.setCountry( info.getCountry(), editor );

              String ecMemberId = info.getEcMemberId();
              // A null or empty ec member id keeps the stored one.
              if ( ecMemberId != null && !"".equals( ecMemberId ) )
                pref.setEcMemberId( ecMemberId, editor );

              pref.setSex( info.getSex(), editor );
              // The flag is only ever set true here, when birthday and zip code are non-empty and
              // sex is above 0. Otherwise it is left untouched. A null birthday or zip code would
              // throw here.
              if ( info.getBirthday().length() > 0 && info.getSex() > 0 && info.getZipCode().length() > 0 )
              {
                pref.setUserRegistrationFinished( true, editor );
              }
              // Preferences are committed before observers are told, so they see the new values.
              editor.commit();

              setChanged();
              notifyObservers( Message.obtain( getHandler(), R.id.msg_item, entry ) );
            }
          }
        }
      }
    }
  };

  public void asyncGetUserInfo()
  {
    try
    {
      JSONArray arr = new JSONArray();

      // ユーザー情報取得
      JSONObject params = new JSONObject();
      params.put( "api", "getUserInfo" );
      params.put( "api_id", UUID.randomUUID().toString() );
      arr.put( params );

      // The batch array is serialized once. The same text becomes the form value and is passed to
      // addCommonHeaders.
      String requestParams = arr.toString();

      List<NameValuePair> parameters = new ArrayList<NameValuePair>();
      parameters.add( new BasicNameValuePair( "request_params", requestParams ) );
      // This constructor can throw UnsupportedEncodingException, which the IOException catch
      // covers.
      UrlEncodedFormEntity entity = new UrlEncodedFormEntity( parameters );

      HttpPost request = new HttpPost( GlobalConfig.API_URL_BASE );
      request.setEntity( entity );
      ModelUtils.addCommonHeaders( getContext(), request, requestParams, getSharedPreferences() );

      apiClient_.asyncRequest( request, null, apiHandler_ );
    }
    catch ( IllegalStateException ex )
    {
      ex.printStackTrace();
    }
    catch ( JSONException ex )
    {
      ex.printStackTrace();
    }
    catch ( IOException ex )
    {
      ex.printStackTrace();
    }
  }

  public void asyncInsert( final String zipCode, final int sex, final String birthday )
  {
    asyncInsert( zipCode, sex, birthday, null );
  }

  /**
   * 会員情報をサーバーに登録し、続けて取得する。
   * countryは任意。空文字などの場合、送信しない。
   */
  public void asyncInsert( final String zipCode, final int sex, final String birthday, final String country )
  {
    try
    {
      JSONArray arr = new JSONArray();

      // ユーザー情報登録
      JSONObject params = new JSONObject();
      params.put( "zip_code", zipCode );
      params.put( "sex", sex );
      params.put( "birthday", birthday );

      // TextUtils.isEmpty is true for both null and "", so either omits country.
      if ( !TextUtils.isEmpty( country ) )
      {
        params.put( "country", country );
      }

      // Insert is placed before getUserInfo in the array, so the read-back comes second.
      params.put( "api", "insertUserInfo" );
      params.put( "api_id", UUID.randomUUID().toString() );
      arr.put( params );

      // ユーザー情報取得
      JSONObject params2 = new JSONObject();
      params2.put( "api", "getUserInfo" );
      params2.put( "api_id", UUID.randomUUID().toString() );
      arr.put( params2 );

      String requestParams = arr.toString();

      List<NameValuePair> parameters = new ArrayList<NameValuePair>();
      parameters.add( new BasicNameValuePair( "request_params", requestParams ) );
      UrlEncodedFormEntity entity = new UrlEncodedFormEntity( parameters );

      HttpPost request = new HttpPost( GlobalConfig.API_URL_BASE );
      request.setEntity( entity );
      ModelUtils.addCommonHeaders( getContext(), request, requestParams, getSharedPreferences() );

      apiClient_.asyncRequest( request, null, apiHandler_ );
    }
    catch ( IllegalStateException ex )
    {
      ex.printStackTrace();
    }
    catch ( JSONException ex )
    {
      ex.printStackTrace();
    }
    catch ( IOException ex )
    {
      ex.printStackTrace();
    }
  }

  public void asyncUpdate( final String zipCode )
  {
    asyncUpdate( zipCode, null );
  }

  public void asyncUpdate( final String zipCode, final String country )
  {
    try
    {
      JSONArray arr = new JSONArray();

      // ユーザー情報更新
      JSONObject params = new JSONObject();
      // Update sends only zip code and optional country. Sex and birthday are not included.
      params.put( "zip_code", zipCode );
      if ( !TextUtils.isEmpty( country ) )
      {
        params.put( "country", country );
      }
      params.put( "api", "updateUserInfo" );
      params.put( "api_id", UUID.randomUUID().toString() );
      arr.put( params );

      // ユーザー情報取得
      JSONObject params2 = new JSONObject();
      params2.put( "api", "getUserInfo" );
      params2.put( "api_id", UUID.randomUUID().toString() );
      arr.put( params2 );

      String requestParams = arr.toString();

      List<NameValuePair> parameters = new ArrayList<NameValuePair>();
      parameters.add( new BasicNameValuePair( "request_params", requestParams ) );
      UrlEncodedFormEntity entity = new UrlEncodedFormEntity( parameters );

      HttpPost request = new HttpPost( GlobalConfig.API_URL_BASE );
      request.setEntity( entity );
      ModelUtils.addCommonHeaders( getContext(), request, requestParams, getSharedPreferences() );

      apiClient_.asyncRequest( request, null, apiHandler_ );
    }
    catch ( IllegalStateException ex )
    {
      ex.printStackTrace();
    }
    catch ( JSONException ex )
    {
      ex.printStackTrace();
    }
    catch ( IOException ex )
    {
      ex.printStackTrace();
    }
  }

  private Context getContext()
  {
    return getManager().getApplicationContext();
  }

  private UserSettingsModel getSharedPreferences()
  {
    return getManager().getUserPreferences();
  }
}
