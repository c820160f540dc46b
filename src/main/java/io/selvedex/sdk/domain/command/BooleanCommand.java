/*
 * Command wrapper holding a DomainContext; check hands its UserProperty straight to the domain and
 * adds no logic of its own.
 */
package io.selvedex.sdk.domain.command;

import io.selvedex.sdk.domain.DomainContext;
import io.selvedex.sdk.domain.model.UserProperty;

/**
 * Returns the domain's canShowMessage() result unchanged, including null.
 */
public final class BooleanCommand {
    public DomainContext domain;

    public BooleanCommand(DomainContext domain) {
        this.domain = domain;
    }

    public Boolean check(UserProperty userProperty) {
        return domain.canShowMessage(userProperty);
    }
}
