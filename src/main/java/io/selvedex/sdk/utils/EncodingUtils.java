package io.selvedex.sdk.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public final class EncodingUtils {
    /**
     * Base64 of the UTF-8 text without line breaks; 25 characters give 36.
     */
    public static String encode(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
