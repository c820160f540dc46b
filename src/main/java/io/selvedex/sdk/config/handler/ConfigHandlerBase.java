/*
 * Base for config handlers that read and write the shared DataRegistry. Subclasses supply handle
 * and apply, while the put helpers wrap each value in a ParamEntry tagged with 5 and the runtime
 * subclass name.
 */
package io.selvedex.sdk.config.handler;

import io.selvedex.sdk.data.DataRegistry;
import io.selvedex.sdk.param.ParamEntry;
import io.selvedex.sdk.param.ParamKey;

public abstract class ConfigHandlerBase {
    public DataRegistry store;

    public ConfigHandlerBase(DataRegistry store) {
        this.store = store;
    }

    public abstract void handle(CollectionCallback callback);
    public abstract void apply();
    public final String getString(ParamKey key) {
        // Passes null as the default for a missing key.
        return this.store.getString(key, null);
    }

    public final void putString(ParamKey key, String value, boolean save) {
        this.store.put(new ParamEntry(key, value, 5, this.getClass().getName(), save));
    }

    /**
     * Integers and booleans are stored as text, so a null value throws NullPointerException at
     * toString.
     */
    public final void putInt(ParamKey key, Integer value, boolean save) {
        this.store.put(new ParamEntry(key, value.toString(), 5, this.getClass().getName(), save));
    }

    public final void putBoolean(ParamKey key, Boolean value, boolean save) {
        this.store.put(new ParamEntry(key, value.toString(), 5, this.getClass().getName(), save));
    }
}
