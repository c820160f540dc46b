/*
 * Single-method callback that hands two values to the listener in one call, so a lambda can
 * implement it.
 */
package io.selvedex.sdk.component;

@FunctionalInterface
public interface IPairObserver<A, B> {
    void update(A first, B second);
}
