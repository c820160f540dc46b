/*
 * Shared holder, reached through InstanceHolder, for an atomic flag that starts false and a
 * parameter map that starts null; this class only stores them and never reads or sets them.
 */
package io.selvedex.sdk.component;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public final class FlagStore {
    public AtomicBoolean flag = new AtomicBoolean(false);
    public Map<String, Object> params;

    public FlagStore() {
    }

    public static final class InstanceHolder {
        public static final FlagStore instance = new FlagStore();

        public static FlagStore getInstance() {
            return FlagStore.InstanceHolder.instance;
        }
    }
}
