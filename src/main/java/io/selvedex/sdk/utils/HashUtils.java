/*
 * Turns text into a fixed 64-character SHA-256 hex digest.
 */
package io.selvedex.sdk.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class HashUtils {
    /**
     * Lower-case hex SHA-256 of the UTF-8 text.
     */
    public static String hash(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            // String.valueOf makes a null hash as the text "null"; %02x keeps leading zeros and
            // prints negative bytes unsigned, so -1 gives "ff".
            for (byte b : MessageDigest.getInstance("SHA-256").digest(String.valueOf(text).getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
