/*
 * Answers whether an event name is reserved, judged from the name alone.
 */
package io.selvedex.sdk.config.handler;

public interface EventFilter {
    boolean isReserved(String eventName);
}
