package io.selvedex.sdk.domain.command;

import io.selvedex.sdk.domain.DomainContext;

/**
 * Wraps the domain's reset() so it can be run as a command.
 */
public final class ResetCommand {
    public DomainContext domain;

    public ResetCommand(DomainContext domain) {
        this.domain = domain;
    }

    public Void reset() {
        domain.reset();
        return null;
    }
}
