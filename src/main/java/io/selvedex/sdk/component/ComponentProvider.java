/*
 * Contract for a container that hands out the SDK's shared parts: context, configuration, state,
 * event handling, stored preferences and device collectors. Every getter except getExtras declares
 * ComponentException, so callers must handle a part that can't be supplied. A getter's return
 * type, not its name, shows which part it yields; for example, getSession returns EventQueue.
 */
package io.selvedex.sdk.component;

import android.content.Context;

import io.selvedex.sdk.component.tracking.DailyOpenChecker;
import io.selvedex.sdk.component.tracking.ObserverHub;
import io.selvedex.sdk.component.tracking.SessionManager;
import io.selvedex.sdk.configuration.ConfigContext;
import io.selvedex.sdk.config.handler.DynamicDeviceCollector;
import io.selvedex.sdk.config.handler.StaticDeviceCollector;
import io.selvedex.sdk.data.DataRegistry;
import io.selvedex.sdk.domain.DomainContext;

public interface ComponentProvider {
    void initialize();
    void release();

    Context getContext() throws ComponentException;
    void setContext(Context context);

    void setConfiguration(ConfigContext context);

    UserPropertyManager getState() throws ComponentException;

    SessionManager getTracker() throws ComponentException;

    ObserverHub getRequester() throws ComponentException;

    Logger2 getExtras();

    DataRegistry getPreferenceStore() throws ComponentException;

    DynamicDeviceCollector getApiClient() throws ComponentException;

    StaticDeviceCollector getSqlStore() throws ComponentException;

    DomainContext getSdkInfo() throws ComponentException;

    EventQueue getSession() throws ComponentException;

    DailyOpenChecker getEventLogger() throws ComponentException;

    /**
     * Carries only a message; ThrowingSupplier and LazySupplier pass it on, while SafeSupplier
     * turns it into an empty MaybeValue.
     */
    final class ComponentException extends Exception {
        public ComponentException(String message) {
            super(message);
        }
    }
}
