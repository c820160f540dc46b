/*
 * Holds one shared list of String observers plus a Handler bound to the main Looper, reached
 * through InstanceHolder's eagerly created instance.
 */
package io.selvedex.sdk.component;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class MainThreadObservable {
    /**
     * Plain ArrayList, read directly by DeeplinkDispatchTask when it dispatches.
     */
    public List<IObserver<String>> observers = new ArrayList<>();
    public Handler mainHandler;

    public static final class InstanceHolder {
        public static final MainThreadObservable INSTANCE = new MainThreadObservable();

        public static MainThreadObservable getInstance() {
            return INSTANCE;
        }
    }

    public MainThreadObservable() {
        mainHandler = new Handler(Looper.getMainLooper());
    }


}
