package io.selvedex.sdk.utils;

import org.json.JSONObject;

public final class JsonUtils {
    /**
     * A null becomes JSONObject.NULL, so the key is written as null instead of being dropped.
     */
    public static Object toJsonValue(Object value) {
        return value == null ? JSONObject.NULL : value;
    }
}
