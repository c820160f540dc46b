package io.selvedex.sdk.network;

/**
 * Carries the callback told whether a socket exchange succeeded.
 */
public final class CallbackHolder {
    public interface Callback {
        void onComplete();

        void onError();
    }

    public final Callback listener;

    public CallbackHolder(Callback listener) {
        this.listener = listener;
    }
}
