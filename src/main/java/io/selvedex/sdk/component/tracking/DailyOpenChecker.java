/*
 * Holds the state shared with the daily-first-open timer task: the last seen date, whether a daily
 * first open is pending, and an observer list. The constructor registers the instance with the
 * component registry. stop cancels the timer if one is set, and notifyObservers passes events to
 * each observer in list order.
 */
package io.selvedex.sdk.component.tracking;

import io.selvedex.sdk.component.ComponentRegistry;
import io.selvedex.sdk.component.IObserver;
import io.selvedex.sdk.component.Stoppable;
import io.selvedex.sdk.data.DataRegistry;
import io.selvedex.sdk.domain.DomainContext;
import io.selvedex.sdk.domain.model.Event;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * 날짜가 바뀌었는지 체크하고, 데일리 첫 오픈 이벤트를 전송 시키기 위한 클래스
 */
public final class DailyOpenChecker implements Stoppable {
    public Timer timer;
    public DataRegistry store;
    public DomainContext sessionController;
    public List<IObserver<Event>> observers;
    public String lastDate = null;
    /**
     * A Boolean rather than a boolean, so null means not yet loaded; SessionTimerTask fills it
     * from the store on its first run.
     */
    public Boolean firstOpenSent;

    public DailyOpenChecker(DataRegistry store, DomainContext sessionController) {
        this.store = store;
        this.sessionController = sessionController;
        this.observers = new ArrayList<>();
        ComponentRegistry.InstanceHolder.getInstance().register(this);
    }

    /**
     * 타이머를 중지 시킨다.
     */
    @Override
    public void stop() {
        // The field is read once into a local, so the null check and the cancel act on the same
        // Timer.
        Timer timer = this.timer;
        if (timer != null) {
            timer.cancel();
            this.timer = null;
        }
    }

    public void notifyObservers(Event event) {
        for (IObserver<Event> observer : observers) {
            observer.update(event);
        }
    }
}
