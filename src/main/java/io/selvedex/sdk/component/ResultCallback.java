/*
 * Callback with separate success and failure methods, both receiving a value of the same type.
 */
package io.selvedex.sdk.component;

public interface ResultCallback<T> {
    void onSuccess(T result);
    void onFailure(T result);
}
