/*
 * Keeps together the three references a request's common section is built from: the same registry,
 * context and device collector that DeviceInfoProvider takes.
 */
package io.selvedex.sdk.payload;

import android.content.Context;

import io.selvedex.sdk.config.handler.DynamicDeviceCollector;
import io.selvedex.sdk.data.DataRegistry;

/**
 * Holds the parts a request's common section is built from.
 */
public final class ComponentHolder {
    public final DataRegistry store;
    public final Context context;
    public final DynamicDeviceCollector sessionTracker;

    public ComponentHolder(DataRegistry store, Context context, DynamicDeviceCollector sessionTracker) {
        this.store = store;
        this.context = context;
        this.sessionTracker = sessionTracker;
    }
}
