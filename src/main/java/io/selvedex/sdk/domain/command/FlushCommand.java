package io.selvedex.sdk.domain.command;

import io.selvedex.sdk.domain.DomainContext;

/**
 * Wraps the domain's requestGdprForget() so it can be run as a command.
 */
public final class FlushCommand {
    public DomainContext domain;

    public FlushCommand(DomainContext domain) {
        this.domain = domain;
    }

    public Void flush() {
        domain.requestGdprForget();
        return null;
    }
}
