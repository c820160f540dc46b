package io.selvedex.sdk.domain.command;

import io.selvedex.sdk.domain.DomainContext;

/**
 * Holds the domain. The initializer calls flushEvents() on it directly.
 */
public final class StartupHolder {
    public DomainContext domain;

    public StartupHolder(DomainContext domain) {
        this.domain = domain;
    }
}
