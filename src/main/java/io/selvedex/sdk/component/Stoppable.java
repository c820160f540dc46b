/*
 * Single-method contract that ComponentRegistry uses to stop every registered part in one call.
 */
package io.selvedex.sdk.component;

public interface Stoppable {
    void stop();
}
