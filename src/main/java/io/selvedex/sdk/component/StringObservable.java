/*
 * Shared list of String observers reached through InstanceHolder; notifyObservers passes the given
 * value to each registered observer in list order.
 */
package io.selvedex.sdk.component;

import java.util.ArrayList;
import java.util.List;

public final class StringObservable {
    public List<IObserver<String>> observers = new ArrayList<>();

    public static final class InstanceHolder {
        public static final StringObservable INSTANCE = new StringObservable();

        public static StringObservable getInstance() {
            return INSTANCE;
        }
    }
    public StringObservable() {}

    public final void notifyObservers(final String collectedRefId) {
        for(IObserver<String> o : observers)
            o.update(collectedRefId);
    }
}
