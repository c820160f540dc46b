/*
 * Builds the map of install attribution values. It queries the Play Install Referrer service
 * through InstallReferrerHandler and waits until the handler's callback counts down the latch. It
 * then reads the referrer, the click and install-begin timestamps and the ad key from the
 * handler's fields. It adds the first-install time from PackageManager and the current time, both
 * in seconds.
 */
package io.selvedex.sdk.component.tracking;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.android.installreferrer.api.InstallReferrerClient;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.component.InstallReferrerHandler;
import io.selvedex.sdk.component.InstallReferrerHandler$1;
import io.selvedex.sdk.data.DataRegistry;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * 설치 레퍼러 정보를 계산하여 반환합니다.
 */
public final class InstallReferrerCollector {
    public Context context;
    public DataRegistry store;

    public InstallReferrerCollector(DataRegistry store, Context context) {
        this.store = store;
        this.context = context;
    }

    /**
     * 설치 레퍼러 정보를 계산합니다.
     *
     * @return map of Install Referrer
     */
    public Map<String, Object> collectReferrerData() {
        // The handler's fields are read after the wait; if the connection fails, they keep
        // whatever values the handler already held.
        InstallReferrerHandler handler = new InstallReferrerHandler(context);
        try {
            InstallReferrerClient client = InstallReferrerClient.newBuilder(handler.context).build();
            // 레퍼러 조회 콜백이 끝날 때까지 대기한다.
            CountDownLatch latch = new CountDownLatch(1);
            client.startConnection(new InstallReferrerHandler$1(handler, client, latch));
            // await has no timeout, so this thread blocks until InstallReferrerHandler$1 counts
            // the latch down. Any exception here, interruption included, is logged and the map is
            // still built.
            latch.await();
        } catch (Exception e) {
            AbxLog.e(Arrays.toString(e.getStackTrace()), true);
        }
        Map<String, Object> map = new HashMap<>();
        map.put("abx:market_install_btn_clicked", handler.referrerClickTimestamp);
        map.put("abx:app_install_start", handler.installBeginTimestamp);
        int beginTimestamp;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Milliseconds are turned into whole seconds and cast to int; for example,
            // 1,234,567,890 ms becomes 1,234,567.
            beginTimestamp = (int) (packageInfo.firstInstallTime / 1000);
            map.put("abx:app_install_completed", beginTimestamp);
        } catch (PackageManager.NameNotFoundException e) {
            // If the app's own package is not found, 0 stands in for an unknown install time.
            map.put("abx:app_install_completed", 0);
        }
        map.put("abx:referrer", handler.referrer);
        map.put("abx:app_first_open", (int) (System.currentTimeMillis() / 1000));
        map.put("abx:click_adkey", handler.abxTid);
        return map;
    }
}
