/*
 * Single-method callback that hands one value to the listener, so a lambda can implement it.
 */
package io.selvedex.sdk.component;

@FunctionalInterface
public interface IObserver<T> {
    void update(T value);
}
