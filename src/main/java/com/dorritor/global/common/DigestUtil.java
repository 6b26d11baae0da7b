/*
 * Hashes a string's UTF-8 bytes with SHA-1 and writes the 20-byte result as 40 lowercase hex
 * digits.
 */
package com.dorritor.global.common;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hex digests, used for cache file names and request signatures.
 */
public class DigestUtil {

    public static String sha1(String text) {
        try {
            // A null text throws NullPointerException.
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff makes a negative byte positive, so -1 prints as ff.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-1, so this path should not run; the checked
            // exception is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}
