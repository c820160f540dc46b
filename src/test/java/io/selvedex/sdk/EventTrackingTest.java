/*
 * Checks event tracking against the collector: logged events wait in a queue until a pause sends
 * them up, saved user properties have their keys normalized and are attached to later events, and
 * SDK log lines reach an installed observer. Each test starts the SDK, acts, and then pauses so
 * that whatever is queued is uploaded before the asserts read the collector.
 */
package io.selvedex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.util.Log;
import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.domain.model.Event;
import io.selvedex.sdk.domain.model.UserProperty;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.json.JSONObject;
import org.junit.Test;

public class EventTrackingTest extends SdkTestBase {
    @Test
    public void eventsGoUpInBatchesOfTenWhenTheAppPauses() throws Exception {
        start();
        for (int i = 0; i < 12; i++) sdk.logEvent(new Event("custom", "stage_clear", null, 0, 0));
        settle();
        // The count is taken after settle, so the difference checked below covers only what the
        // pause sends: 12 events in batches of ten make 10 + 2, or two requests.
        int batches = collector.received("events").size();
        pause();
        assertEquals(batches + 2, collector.received("events").size());
        assertEquals(12, count("stage_clear"));
    }

    @Test
    public void savedUserPropertiesAreReportedAndRideOnLaterEvents() throws Exception {
        start();
        sdk.saveUserProperty(new UserProperty().put("hero-level", 7).put("Bad Key", 1));
        sdk.logEvent(new Event("custom", "boss_kill", null, 0, 0));
        pause();
        // The key "hero-level" is read back as "hero_level".
        assertEquals(7, sdk.getCurrentUserProperty().properties.get("hero_level"));
        assertNotNull(uploaded("user_property_changed"));
        JSONObject properties = uploaded("boss_kill").getJSONObject("user_properties");
        // Only one property rides on the event, so "Bad Key" was not kept.
        assertEquals(1, properties.length());
        assertEquals(7, properties.getInt("hero_level"));
    }

    @Test
    public void everyLogLineReachesTheLogObserver() throws Exception {
        List<String> lines = new CopyOnWriteArrayList<>();
        AbxLog.setLogObserver((level, line) -> lines.add(level + " " + line));
        try {
            start();
        } finally {
            AbxLog.setLogObserver(null);
        }
        assertTrue(lines.contains(Log.DEBUG + " Result of initializing Selvedex SDK : Success"));
    }
}
