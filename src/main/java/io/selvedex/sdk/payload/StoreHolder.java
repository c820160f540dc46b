package io.selvedex.sdk.payload;

import io.selvedex.sdk.data.DataRegistry;

/**
 * Holds the registry a request is built from.
 */
public final class StoreHolder {
    public final DataRegistry store;

    public StoreHolder(DataRegistry store) {
        this.store = store;
    }
}
