/*
 * Minimal optional wrapper that runs an observer with its value only when that value is non-null.
 * empty() returns the single shared EMPTY instance cast to any type, which works because it holds
 * nothing. of(null) gives a holder that behaves as empty.
 */
package io.selvedex.sdk.component;

public final class MaybeValue<T> {
    public static final MaybeValue<?> EMPTY = new MaybeValue<>();

    public static <T> MaybeValue<T> of(T value) {
        return new MaybeValue<>(value);
    }

    @SuppressWarnings("unchecked")
    public static <T> MaybeValue<T> empty() {
        return (MaybeValue<T>) EMPTY;
    }

    public final T value;

    public MaybeValue(T value) {
        this.value = value;
    }

    public MaybeValue() {
        this.value = null;
    }

    public void ifPresent(IObserver<? super T> session) {
        if (value != null) {
            session.update(value);
        }
    }
}
