/*
 * Checks how the app config the collector serves steers the SDK. Each test sets collector.config
 * before start(), so the first config request already gets it. The tests cover event blocking and
 * the stored property limit, check that red or blue leaves sdk.context a DisabledContext with no
 * events batch uploaded, and check that beige with brown makes the SDK ping the collector over UDP
 * and keep a timer.
 */
package io.selvedex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import io.selvedex.sdk.configuration.DisabledContext;
import io.selvedex.sdk.data.SdkManager;
import io.selvedex.sdk.domain.model.Event;
import io.selvedex.sdk.param.ParamKey;
import java.util.List;
import org.junit.Test;

public class ServerControlTest extends SdkTestBase {
    @Test
    public void configBlocksEventsAndSetsThePropertyLimit() throws Exception {
        // stage_clear is listed under white and is expected not to be uploaded, while boss_kill,
        // which is not listed, is.
        collector.config = "{\"white\":[\"custom:stage_clear\"],\"green\":\"20\"}";
        start();
        sdk.logEvent(new Event("custom", "stage_clear", null, 0, 0));
        sdk.logEvent(new Event("custom", "boss_kill", null, 0, 0));
        pause();
        // The config was fetched exactly once, with the app key as its path item.
        assertEquals(List.of(APP_KEY), collector.received("config"));
        assertNull(uploaded("stage_clear"));
        assertNotNull(uploaded("boss_kill"));
        assertEquals(20, sdk.preferences.getLong(ParamKey.LONG_S3_CONFIG_PROPERTY_KEY_MAX, -1));
    }

    @Test
    public void configPauseDisablesTheSdk() throws Exception {
        collector.config = "{\"red\":\"1\"}";
        start();
        assertTrue(sdk.context instanceof DisabledContext);
        assertTrue(collector.received("events").isEmpty());
    }

    @Test
    public void configAllStopDisablesTheSdk() throws Exception {
        collector.config = "{\"blue\":\"1\"}";
        start();
        assertTrue(sdk.context instanceof DisabledContext);
        assertTrue(collector.received("events").isEmpty());
    }

    @Test
    public void wifiPingSendsTheIdToTheCollectorAndRepeats() throws Exception {
        // %05d pads the UDP port to five digits, so port 5353 becomes 05353, appended after the
        // fixed digits.
        collector.config = String.format("{\"beige\":\"127000000001%05d\",\"brown\":\"1\"}", collector.udpPort());
        start();
        ConnectivityManager cm = activity.getApplicationContext().getSystemService(ConnectivityManager.class);
        // Calling onAvailable on every registered network callback plays a network coming up, and
        // the ping check below relies on it.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) callback.onAvailable(null);
        String gaid = sdk.preferences.getString(ParamKey.STRING_GAID, null);
        assertTrue(collector.received("ping").get(0).startsWith("0001" + gaid + "0036"));
        assertNotNull(((SdkManager) sdk.domain).wifiHelper.timer);
    }
}
