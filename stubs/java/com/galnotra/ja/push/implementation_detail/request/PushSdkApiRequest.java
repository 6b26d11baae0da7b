// Stand-in for the push SDK's PushSdkApiRequest (com.galnotra.ja.push), outside code that can't be
// had: one call of the push server, its API, URL and parameters.
package com.galnotra.ja.push.implementation_detail.request;

import com.galnotra.ja.push.implementation_detail.PushApiClient;
import com.galnotra.ja.push.implementation_detail.PushApiType;

import org.apache.http.NameValuePair;

import java.util.List;

public abstract class PushSdkApiRequest {
    public abstract PushApiType getApiType();

    public abstract void generateRequest(List<NameValuePair> params);

    /** The API's URL on the client's push server. */
    public String createApiUri(PushApiClient client) {
        return (client.isUsesSSL() ? "https://" : "http://") + client.getApiHost() + "/push/"
                + getApiType().name().toLowerCase(java.util.Locale.US);
    }
}
