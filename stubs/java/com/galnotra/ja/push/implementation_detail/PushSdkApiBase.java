// Stand-in for the push SDK's PushSdkApiBase (com.galnotra.ja.push), outside code that can't be
// had: it reads the push server's answers, one "key=value" pair a line.
package com.galnotra.ja.push.implementation_detail;

public class PushSdkApiBase {
    static void parseApiResponse(String response, PushApiClient.ApiParseListener listener) {
        for (String line : response.split("\n")) {
            int eq = line.indexOf('=');
            if (eq > 0) {
                listener.onKeyValue(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            }
        }
    }
}
