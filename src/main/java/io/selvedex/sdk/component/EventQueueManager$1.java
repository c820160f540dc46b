/*
 * Runnable that calls flush on the EventQueueManager it was built with, so a flush can be handed
 * to anything that runs a Runnable.
 */
package io.selvedex.sdk.component;

public final class EventQueueManager$1 implements Runnable {
    public final EventQueueManager this$0;

    public EventQueueManager$1(EventQueueManager eventQueueManager) {
        this.this$0 = eventQueueManager;
    }

    @Override
    public final void run() {
        this.this$0.flush();
    }
}
