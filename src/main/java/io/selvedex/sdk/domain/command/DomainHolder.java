/*
 * Carries a DomainContext in a public, mutable field and has no behavior of its own.
 */
package io.selvedex.sdk.domain.command;

import io.selvedex.sdk.domain.DomainContext;

public final class DomainHolder {
    public DomainContext domain;

    public DomainHolder(DomainContext domain) {
        this.domain = domain;
    }
}
