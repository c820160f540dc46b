package io.selvedex.sdk.param;

/**
 * The value type of a ParamKey, named by the prefix of the key.
 */
public enum DataType {
    BOOLEAN, INT, LONG, DOUBLE, STRING
}
