/*
 * A typed registry value kept as a string. The constructor stringifies the value and takes the
 * type from the key. asLong and asBoolean parse it back and throw ParamTypeException when the type
 * or text doesn't fit. toJson writes the entry as stored.
 */
package io.selvedex.sdk.param;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One registry value, kept as its string form; the value type comes from the key, so an entry
 * rebuilt from its stored string reads the same.
 */
public final class ParamEntry<T> {
    public final ParamKey key;
    public final String srcValue;
    public final DataType valueType;
    public final int priority;
    public final String provider;
    public final boolean persistence;

    public ParamEntry(ParamKey key, T value, int priority, String provider, boolean persistence) {
        this.key = key;
        // For example, a Boolean true becomes "true" and 42 becomes "42"; null stays null.
        this.srcValue = value == null ? null : String.valueOf(value);
        this.valueType = key == null ? null : key.type;
        this.priority = priority;
        this.provider = provider;
        this.persistence = persistence;
    }

    public long asLong() throws ParamTypeException {
        // INT keys are accepted too, so an INT entry of "42" gives 42L, while "4.2" fails parsing
        // and throws.
        if ((valueType != DataType.LONG && valueType != DataType.INT) || srcValue == null) {
            throw new ParamTypeException();
        }
        try {
            return Long.parseLong(srcValue);
        } catch (NumberFormatException e) {
            throw new ParamTypeException();
        }
    }

    public boolean asBoolean() throws ParamTypeException {
        if (valueType != DataType.BOOLEAN || srcValue == null) {
            throw new ParamTypeException();
        }
        // Any text other than "true", ignoring case, reads as false; "yes" gives false.
        return Boolean.parseBoolean(srcValue);
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("key", key.code);
        // org.json drops a null value, so a null srcValue or provider leaves out that field.
        json.put("src_value", srcValue);
        json.put("provider", provider);
        json.put("priority", priority);
        json.put("is_persistence", persistence);
        return json;
    }

    public static final class ParamTypeException extends Exception {
    }
}
