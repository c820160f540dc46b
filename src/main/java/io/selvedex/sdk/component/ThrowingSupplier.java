/*
 * Supplier whose get may throw ComponentException; LazySupplier caches its result, and
 * SafeSupplier absorbs its failures.
 */
package io.selvedex.sdk.component;

@FunctionalInterface
public interface ThrowingSupplier<T> {
    T get() throws ComponentProvider.ComponentException;
}
