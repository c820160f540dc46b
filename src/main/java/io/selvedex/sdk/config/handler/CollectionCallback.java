package io.selvedex.sdk.config.handler;

/**
 * Told when a config handler has collected its values.
 */
public interface CollectionCallback {
    void onInitialized();
}
