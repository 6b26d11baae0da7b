// Stand-in for the push SDK's PushSdkException (com.galnotra.ja.push), outside code that can't be
// had: an error inside the SDK.
package com.galnotra.ja.push;

public class PushSdkException extends RuntimeException {
    public PushSdkException(String message) {
        super(message);
    }
}
