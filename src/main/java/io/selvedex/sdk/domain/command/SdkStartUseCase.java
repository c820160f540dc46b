package io.selvedex.sdk.domain.command;

import io.selvedex.sdk.domain.DomainContext;

/**
 * Holds the domain. The active state starts it once through this holder.
 */
public final class SdkStartUseCase {
    public DomainContext domain;

    public SdkStartUseCase(DomainContext domain) {
        this.domain = domain;
    }
}
