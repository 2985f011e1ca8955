/*
 * Hashes text into a 40-character lower-case hex SHA-1 string.
 */
package com.bellemex.internal.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EncryptionUtil {

    /**
     * Lower-case hex SHA-1 of the UTF-8 text.
     */
    public static String convertToSha1(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x writes each byte as two hex digits, padding with a zero, so 10 gives 0a and
                // a byte of -1 gives ff.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-1, so this is not expected, and it is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
    }
}
