/*
 * Starts a repeating timer that sends a payload through UdpClient once the CallbackHolder reports
 * a successful connect. It stops on a connect error or on any reply code other than 200 or 201.
 * The address and period come from stored preferences, and each tick builds its payload from
 * stored identifiers and the ping version. Registering with ComponentRegistry at construction lets
 * a global stop cancel a running timer.
 */
package io.selvedex.sdk.component;

import java.util.Timer;
import java.util.TimerTask;

import io.selvedex.sdk.network.CallbackHolder;
import io.selvedex.sdk.network.UdpClient;
import io.selvedex.sdk.param.ParamKey;
import io.selvedex.sdk.data.DataRegistry;
import io.selvedex.sdk.utils.EncodingUtils;

public final class ServerPingScheduler implements Stoppable {
    public DataRegistry preferenceStore;
    public Timer timer;
    public CallbackHolder connector = new CallbackHolder(new CallbackHolder.Callback() {
        @Override
        public void onComplete() {
            // A fresh timer is made on each successful connect; a timer made earlier is
            // cancelled first.
            ServerPingScheduler.this.stop();
            timer = new Timer();

            // ip:port
            String ip = preferenceStore.getString(ParamKey.STRING_S3_CONFIG_SK_IP_PORT, "12700000000104200");
            // ping period (second)
            int pingPeriodSeconds = preferenceStore.getInt(ParamKey.INT_S3_CONFIG_SK_PING_PERIOD_SECOND, 300);

            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The payload is rebuilt on each tick, so changes to stored identifiers take
                    // effect from the next send.
                    UdpClient udpClient = new UdpClient(ip, buildPayload());
                    udpClient.send();

                    int returnCode = udpClient.returnCode;
                    if (returnCode == 200) {
                        AbxLog.d("Ping:: Sending igaw_id is complete.", true);
                    } else if (returnCode == 201) {
                        AbxLog.d("Ping:: Sending igaw_id is skipped.", true);
                    } else {
                        AbxLog.d("Ping:: Sending igaw_id is failed.", true);
                        // Calling Timer.cancel from inside its own task lets this run finish and
                        // prevents further runs, so sending resumes only after another successful
                        // connect.
                        stop();
                    }
                }
            }, pingPeriodSeconds * 1000, pingPeriodSeconds * 1000);

            AbxLog.d("Ping:: Connect success, ping period " + pingPeriodSeconds + "s, start repeat!", true);

        }

        @Override
        public void onError() {
            AbxLog.d("Ping:: Connect fail! Cancel repeat!", true);
            stop();
        }
    });

    public ServerPingScheduler(DataRegistry preferenceStore) {
        this.preferenceStore = preferenceStore;
        this.timer = null;

        ComponentRegistry.InstanceHolder.getInstance().register(this);
    }

    /**
     * Version 0 returns the stored id as is, which is null if none is stored. Version 1 needs a
     * stored GAID and returns "0001", the GAID, "0036" and the encoded fixed fragment; without a
     * GAID it falls through to null. Any other version, including the -1 default, returns null.
     */
    public String buildPayload() {
        String igawId = preferenceStore.getString(ParamKey.STRING_IGAW_ID, null);
        String gaid = preferenceStore.getString(ParamKey.STRING_GAID, null);
        int pingVersion = preferenceStore.getInt(ParamKey.INT_S3_CONFIG_SK_PING_VERSION, -1);

        switch (pingVersion) {
            case 0:
                // version 0
                return igawId;
            case 1:
                // version 1
                if (gaid != null) {
                    String payload = "\"os\":\"0\",\"ccode\":\"C03000\"";
                    return "0001" + gaid + "0036" +
                            EncodingUtils.encode(payload);
                }
        }
        return null;
    }

    @Override
    public void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
