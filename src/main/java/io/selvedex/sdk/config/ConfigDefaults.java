package io.selvedex.sdk.config;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

/**
 * Values used until the server config says otherwise.
 */
public final class ConfigDefaults {
    public static final JSONArray blockedEvents = new JSONArray();

    /**
     * The decoded config texts the server may send, with their values: the numbers 0 to 3600.
     */
    public static final Map<String, Integer> colorValues = new HashMap<>();

    static {
        for (int i = 0; i <= 3600; i++) {
            colorValues.put(String.valueOf(i), i);
        }
    }
}
