package io.selvedex.sdk.domain.command;

import io.selvedex.sdk.domain.DomainContext;

/**
 * Wraps the domain's requestAppConfig(). The initializer runs it on every initialize.
 */
public final class ClearCommand {
    public DomainContext domain;

    public ClearCommand(DomainContext domain) {
        this.domain = domain;
    }

    public Void clear() {
        domain.requestAppConfig();
        return null;
    }
}
