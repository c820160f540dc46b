/*
 * Caches a ThrowingSupplier's result using double-checked locking on this instance, and the
 * volatile field lets the unlocked first read see a fully published value. A null result is stored
 * but not treated as cached, so the next get calls the delegate again. A thrown ComponentException
 * leaves the value null and the delegate in place for a retry.
 */
package io.selvedex.sdk.component;

public final class LazySupplier<T> implements ThrowingSupplier<T> {

    public volatile T value;
    public ThrowingSupplier<? extends T> delegate;

    public LazySupplier(ThrowingSupplier<? extends T> delegate) {
        this.delegate = delegate;
    }

    public static <T> LazySupplier<T> of(ThrowingSupplier<? extends T> supplier) {
        return new LazySupplier<>(supplier);
    }

    @Override
    public T get() throws ComponentProvider.ComponentException {
        T result = value;

        if (result == null) {
            synchronized (this) {
                result = value;
                if (result == null) {
                    result = delegate.get();
                    value = result;
                    if (result != null) {
                        // The delegate is dropped only after a non-null result, since no later
                        // call will need it.
                        delegate = null;
                    }
                }
            }
        }

        return result;
    }
}
