/*
 * Calls a ThrowingSupplier and turns any Exception it throws into an empty MaybeValue, so callers
 * get either the value or nothing. The static tryGet returns the MaybeValue, while the instance
 * tryGet passes a present value to an observer. A supplier that returns null also yields a holder
 * that ifPresent treats as empty.
 */
package io.selvedex.sdk.component;

public final class SafeSupplier<T> {
    public static <T> MaybeValue<? extends T> tryGet(ThrowingSupplier<? extends T> supplier) {
        return new SafeSupplier<>(supplier).attempt();
    }

    public static <T> SafeSupplier<T> of(ThrowingSupplier<? extends T> supplier) {
        return new SafeSupplier<>(supplier);
    }

    /**
     * Passes the value to the consumer, or does nothing when the supplier fails or gives null.
     */
    public void tryGet(IObserver<? super T> consumer) {
        attempt().ifPresent(consumer);
    }

    public final ThrowingSupplier<? extends T> provider;

    public SafeSupplier(ThrowingSupplier<? extends T> provider) {
        this.provider = provider;
    }

    private MaybeValue<T> attempt() {
        try {
            T t = provider.get();
            return MaybeValue.of(t);
        } catch (Exception e) {
            return MaybeValue.empty();
        }
    }
}
