/*
 * Sends push-SDK API calls over HTTP and turns each key/value reply into a PushSdkApiResponse.
 * request asks the PushSdkApiRequest for its URL and form parameters, then builds either a POST
 * with a form-encoded body or a GET with the parameters appended as a query string. signRequest
 * adds the identifying and authentication headers, the call runs on a fresh AndroidHttpClient, the
 * exchange is logged, and the body goes through PushSdkApiBase.parseApiResponse. The auth key
 * changes once storage holds a device ID. Host, SSL flag, service ID and package name are exposed
 * through getters, and createApiUri receives this client.
 */
package com.galnotra.ja.push.implementation_detail;

import android.content.Context;
import android.content.Intent;
import android.net.http.AndroidHttpClient;
import android.os.Build;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.dorritor.global.common.DebugLogger;
import com.galnotra.ja.push.PushManager;
import com.galnotra.ja.push.PushSdkException;
import com.galnotra.ja.push.PushSdkStorage;
import com.galnotra.ja.push.implementation_detail.request.PushSdkApiRequest;
import com.galnotra.ja.push.implementation_detail.response.PushSdkApiResponse;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.UUID;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.util.EntityUtils;

public class PushApiClient {
	/**
	 * Writes the debug trace of successful (status 200) exchanges; failed exchanges are written
	 * with Log.e instead.
	 */
	private DebugLogger logger_ = new DebugLogger(getClass(), TAG);

	/**
	 * Receives each key/value pair parsed from a response body; request's anonymous implementation
	 * copies every pair into the PushSdkApiResponse it returns.
	 */
	interface ApiParseListener {
		void onKeyValue(String key, String value);
	}

    private static final String TAG = "PushApiClient";

    private final String userAgent;
	private final Context context;
	private final PushSdkStorage storage;
	private final String packageName;
    private String apiHost;
	private String serviceId;
    private boolean usesSSL = true;

    public PushApiClient(final Context context, final String packageName,
			final String userAgent, final String apiHost,
			final String serviceId, final PushSdkStorage storage,
            final boolean usesSSL) {
		this.userAgent = userAgent;
		this.context = context;
		this.storage = storage;
		this.packageName = packageName;
        this.apiHost = apiHost;
		this.serviceId = serviceId;
        this.usesSSL = usesSSL;
	}

	/**
	 * Sends the request and returns the parsed response, or null on a communication error.
	 */
	public PushSdkApiResponse request(final PushSdkApiRequest apiRequest) {
        final PushApiType apiType = apiRequest.getApiType();
        // The request is handed this client so it can read the host, SSL flag and other values
        // through the getters. A null URL is thrown as an exception, whereas network failures
        // return null.
        final String requestUrl = apiRequest.createApiUri(this);
        if (requestUrl == null) {
            throw new NullPointerException("apiRequest.createApiUri(...) return null");
        }
		final ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		apiRequest.generateRequest(params);

		final PushSdkApiResponse apiResponse = new PushSdkApiResponse();
		// A new client is made for every call, and the finally block closes it on every path.
		AndroidHttpClient httpClient = AndroidHttpClient.newInstance(userAgent, context);

		HttpEntity entity = null;
		String response;
		try {
			// The method string is matched exactly; any other value, such as "PUT", ends in
			// PushSdkException instead of a request.
			if (apiType.getMethod().equals("POST")) {
				final HttpPost httpPost = new HttpPost(requestUrl);
				// Signing adds headers only, so it can run before the body is attached.
				signRequest(httpPost);
				httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				final HttpResponse httpResponse = httpClient.execute(httpPost);
				apiResponse.setStatusLine(httpResponse.getStatusLine());
				entity = httpResponse.getEntity();
				// The status code is not checked here. A non-200 body is still parsed and
				// returned, and callers read the stored status line to tell the difference.
				response = EntityUtils.toString(entity);
				logApiRequestAndResponse(apiType.name(), httpPost, httpResponse,
						response);
			} else if (apiType.getMethod().equals("GET")) {
				final HttpEntity paramEntity = new UrlEncodedFormEntity(params, "UTF-8");
				final String queryString = EntityUtils.toString(paramEntity);
				String url = requestUrl;
                if (queryString != null && !"".equals(queryString)) {
					url += (requestUrl.contains("?")) ? "&" : "?";
					url += queryString;
				}

				final HttpGet httpGet = new HttpGet(url);
				signRequest(httpGet);
				HttpResponse httpResponse = httpClient.execute(httpGet);
				apiResponse.setStatusLine(httpResponse.getStatusLine());
				entity = httpResponse.getEntity();
				response = EntityUtils.toString(entity);
				logApiRequestAndResponse(apiType.name(), httpGet, httpResponse,
						response);
			} else {
                throw new PushSdkException("Internal error. (E9999)");
			}
            PushSdkApiBase.parseApiResponse(response, new ApiParseListener() {
						@Override
					public void onKeyValue(String key, String value) {
						apiResponse.put(key, value);
					}
			});

		} catch (final UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		} catch (final IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// consumeContent releases the connection's content even if parsing threw; a failure
			// here is only printed.
			if (entity != null) {
				try {
					entity.consumeContent();
				} catch (final IOException e) {
					e.printStackTrace();
				}
			}
			if (httpClient != null) {
				httpClient.close();
			}
		}
		return apiResponse;
	}

	private void signRequest(final HttpRequest httpRequest) {
		// The device-ID header is sent only after storage holds an ID.
		if (storage.getDeviceId() != null) {
			httpRequest.addHeader("X-DEVICE-ID", storage.getDeviceId());
		}
		httpRequest.addHeader("X-DEVICE-TYPE", "1");
		httpRequest.addHeader("X-DEVICE-NAME", this.getDeviceName());
		httpRequest.addHeader("X-OS-TYPE", "1");
		httpRequest.addHeader("X-OS-VERSION", Build.VERSION.RELEASE);
		httpRequest.addHeader("X-SERVICE-ID", this.getServiceId());
		httpRequest.addHeader("X-SDK-VERSION", "1.0.0");
		httpRequest.addHeader("X-APP-PACKAGE-NAME", this.getPackageName());
		// The timestamp and nonce are regenerated for every request.
		httpRequest.addHeader("X-AUTH-TIMESTAMP", createTimestampText());
		httpRequest.addHeader("X-AUTH-NONCE", createNonceText());

		final String authKey;
		// Before a device ID exists, the key covers serviceId+packageName, so "S1" and "com.ex"
		// give the digest of "S1com.ex". After that it covers deviceId, packageName, secretToken
		// and serviceId, in that order and with no separators.
		if (storage.getDeviceId() == null) {
			authKey = DigestUtils.sha1(this.getServiceId() + this.getPackageName());
		} else {
			authKey = DigestUtils.sha1(storage.getDeviceId()
					+ this.getPackageName() + storage.getSecretToken()
					+ this.getServiceId());
		}
		httpRequest.addHeader("X-AUTH-KEY", authKey);
	}

	/**
	 * Parses the body into a BaseApiResult backed by a new Bundle. If the result is not a success
	 * and a receiver is given, the receiver gets result code -1 with the Bundle, which carries the
	 * HTTP status under "http_status_code".
	 */
	private void handleNormalResponse(final int statusCode,
			final String response, final ResultReceiver resultReceiver)
			throws ParseException, IOException {
		final Bundle resultData = new Bundle();
		final BaseApiResult apiResult = new BaseApiResult(resultData);
		apiResult.setHttpStatusCode(statusCode);
        PushSdkApiBase.parseApiResponse(response, apiResult);

		if (!apiResult.isSuccess()) {
			if (resultReceiver != null) {
				resultData.putInt("http_status_code", statusCode);
				resultReceiver.send(-1, resultData);
			}
		}
	}

    private String createNonceText() {
		final String nonce = UUID.randomUUID().toString();
		// The random UUID is passed through DigestUtils.md5, so the header carries the digest
		// rather than the raw UUID.
		return DigestUtils.md5(nonce);
	}

    private String createTimestampText() {
        // Integer division truncates to whole seconds, so 12345678 ms becomes "12345".
        final long unixTime = System.currentTimeMillis() / 1000;
        return Long.toString(unixTime);
	}

	/**
	 * ベースURL＋apiの通信失敗時の処理
	 */
	private Intent createNetworkErrorFeedbackIntent(final String action) {
		final Intent intent = new Intent(action);
        intent.putExtra("code", 30000);
		intent.putExtra("message", "サーバとの通信に失敗しました");
		return intent;
	}

	public PushSdkStorage getStorage() {
		return storage;
	}

	public String getServiceId() {
		return serviceId;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getDeviceName() {
		// The three build fields are joined with single spaces and sent as the X-DEVICE-NAME
		// header.
		return Build.BRAND + " " + Build.MODEL + " " + Build.MANUFACTURER;
	}

    private void logApiRequestAndResponse(final String apiTypeName, final HttpRequestBase req, final HttpResponse res,
                                          final String response) {
        final int statusCode = res.getStatusLine().getStatusCode();
        // For a non-200 status, the response status, headers and body are always logged, while the
        // request line, headers and POST body are logged only in debug mode. A 200 exchange is
        // logged only in debug mode, through logger_.
        if (statusCode != 200) {
            if (PushManager.getInstance().isDebug()) {
                Log.e(TAG, "[" + apiTypeName + "] " + req.getRequestLine().toString());
				final Header[] allHeaders = req.getAllHeaders();
				for (final Header h : allHeaders) {
                    Log.e(TAG, "[" + apiTypeName + "] " + h.getName() + ": " + h.getValue());
				}
				if (req instanceof HttpPost) {
					final HttpPost post = (HttpPost) req;
					// A UrlEncodedFormEntity is repeatable, so its body can be read again after it
					// has been sent.
					final HttpEntity entity = post.getEntity();
					if (entity != null) {
						try {
                            Log.e(TAG, "[" + apiTypeName + "] " + EntityUtils.toString(entity));
						} catch (final ParseException e) {
							e.printStackTrace();
						} catch (final IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
            // 異常系デバッグ
            Log.e(TAG, "[" + apiTypeName + "] " + res.getStatusLine().toString());
			final Header[] allHeaders = res.getAllHeaders();
			for (final Header h : allHeaders) {
                Log.e(TAG, "[" + apiTypeName + "] " + h.getName() + ": " + h.getValue());
			}
            Log.e(TAG, "[" + apiTypeName + "] " + response);
        } else if (PushManager.getInstance().isDebug()) {
            logger_.log("[" + apiTypeName + "] " + req.getRequestLine().toString());
			final Header[] allHeaders = req.getAllHeaders();
			for (final Header h : allHeaders) {
                logger_.log("[" + apiTypeName + "] " + h.getName() + ": " + h.getValue());
			}
            logger_.log("[" + apiTypeName + "]"); // 余計な一行を分離
			if (req instanceof HttpPost) {
				final HttpPost post = (HttpPost) req;
				final HttpEntity entity = post.getEntity();
				if (entity != null) {
					try {
                        logger_.log("[" + apiTypeName + "] " + EntityUtils.toString(entity));
					} catch (final ParseException e) {
						e.printStackTrace();
					} catch (final IOException e) {
						e.printStackTrace();
					}
				}
			}
            logger_.log("[" + apiTypeName + "]"); // 余計な一行を分離
            logger_.log("[" + apiTypeName + "] " + res.getStatusLine().toString());
			final Header[] allHeaders2 = res.getAllHeaders();
			for (final Header h : allHeaders2) {
                logger_.log("[" + apiTypeName + "] " + h.getName() + ": " + h.getValue());
			}
            logger_.log("[" + apiTypeName + "]"); // 余計な一行を分離

            // The body is split on newlines so each line carries the API-type prefix in the log.
            final String[] split = response.split("\n");
			for (String s : split) {
                logger_.log("[" + apiTypeName + "] " + s);
			}
		}
	}

    public String getApiHost() {
        return apiHost;
    }

    public boolean isUsesSSL() {
        return usesSSL;
    }


}
