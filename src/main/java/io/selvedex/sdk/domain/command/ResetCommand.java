package io.selvedex.sdk.domain.command;

import io.selvedex.sdk.domain.DomainContext;

/**
 * Wraps the domain's onStart() so it can be run as a command.
 */
public final class ResetCommand {
    public DomainContext domain;

    public ResetCommand(DomainContext domain) {
        this.domain = domain;
    }

    public Void reset() {
        domain.onStart();
        return null;
    }
}
