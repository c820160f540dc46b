package io.selvedex.sdk.domain.exception;

/**
 * Thrown by a configuration state for a command it can't run yet.
 */
public final class NotImplementedException extends RuntimeException {
}
