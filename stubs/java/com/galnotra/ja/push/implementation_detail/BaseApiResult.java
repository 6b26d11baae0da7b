// Stand-in for the push SDK's BaseApiResult (com.galnotra.ja.push), outside code that can't be
// had: an answer of the push server kept in a Bundle; it succeeded when the status is 200 and its
// result is 0.
package com.galnotra.ja.push.implementation_detail;

import android.os.Bundle;

public class BaseApiResult implements PushApiClient.ApiParseListener {
    private final Bundle data_;
    private int httpStatusCode_;

    public BaseApiResult(Bundle data) {
        data_ = data;
    }

    public void setHttpStatusCode(int code) {
        httpStatusCode_ = code;
    }

    public boolean isSuccess() {
        return httpStatusCode_ == 200 && "0".equals(data_.getString("result"));
    }

    @Override
    public void onKeyValue(String key, String value) {
        data_.putString(key, value);
    }
}
