/*
 * Listener for an InstallReferrerClient connection that copies the referrer string, its abx_tid
 * query value and the click and install-begin timestamps into the InstallReferrerHandler. Both
 * callbacks count down the latch, so a thread waiting on it is released once setup finishes or the
 * service disconnects. Results are written to the handler's public fields before the count down.
 */
package io.selvedex.sdk.component;

import android.net.Uri;
import android.os.RemoteException;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

import io.selvedex.sdk.utils.CommonUtils;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

public final class InstallReferrerHandler$1 implements InstallReferrerStateListener {
    public final InstallReferrerHandler this$0;
    public final CountDownLatch val$countDownLatch;
    public final InstallReferrerClient val$referrerClient;

    public InstallReferrerHandler$1(InstallReferrerHandler installReferrerHandler, InstallReferrerClient installReferrerClient, CountDownLatch countDownLatch) {
        this.this$0 = installReferrerHandler;
        this.val$referrerClient = installReferrerClient;
        this.val$countDownLatch = countDownLatch;
    }

    @Override
    public final void onInstallReferrerSetupFinished(int responseCode) {
        // Any code other than 0 (OK) is logged and the connection is closed without reading
        // details, so the handler's fields keep their defaults: null strings and -1 timestamps.
        if (responseCode != 0) {
            InstallReferrerHandler.logResponseCode(responseCode);
            this.val$referrerClient.endConnection();
            this.val$countDownLatch.countDown();
            return;
        }
        try {
            ReferrerDetails details = this.val$referrerClient.getInstallReferrer();
            if (details != null) {
                this.this$0.referrer = details.getInstallReferrer();
                if (!CommonUtils.isNullOrEmpty(this.this$0.referrer)) {
                    try {
                        // The referrer is a bare query string, so a fixed base is prefixed to let
                        // Uri.parse read its parameters; for example, "utm_source=x&abx_tid=t1"
                        // yields "t1". abxTid changes only for a non-empty value, and a parse
                        // failure is logged without stopping the timestamp reads.
                        String confirmedAbxTid = Uri.parse("http://referrer.example?" + this.this$0.referrer).getQueryParameter("abx_tid");
                        if (!CommonUtils.isNullOrEmpty(confirmedAbxTid)) {
                            this.this$0.abxTid = confirmedAbxTid;
                        }
                    } catch (Exception e) {
                        AbxLog.e(Arrays.toString(e.getStackTrace()), true);
                    }
                }
                long timestampSeconds = details.getReferrerClickTimestampSeconds();
                // Zero is treated as absent and leaves -1 in place; a nonzero value in seconds
                // replaces it.
                if (timestampSeconds != 0) {
                    this.this$0.referrerClickTimestamp = timestampSeconds;
                }
                timestampSeconds = details.getInstallBeginTimestampSeconds();
                if (timestampSeconds != 0) {
                    this.this$0.installBeginTimestamp = timestampSeconds;
                }
            }
        } catch (RemoteException exception) {
            AbxLog.e(Arrays.toString(exception.getStackTrace()), true);
        }
        // Reached after a RemoteException as well, so on this path the connection is always closed
        // and the latch released.
        this.val$referrerClient.endConnection();
        this.val$countDownLatch.countDown();
    }

    @Override
    public final void onInstallReferrerServiceDisconnected() {
        // -1 is logged as SERVICE_DISCONNECTED, and the connection is not ended here.
        InstallReferrerHandler.logResponseCode(-1);
        this.val$countDownLatch.countDown();
    }
}
