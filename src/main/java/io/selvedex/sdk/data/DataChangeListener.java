/*
 * Callback that DataRegistry invokes with each accepted entry for a registered key.
 */
package io.selvedex.sdk.data;

import io.selvedex.sdk.param.ParamEntry;

@FunctionalInterface
public interface DataChangeListener {
    void onChange(ParamEntry entry);
}
