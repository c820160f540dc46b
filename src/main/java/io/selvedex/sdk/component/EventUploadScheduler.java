/*
 * Runs a repeating Timer that calls update(null) on every observer each interval, and registers
 * itself with ComponentRegistry so that a global stop cancels it. start does nothing while a timer
 * exists. stop cancels the timer and clears the observers, so observers must be added again after
 * a restart.
 */
package io.selvedex.sdk.component;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public final class EventUploadScheduler implements Stoppable {
    public int defaultIntervalSeconds = 30;

    /**
     * Computed once at construction as 30 * 1000 * 2 = 60000 ms, so later changes to
     * defaultIntervalSeconds do not affect it; the first run also waits one full interval.
     */
    public int uploadIntervalMillis = defaultIntervalSeconds * 1000 * 2;
    /**
     * Queued events, counted in packages of 10, that make EventQueue.tryUpload send at once.
     */
    public int uploadCount = 30;
    public ArrayList<IObserver<Void>> observers = new ArrayList<>();
    public Timer timer;

    public EventUploadScheduler() {
        ComponentRegistry.InstanceHolder.getInstance().register(this);
    }

    public void start() {
        if (timer == null) {
            timer = new Timer();
            timer.schedule(
                new TimerTask() {
                    @Override
                    public void run() {
                        AbxLog.d("Trying to upload events every " + (uploadIntervalMillis / 1000) + " seconds.", true);
                        notifyObservers();
                    }
                },
                uploadIntervalMillis,
                uploadIntervalMillis);
        }
    }

    public void notifyObservers() {
        for (IObserver<Void> o : observers) {
            o.update(null);
        }
    }

    @Override
    public void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
            observers.clear();
        }
    }

    public static final class InstanceHolder {
        public static final EventUploadScheduler instance = new EventUploadScheduler();

        public static EventUploadScheduler getInstance() {
            return InstanceHolder.instance;
        }
    }
}
