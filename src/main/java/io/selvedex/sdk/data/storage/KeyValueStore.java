/*
 * Minimal string key-value storage through which DataRegistry saves its registry JSON.
 */
package io.selvedex.sdk.data.storage;

public interface KeyValueStore {
    void putString2(String key, String value);
    String getString(String key);
    void clear2();
}
