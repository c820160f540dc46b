/*
 * Holds one shared list of Boolean observers, reached through InstanceHolder; nothing in this
 * class notifies them, so callers work with the list directly.
 */
package io.selvedex.sdk.component;

import java.util.ArrayList;
import java.util.List;

public final class BooleanObservable {
    public List<IObserver<Boolean>> observers = new ArrayList<>();

    public BooleanObservable() {
    }

    public static final class InstanceHolder {
        public static final BooleanObservable instance = new BooleanObservable();

        public static BooleanObservable getInstance() {
            return InstanceHolder.instance;
        }
    }
}
