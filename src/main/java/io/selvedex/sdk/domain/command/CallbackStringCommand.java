/*
 * Pairs a DomainContext with a callback fixed at construction; remove passes its string and that
 * callback to the domain's restartSdk and returns null.
 */
package io.selvedex.sdk.domain.command;

import io.selvedex.sdk.component.ResultCallback;
import io.selvedex.sdk.domain.DomainContext;

public final class CallbackStringCommand {
    public final DomainContext domain;
    public final ResultCallback<Void> callback;

    public CallbackStringCommand(DomainContext domain, ResultCallback<Void> callback) {
        this.domain = domain;
        this.callback = callback;
    }

    public Void remove(String name) {
        domain.restartSdk(name, callback);
        return null;
    }
}
