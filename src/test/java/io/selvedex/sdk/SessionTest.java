/*
 * Covers session start and end, the install referrer on first open, and deeplink delivery. The
 * first test expects a first_open start_session, and an end-of-session timer after pause that a
 * resume clears without a second start_session. The second feeds a referrer through the system
 * property that the InstallReferrerClient stub reads. The third puts one observer on both
 * observables, opens three deeplinks and expects the collector's deferred link first, then the
 * fresh link once.
 */
package io.selvedex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import io.selvedex.sdk.component.IObserver;
import io.selvedex.sdk.component.MainThreadObservable;
import io.selvedex.sdk.component.StringObservable;
import io.selvedex.sdk.component.tracking.SessionManager;
import io.selvedex.sdk.configuration.AbxController.CommandType;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class SessionTest extends SdkTestBase {
    @Test
    public void firstOpenStartsASessionThatPauseEndsUnlessResumed() throws Exception {
        start();
        // Uploaded parameter values carry a type prefix, here string:.
        assertEquals("string:first_open", uploaded("start_session").getJSONObject("param").getString("abx:open_type"));
        pause();
        SessionManager tracker = sdk.sdkCore.getTracker();
        assertNotNull(tracker.endSessionTimer);
        sdk.onResume(activity);
        settle();
        assertNull(tracker.endSessionTimer);
        assertEquals(1, count("start_session"));
    }

    @Test
    public void firstOpenCarriesTheInstallReferrer() throws Exception {
        // Set before start() so the stub's getInstallReferrer returns it, and cleared in finally
        // so later tests get the empty default.
        System.setProperty("install.referrer", "utm_source=ads&abx_tid=tid42");
        try {
            start();
        } finally {
            System.clearProperty("install.referrer");
        }
        JSONObject param = uploaded("start_session").getJSONObject("param");
        assertEquals("string:utm_source=ads&abx_tid=tid42", param.getString("abx:referrer"));
        // click_adkey is expected to be the abx_tid value taken out of the referrer.
        assertEquals("string:tid42", param.getString("abx:click_adkey"));
    }

    @Test
    public void deeplinksOpenOnceWhileFreshAndTheDeferredOneComesAtFirstOpen() throws Exception {
        collector.deferredDeeplink = "blade://reward?item=7";
        List<String> links = new CopyOnWriteArrayList<>();
        IObserver<String> observer = links::add;
        MainThreadObservable.InstanceHolder.getInstance().observers.add(observer);
        StringObservable.InstanceHolder.getInstance().observers.add(observer);
        // The fresh link's abx_tid begins with the current time in milliseconds; the third link
        // has 1000 there instead and is expected never to reach the observer.
        String fresh = "blade://stage?abx_tid=" + System.currentTimeMillis() + ":ad1";
        try {
            start();
            // The fresh link is opened twice, yet only one delivery and one deeplink_open event
            // are expected.
            for (String link : new String[] {fresh, fresh, "blade://stage?abx_tid=1000:ad2"}) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                sdk.submit(CommandType.DEEPLINK, Robolectric.buildActivity(Activity.class, intent).setup().get());
            }
            pause();
        } finally {
            // Removing the observer in finally keeps it off the shared observables for the tests
            // that follow.
            MainThreadObservable.InstanceHolder.getInstance().observers.remove(observer);
            StringObservable.InstanceHolder.getInstance().observers.remove(observer);
        }
        // The deferred link is expected with &deeplink=true appended, and ahead of the opened one.
        assertEquals(List.of("blade://reward?item=7&deeplink=true", fresh), links);
        assertEquals(1, count("deeplink_open"));
    }
}
