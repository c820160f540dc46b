/*
 * Holds the install referrer results, namely the raw referrer, the abx_tid value and two
 * timestamps in seconds, which InstallReferrerHandler$1 fills in. It also maps referrer response
 * codes to debug log lines. The strings stay null and the timestamps stay -1 until a successful
 * read sets them.
 */
package io.selvedex.sdk.component;

import android.content.Context;

import com.android.installreferrer.api.InstallReferrerClient.InstallReferrerResponse;

public final class InstallReferrerHandler {
    public Context context;

    public String referrer;
    public String abxTid;
    /**
     * -1 means the value was not received; the listener only overwrites it with a nonzero value.
     */
    public long referrerClickTimestamp = -1;
    public long installBeginTimestamp = -1;

    public InstallReferrerHandler(Context context) {
        this.context = context;
    }

    public static void logResponseCode(int responseCode) {
        switch (responseCode) {
            case InstallReferrerResponse.OK:
                AbxLog.d("InstallReferrerResponse : OK", true);
                break;
            case InstallReferrerResponse.SERVICE_UNAVAILABLE:
                AbxLog.d("InstallReferrerResponse : SERVICE_UNAVAILABLE", true);
                break;
            case InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                AbxLog.d("InstallReferrerResponse : FEATURE_NOT_SUPPORTED", true);
                break;
            case InstallReferrerResponse.DEVELOPER_ERROR:
                AbxLog.d("InstallReferrerResponse : DEVELOPER_ERROR", true);
                break;
            // -1 is not a library response code; the listener passes it from
            // onInstallReferrerServiceDisconnected. Codes without a case are not logged.
            case -1:
                AbxLog.d("InstallReferrerResponse : SERVICE_DISCONNECTED", true);
                break;
        }
    }
}
