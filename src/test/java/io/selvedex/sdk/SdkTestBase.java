/*
 * Shared base for the SDK tests under Robolectric. Before each test it starts a loopback Collector
 * on a free port, points every ApiEndpoints URL at it and resets the SdkFlags, and after each test
 * it stops the collector. Tests call start() to build an activity and run the SDK's start and
 * resume, then call settle() after each step, so queued background work and main-looper posts are
 * done before they assert. The uploaded helpers flatten the collector's events batches into single
 * events, for lookup by name and counting.
 */
package io.selvedex.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import collector.Collector;
import io.selvedex.sdk.config.SdkFlags;
import io.selvedex.sdk.configuration.AbxController;
import io.selvedex.sdk.data.SdkManager;
import io.selvedex.sdk.domain.ApiEndpoints;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the SDK as the game does, against a fresh collector stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    /**
     * APP_KEY comes back as the config request's recorded item, which ServerControlTest checks.
     */
    static final String APP_KEY = "AppKey0123456789abcdef", SECRET = "Secret0123456789abcdef";
    final AbxController sdk = AbxController.getInstance();
    Collector collector;
    Activity activity;

    /** Points the SDK's requests at the collector at base (the game's start command does too). */
    public static void pointAt(String base) {
        ApiEndpoints.events = base + "/events";
        ApiEndpoints.device = base + "/device";
        ApiEndpoints.userRequest = base + "/user_request";
        ApiEndpoints.subjectRequest = base + "/subject_request";
        ApiEndpoints.inAppMessage = base + "/in_app_message";
        // The %s receives the app key, so the collector sees /config/<APP_KEY>.json and records
        // the key without .json.
        ApiEndpoints.APP_CONFIG_URL = base + "/config/%s.json";
    }

    @Before
    public void pointAtCollector() throws Exception {
        // Port 0 lets the system pick a free port, so baseUrl() is read only after the server has
        // started.
        collector = Collector.start(0);
        pointAt(collector.baseUrl());
        // Robolectric keeps process-wide flags between tests: give them a new process's values.
        SdkFlags fresh = new SdkFlags();
        // Copies each public field's value from a newly built SdkFlags into the holder's instance;
        // the casts assume every public field is an AtomicBoolean, and a field of any other type
        // would throw ClassCastException.
        for (Field flag : SdkFlags.class.getFields()) {
            ((AtomicBoolean) flag.get(SdkFlags.SdkFlagsHolder.getInstance())).set(((AtomicBoolean) flag.get(fresh)).get());
        }
    }

    @After
    public void stopCollector() {
        collector.stop();
    }

    void start() throws Exception {
        // setup() takes the activity through create, start and resume before the SDK is handed it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        sdk.startController(activity, APP_KEY, SECRET);
        sdk.onResume(activity);
        settle();
    }

    void pause() throws Exception {
        sdk.onPause(activity);
        settle();
    }

    /** Waits for the SDK's queued work, then runs what it posted to the main thread. */
    void settle() throws Exception {
        // The cast assumes sdk.domain is an SdkManager, whose own executor and in-app store
        // executor are drained alongside the controller's.
        SdkManager manager = (SdkManager) sdk.domain;
        // Submitting an empty task and waiting on it lets work queued ahead of it run first; three
        // rounds cover work that one executor passes on to another.
        for (int round = 0; round < 3; round++) {
            sdk.executor.submit(() -> { }).get();
            // submit on a shut-down executor throws RejectedExecutionException, so both manager
            // drains are skipped once it is shut down.
            if (!manager.executor.isShutdown()) {
                manager.executor.submit(() -> { }).get();
                manager.inAppStore.executor.submit(() -> { }).get();
            }
        }
        // idle() runs what is currently posted to the main looper, which Robolectric's paused
        // looper leaves queued until then.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Every event the collector received, in order. */
    List<JSONObject> uploaded() throws Exception {
        return uploaded(collector);
    }

    /**
     * Each events body is a JSON object with an evts array; a body without evts makes getJSONArray
     * throw JSONException.
     */
    public static List<JSONObject> uploaded(Collector collector) throws Exception {
        List<JSONObject> events = new ArrayList<>();
        for (String batch : collector.received("events")) {
            JSONArray evts = new JSONObject(batch).getJSONArray("evts");
            for (int i = 0; i < evts.length(); i++) events.add(evts.getJSONObject(i));
        }
        return events;
    }

    JSONObject uploaded(String name) throws Exception {
        // Gives the first match in upload order, or null when none was uploaded; getString throws
        // for an event lacking event_name, unlike the optString in count.
        for (JSONObject e : uploaded()) if (e.getString("event_name").equals(name)) return e;
        return null;
    }

    long count(String name) throws Exception {
        return uploaded().stream().filter(e -> e.optString("event_name").equals(name)).count();
    }
}
