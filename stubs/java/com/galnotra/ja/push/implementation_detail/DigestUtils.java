// Stand-in for the push SDK's DigestUtils (com.galnotra.ja.push), outside code that can't be had:
// hex digests, handed on to commons-codec.
package com.galnotra.ja.push.implementation_detail;

public class DigestUtils {
    static String sha1(String text) {
        return org.apache.commons.codec.digest.DigestUtils.sha1Hex(text);
    }

    static String md5(String text) {
        return org.apache.commons.codec.digest.DigestUtils.md5Hex(text);
    }
}
