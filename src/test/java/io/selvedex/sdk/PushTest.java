/*
 * Drives push state through PushController and then PushStore in one test. It turns push on with a
 * registration id, checks that a notification id counts as duplicate only the second time, logs
 * one event and expects the identity block of the newest events batch to carry the id and the push
 * flag, with is_push_enable_os false. It then stores two reserved pushes and checks how stacking
 * and deleting change which rows come back.
 */
package io.selvedex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import abx.push.PushController;
import abx.push.PushStore;
import io.selvedex.sdk.domain.model.Event;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;

public class PushTest extends SdkTestBase {
    @Test
    public void pushSettingsGoOutWithEventsAndThePushStoreKeepsReservedPushes() throws Exception {
        start();
        PushController push = PushController.getInstance();
        push.setPushEnabled(true);
        push.setRegistrationId("token-1");
        assertFalse(push.isDuplicatedNotification(7));
        assertTrue(push.isDuplicatedNotification(7));
        sdk.logEvent(new Event("custom", "login", null, 0, 0));
        settle();
        List<String> batches = collector.received("events");
        // Takes the last batch, since events from start(), such as start_session, may have gone
        // out in an earlier one.
        JSONObject identity = new JSONObject(batches.get(batches.size() - 1)).getJSONObject("common").getJSONObject("identity");
        assertEquals("token-1", identity.getString("registration_id"));
        assertTrue(identity.getBoolean("is_push_enable"));
        assertFalse(identity.getBoolean("is_push_enable_os"));

        PushStore.initInstance(activity, "push");
        PushStore store = PushStore.getInstance("push");
        store.insertOrReplacePushEventToTable("Reward", "Come back", 3, 1000L, 1);
        store.insertOrReplacePushEventToTable("Event", "New stage", 4, 2000L, 0);
        assertEquals(1, store.getEvents(1).length());
        store.setEventStacked(4, true);
        assertEquals(2, store.getEvents(1).length());
        store.deletePushEvent(3);
        assertEquals(1, store.getAllEvents().length());
    }
}
