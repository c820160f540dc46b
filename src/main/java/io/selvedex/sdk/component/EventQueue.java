/*
 * Buffers EventModel objects locally and hands them to EventQueueManager as EventPackage batches.
 * enqueue adds an event, then forwards the buffer once it holds maxBatchSize events, or forwards
 * it at once with a manager flush when the EventFilter marks the event name as reserved. The
 * constructor registers the instance with the EventUploadScheduler singleton, whose update
 * callback triggers flush. flushAll asks the manager to saveQueue instead of flush. After each
 * hand-off the queue field gets a fresh queue.
 */
package io.selvedex.sdk.component;

import io.selvedex.sdk.config.handler.EventFilter;
import io.selvedex.sdk.domain.model.EventModel;
import io.selvedex.sdk.domain.model.EventPackage;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class EventQueue implements io.selvedex.sdk.component.IObserver {
    public Queue<EventModel> queue;
    public EventFilter eventPolicy;
    public EventQueueManager eventManager;

    /**
     * Threshold for flushIfFull; with 10, the tenth buffered event turns the buffer into a batch.
     */
    public int maxBatchSize = 10;

    public EventQueue(EventQueueManager eventManager, EventFilter eventFilter) {
        super();
        this.eventManager = eventManager;
        this.eventPolicy = eventFilter;
        this.queue = new ConcurrentLinkedQueue<>();
        EventUploadScheduler.InstanceHolder.getInstance().observers.add(this);
    }

    private synchronized void flushQueue() {
        if(queue == null)
            return;

        synchronized (queue) {
            if(queue.size() > 0) {
                EventPackage eventPackage = new EventPackage(queue);
                eventManager.enqueue(eventPackage);
                eventManager.flush();
                // A new queue is assigned rather than clearing the one just passed to
                // EventPackage.
                queue = new ConcurrentLinkedQueue<>();
            } else {
                // With nothing buffered, the manager is still asked to flush what it already
                // holds.
                eventManager.flush();
            }
        }
    }

    private void flushIfFull() {
        if(queue == null)
            return;

        synchronized (queue) {
            if(queue.size() >= maxBatchSize) {
                EventPackage auxEvents = new EventPackage(queue);
                eventManager.enqueue(auxEvents);
                queue = new ConcurrentLinkedQueue<>();
            }
        }
    }

    public void flush() {
        flushQueue();
    }

    public void tryUpload() {
        EventQueueManager manager = this.eventManager;
        // The task is built from the manager and, when the threshold holds, runs directly on the
        // calling thread.
        Runnable task = new EventQueueManager$1(manager);
        EventUploadScheduler scheduler = EventUploadScheduler.InstanceHolder.getInstance();
        Queue pending = manager.eventQueue;
        AbxLog.d("EventQueue size : " + pending.size(), true);
        // The scheduler is started on every call, whether or not an upload follows.
        scheduler.start();
        // Upload once at least a tenth of the scheduler's upload count is pending
        if(pending.peek() != null && pending.size() >= scheduler.uploadCount / 10) {
            // Example: uploadCount 100 needs 10 pending entries; below 10 the integer division
            // gives 0, so any non-empty queue passes.
            AbxLog.d("Trying to upload " + scheduler.uploadCount + " events.", true);
            task.run();
        }
    }

    public void flushAll() {
        // A null queue is recreated here instead of returning early as the private flush paths do.
        if(queue == null) {
            queue = new ConcurrentLinkedQueue<EventModel>();
        }

        if(queue.size() > 0) {
            EventPackage eventPackage = new EventPackage(queue);
            eventManager.enqueue(eventPackage);
            eventManager.saveQueue();
            queue = new ConcurrentLinkedQueue<>();
        } else {
            eventManager.saveQueue();
        }
    }


    @Override
    public void update(Object status) {
        // Scheduler notifications ignore their status argument and trigger a full flush.
        flush();
    }

    public synchronized void enqueue(EventModel event) {
        if (queue == null) {
            queue = new ConcurrentLinkedQueue<>();
        } else {
            // A buffer already at maxBatchSize is packaged first, so the new event starts a fresh
            // batch.
            flushIfFull();
        }
        queue.add(event);

        // Reserved events are forwarded and flushed right away; others wait until the batch size
        // is reached.
        if(eventPolicy.isReserved(event.eventName)) {
            flushQueue();
        } else {
            flushIfFull();
        }
    }
}
