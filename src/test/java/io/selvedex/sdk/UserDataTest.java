/*
 * Checks the two erasure paths. GDPR_FORGET_ME is expected to send an erasure subject request,
 * store the server sync value 1, disable the SDK and keep a later event from uploading.
 * DELETE_USER_DATA_AND_STOP_SDK is expected to send a delete user request, store the stopped flag
 * and disable the SDK. RESTART_SDK then sends an initialize request and brings event uploads back,
 * and the two commands each run the ok runnable once.
 */
package io.selvedex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import io.selvedex.sdk.configuration.AbxController.CommandType;
import io.selvedex.sdk.configuration.DisabledContext;
import io.selvedex.sdk.configuration.SessionEventHandler;
import io.selvedex.sdk.domain.model.Event;
import io.selvedex.sdk.param.ParamKey;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import org.json.JSONObject;
import org.junit.Test;

public class UserDataTest extends SdkTestBase {
    @Test
    public void forgetMeSendsTheErasureRequestAndStopsTracking() throws Exception {
        start();
        sdk.submit(CommandType.GDPR_FORGET_ME);
        // Logged straight after the command, before any settle, and still expected to be missing
        // from the uploads.
        sdk.logEvent(new Event("custom", "boss_kill", null, 0, 0));
        pause();
        JSONObject request = new JSONObject(collector.received("subject_request").get(0));
        assertEquals("erasure", request.getString("subject_request_type"));
        assertEquals(1, sdk.preferences.getLong(ParamKey.LONG_GDPR_FORGETME_SERVER_SYNC, 0));
        assertTrue(sdk.context instanceof DisabledContext);
        assertNull(uploaded("boss_kill"));
    }

    @Test
    public void deleteUserDataStopsTheSdkAndRestartRevivesIt() throws Exception {
        start();
        AtomicInteger done = new AtomicInteger();
        Runnable ok = done::incrementAndGet;
        // The arguments after the command are a string, the counting runnable ok and null; ok is
        // expected to run once per command.
        sdk.submit(CommandType.DELETE_USER_DATA_AND_STOP_SDK, "bye", ok, null);
        settle();
        // requests is the collector's live list, so requests.get(1) later sees the restart's
        // request too.
        List<String> requests = collector.received("user_request");
        assertEquals("delete", new JSONObject(requests.get(0)).getString("type"));
        assertTrue(sdk.preferences.getBoolean(ParamKey.BOOLEAN_IS_SDK_STOPPED));
        assertTrue(sdk.context instanceof DisabledContext);

        sdk.submit(CommandType.RESTART_SDK, APP_KEY, ok, null);
        settle();
        assertEquals("initialize", new JSONObject(requests.get(1)).getString("type"));
        assertTrue(sdk.context instanceof SessionEventHandler);
        sdk.logEvent(new Event("custom", "boss_kill", null, 0, 0));
        pause();
        assertNotNull(uploaded("boss_kill"));
        assertEquals(2, done.get());
    }
}
