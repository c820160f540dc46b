/*
 * Static helpers for SDK data: they tag map or JSON values with a type prefix, cut long strings,
 * convert between JSONObject and Map, format UTC timestamps, make time-led UUIDs, derive the SDK's
 * init state from two registry flags and read notification settings. getMapFromJSONObject feeds
 * the JSON overload of parseValueWithDataType, and the two swap JSONObject.NULL and null in
 * opposite directions, so a JSON null comes out as JSON null again. No state is shared; each call
 * builds new objects.
 */
package io.selvedex.sdk.utils;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import io.selvedex.sdk.data.DataRegistry;
import io.selvedex.sdk.domain.model.InitState;
import io.selvedex.sdk.param.ParamKey;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CommonUtils {
    public static final int MAX_VALUE_LENGTH = 1024;

    /**
     * PREFIX writes each value as "type:value", e.g. "long:5" or "string:abc".
     */
    public enum FixType {
        PREFIX
    }

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static String getCurrentUTCInDBFormat() {
        // A new formatter on each call, so no SimpleDateFormat, which is not thread-safe, is
        // shared; Locale.US keeps the digits ASCII on any device locale.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    /**
     * A random UUID whose high half is the current time in ms, so ids sort by creation time.
     */
    public static String randomUUIDWithCurrentTime() {
        // The time fills the first three groups of the printed UUID; only the low 64 bits are
        // random.
        return new UUID(System.currentTimeMillis(), UUID.randomUUID().getLeastSignificantBits()).toString();
    }

    /**
     * A null map gives an empty object; an entry whose put throws is skipped and the rest are
     * still written.
     */
    public static JSONObject parseValueWithDataType(Map<String, Object> map, FixType fixType) {
        JSONObject result = new JSONObject();
        if (map == null) {
            return result;
        }
        for (Map.Entry<String, Object> e : map.entrySet()) {
            try {
                result.put(e.getKey(), withType(e.getValue()));
            } catch (JSONException ignored) {
            }
        }
        return result;
    }

    public static JSONObject parseValueWithDataType(JSONObject json, FixType fixType) {
        // JSON null becomes null in the map, and withType turns it back into JSONObject.NULL.
        return parseValueWithDataType(getMapFromJSONObject(json), fixType);
    }

    private static Object withType(Object v) {
        // Nulls and nested objects or arrays pass without a prefix, and their inner values are not
        // tagged.
        if (v == null || v == JSONObject.NULL || v instanceof JSONObject || v instanceof JSONArray) {
            return v == null ? JSONObject.NULL : v;
        }
        // All integer widths share the long tag: Integer 5 gives "long:5", 2.5f gives
        // "double:2.5", and anything else, Character included, falls to "string:".
        if (v instanceof Integer || v instanceof Long || v instanceof Short || v instanceof Byte) {
            return "long:" + v;
        }
        if (v instanceof Float || v instanceof Double) {
            return "double:" + v;
        }
        if (v instanceof Boolean) {
            return "boolean:" + v;
        }
        return "string:" + v;
    }

    /**
     * Cuts string values to MAX_VALUE_LENGTH characters.
     */
    public static JSONObject truncate(JSONObject json) throws JSONException {
        // Only top-level strings are cut: one of 1500 chars keeps its first 1024, and nested
        // objects are copied as they are.
        JSONObject result = new JSONObject();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object v = json.get(key);
            if (v instanceof String && ((String) v).length() > MAX_VALUE_LENGTH) {
                v = ((String) v).substring(0, MAX_VALUE_LENGTH);
            }
            result.put(key, v);
        }
        return result;
    }

    public static String convertNullStringToNull(String s) {
        // Only the exact text "null" maps to null; "NULL" or "" come back as given.
        return "null".equals(s) ? null : s;
    }

    public static Map<String, Object> getMapFromJSONObject(JSONObject json) {
        Map<String, Object> map = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object v = json.opt(key);
            map.put(key, v == JSONObject.NULL ? null : v);
        }
        return map;
    }

    /**
     * Stopped marks a local delete; STOPPED_SERVER_SYNC is whether the server holds the SDK as
     * stopped (set by a synced delete, left by a failed restart).
     */
    public static int getInitState(DataRegistry registry) {
        boolean stopped = registry.getBoolean(ParamKey.BOOLEAN_IS_SDK_STOPPED);
        boolean serverStopped = registry.getBoolean(ParamKey.BOOLEAN_IS_SDK_STOPPED_SERVER_SYNC);
        // Both flags give DELETE_SYNCED, the local stop alone DELETE_PENDING, the server flag
        // alone INIT_RESTART_PENDING, and neither ACTIVE.
        if (stopped) {
            return serverStopped ? InitState.DELETE_SYNCED : InitState.DELETE_PENDING;
        }
        return serverStopped ? InitState.INIT_RESTART_PENDING : InitState.ACTIVE;
    }

    public static boolean areNotificationsEnabled(Context context) {
        // NotificationManager.areNotificationsEnabled exists from API 24, so older devices count
        // as enabled; a missing service counts as disabled.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return true;
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return nm != null && nm.areNotificationsEnabled();
    }
}
