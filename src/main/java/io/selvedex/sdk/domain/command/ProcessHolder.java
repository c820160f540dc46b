/*
 * Carries a DomainContext in a public, mutable field and defines no methods beyond its
 * constructor.
 */
package io.selvedex.sdk.domain.command;

import io.selvedex.sdk.domain.DomainContext;

public final class ProcessHolder {
    public DomainContext domain;

    public ProcessHolder(DomainContext domain) {
        this.domain = domain;
    }
}
