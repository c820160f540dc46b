/*
 * Keeps a queue of event packages waiting to be sent, restores the unsent ones from storage at
 * construction, and writes them back with saveQueue. rebatch regroups events into packages of at
 * most 10 and keeps only the newest 1000 events. flush polls each queued package and passes it to
 * the EventSender2. A failed package returns through enqueue, while a sent package's uuid is
 * remembered so it is not queued again. Nothing is sent while the init state is
 * INIT_RESTART_PENDING.
 */
package io.selvedex.sdk.component;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONException;

import io.selvedex.sdk.param.ParamEntry;
import io.selvedex.sdk.param.ParamKey;
import io.selvedex.sdk.data.DataRegistry;
import io.selvedex.sdk.domain.model.EventModel;
import io.selvedex.sdk.domain.model.EventPackage;
import io.selvedex.sdk.domain.model.InitState;
import io.selvedex.sdk.utils.CommonUtils;

public final class EventQueueManager {
    public Queue<EventPackage> eventQueue;

    public DataRegistry storage;
    public EventSender2 sender;
    /**
     * Holds the uuids of packages the sender reported as sent; enqueue skips any package whose
     * uuid is here. It starts empty on each construction and is never saved.
     */
    public HashSet<String> sentPackageIds;

    public EventQueueManager(EventSender2 sender, DataRegistry storage) {
        this.storage = storage;
        this.sender = sender;
        // loadQueue reads from storage, so storage must be assigned before this call.
        this.eventQueue = loadQueue();
        AbxLog.d("getPreviousPackageQueue : " + this.eventQueue.size(), true);

        this.sentPackageIds = new HashSet<>();
    }

    public void saveQueue() {
        // Serializes the whole queue without changing it; a package whose toJson throws is logged
        // and left out instead of aborting the save.
        JSONArray eventJson = new JSONArray();
        for (EventPackage p : eventQueue) {
            try {
                eventJson.put(p.toJson());
            } catch (JSONException e) {
                AbxLog.e(Arrays.toString(e.getStackTrace()), true);
            }
        }

        this.storage.put(new ParamEntry(
            ParamKey.STRING_UNSENT_EVENTPACKAGES,
            eventJson.toString(),
            5,
            EventQueueManager.class.getName(),
            true)
        );
    }


    //----------------------------------------------------------------------
    // Queue Packages
    //----------------------------------------------------------------------
    private Queue<EventPackage> loadQueue() {
        // The null default marks that nothing was saved, which leads to a fresh empty queue.
        String prevEventPkg = this.storage.getString(ParamKey.STRING_UNSENT_EVENTPACKAGES, null);

        // 이전 세션에 전송되지 않은 Event가 없으면 새 Queue 생성
        if (prevEventPkg == null) {
            return new ConcurrentLinkedQueue<>();
        }

        JSONArray prevEventPkgJson = null;
        try {
            prevEventPkgJson = new JSONArray(prevEventPkg);
        } catch (JSONException e) {
            AbxLog.d(Arrays.toString(e.getStackTrace()), true);
        }

        // Unparseable stored JSON is treated the same as no saved data: an empty queue.
        if (prevEventPkgJson == null) {
            return new ConcurrentLinkedQueue<>();
        }

        Queue<EventPackage> packages = new ConcurrentLinkedQueue<>();
        // A null from fromJson skips only that entry, but an exception ends the loop, keeping the
        // packages read so far and dropping the later ones.
        try {
            for (int i = 0; i < prevEventPkgJson.length(); i++) {
                EventPackage pack = EventPackage.fromJson(prevEventPkgJson.getJSONObject(i));
                if (pack != null) {
                    packages.offer(pack);
                }
            }
        } catch (Exception e) {
            AbxLog.e(Arrays.toString(e.getStackTrace()), true);
        }

        // Rebatching on load normalizes package sizes and applies the 1000-event cap to whatever
        // was stored.
        return rebatch(packages);
    }

    /**
     * Puts the given package ahead of everything already queued, then rebatches. Example: a
     * 5-event package plus three queued packages of 10 gives 35 events, which become packages of
     * 10 (5 old plus 5 current), 10, 10 and 5. Past 1000 events, the given package's events are
     * dropped first.
     */
    public void mergeEvent(EventPackage prevEventQueue) {
        if (prevEventQueue == null) {
            return;
        }

        try {
            Queue<EventPackage> mergedEvents = new ConcurrentLinkedQueue<>();
            // Works on a copy so the live queue stays untouched until the final assignment; if an
            // exception occurs, eventQueue keeps its old contents.
            Queue<EventPackage> currEventQueue = new ConcurrentLinkedQueue<>(eventQueue);

            mergedEvents.offer(prevEventQueue);

            while (!currEventQueue.isEmpty()) {
                mergedEvents.offer(currEventQueue.poll());
            }

            eventQueue = rebatch(mergedEvents);
            AbxLog.d("Merging v1 events and v2 events is finished. EventQueue Size : " + eventQueue.size(), true);
        } catch (Exception e) {
            AbxLog.e(Arrays.toString(e.getStackTrace()), true);
        }
    }

    private static final int MAX_EVENT_COUNT_OF_A_PACKAGE = 10;

    /**
     * Fills packages of 10 in order; for example, 23 events give 10, 10 and 3. Empty input gives
     * an empty queue with no empty package.
     */
    public static Queue<EventPackage> batchPackages(Queue<EventModel> events) {
        Queue<EventPackage> batches = new ConcurrentLinkedQueue<>();
        Queue<EventModel> current = new ConcurrentLinkedQueue<>();
        for (EventModel e : events) {
            current.add(e);
            if (current.size() == MAX_EVENT_COUNT_OF_A_PACKAGE) {
                batches.add(new EventPackage(current));
                current = new ConcurrentLinkedQueue<>();
            }
        }
        if (!current.isEmpty()) {
            batches.add(new EventPackage(current));
        }
        return batches;
    }

    private static final int MAX_EVENT_COUNT_IN_QUEUE = 1000;

    /**
     * Flattens all events in queue order, then polls from the head until at most 1000 remain. For
     * example, 1005 events lose their first 5, and the remaining 1000 become 100 packages of 10.
     */
    public static Queue<EventPackage> rebatch(Queue<EventPackage> batches) {
        Queue<EventModel> result = new ConcurrentLinkedQueue<>();

        for (EventPackage b : batches) {
            result.addAll(b.events);
        }
        while (result.size() > MAX_EVENT_COUNT_IN_QUEUE) {
            result.poll();
        }

        return batchPackages(result);
    }

    /**
     * Nothing is sent, and the queue is left intact, while init state is INIT_RESTART_PENDING.
     */
    public void flush() {
        if (CommonUtils.getInitState(this.storage) == InitState.INIT_RESTART_PENDING) {
            AbxLog.d("Initializing restart not synced! Cannot send events.", true);
            return;
        }

        // The size is read once, so packages that onFailed re-offers to the tail during this loop
        // are not polled again in the same flush.
        int size = eventQueue.size();
        for (int i = 0; i < size; i++) {
            EventPackage pack = eventQueue.poll();
            sendEvent(pack);
        }
    }

    private void sendEvent(EventPackage currPack) {
        // onSent records the uuid, while onFailed goes through enqueue, which re-offers the
        // package to the tail unless its uuid was already recorded.
        this.sender.send(currPack, new EventSender2.SendCallback() {
            @Override
            public void onSent(EventPackage pack) {
                sentPackageIds.add(pack.uuid);
            }

            @Override
            public void onFailed(EventPackage pack) {
                enqueue(pack);
            }
        });
    }

    /**
     * Applies no 1000-event cap; only rebatch enforces that limit.
     */
    public void enqueue(EventPackage pack) {
        if (!sentPackageIds.contains(pack.uuid)) {
            this.eventQueue.offer(pack);
        }
    }
}
