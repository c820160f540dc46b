/*
 * Command object built around one callback: every execute call on an instance reports through the
 * same ResultCallback, and execute itself always returns null.
 */
package io.selvedex.sdk.domain.command;

import io.selvedex.sdk.component.ResultCallback;
import io.selvedex.sdk.domain.DomainContext;

/**
 * Passes a string and the stored callback to the domain's deleteUserData().
 */
public final class StringCallbackAction {
    public final DomainContext domain;
    /**
     * Final and set once, so the domain receives this same callback on every execute call.
     */
    public final ResultCallback<Void> callback;

    public StringCallbackAction(DomainContext domain, ResultCallback<Void> callback) {
        this.domain = domain;
        this.callback = callback;
    }

    public Void execute(String param) {
        domain.deleteUserData(param, callback);
        return null;
    }
}
