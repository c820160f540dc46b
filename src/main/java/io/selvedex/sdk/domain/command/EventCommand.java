/*
 * Forwards an Event to the held domain's logEvent and returns null, so the call has a Void result.
 */
package io.selvedex.sdk.domain.command;

import io.selvedex.sdk.domain.DomainContext;
import io.selvedex.sdk.domain.model.Event;

public final class EventCommand {
    public DomainContext domain;

    public EventCommand(DomainContext domain) {
        this.domain = domain;
    }

    public Void track(Event event) {
        domain.logEvent(event);
        return null;
    }
}
