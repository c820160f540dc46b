/*
 * Keeps a store, a DeeplinkValidator reference and a public observer list that starts empty and is
 * filled from outside. notifyObservers forwards each event to every observer in list order.
 */
package io.selvedex.sdk.component.tracking;

import io.selvedex.sdk.component.DeeplinkValidator;
import io.selvedex.sdk.component.IObserver;
import io.selvedex.sdk.data.DataRegistry;
import io.selvedex.sdk.domain.model.Event;

import java.util.ArrayList;
import java.util.List;

/**
 * 등록된 옵저버들에게 이벤트를 전달합니다.
 */
public final class ObserverHub {
    public List<IObserver<Event>> observers;
    public DataRegistry store;
    public DeeplinkValidator dailyOpenChecker;

    public ObserverHub(DataRegistry store, DeeplinkValidator dailyOpenChecker) {
        this.store = store;
        this.dailyOpenChecker = dailyOpenChecker;
        observers = new ArrayList<>();
    }

    /**
     * Delivery runs synchronously on the caller's thread, so an exception from one observer stops
     * delivery to the rest.
     */
    public void notifyObservers(Event event) {
        for (IObserver<Event> observer : observers) {
            observer.update(event);
        }
    }
}
