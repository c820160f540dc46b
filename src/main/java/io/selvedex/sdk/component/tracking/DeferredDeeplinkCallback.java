/*
 * Handles the reply to the deferred deeplink request. On success it logs the body and posts a
 * DeeplinkDispatchTask carrying that body to the main-thread handler. On failure it only logs the
 * status code. Both paths log that first-open handling has ended.
 */
package io.selvedex.sdk.component.tracking;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.component.MainThreadObservable;
import io.selvedex.sdk.component.DeeplinkDispatchTask;
import io.selvedex.sdk.network.RetryScheduler;

/**
 * 디퍼드 딥링크 조회 요청 후 콜백을 수신하여 처리하기 위한 클래스입니다.
 */
public final class DeferredDeeplinkCallback implements RetryScheduler.ResponseListener {
    public final InstallReferrerCollector collector;

    public DeferredDeeplinkCallback(InstallReferrerCollector collector) {
        this.collector = collector;
    }

    @Override
    public void onSuccess(String body, int statusCode) {
        AbxLog.d("Terminated FirstOpen", true);
        AbxLog.i("API getDeferredDeeplink connectSuccess !! " + body, true);
        MainThreadObservable observable = MainThreadObservable.InstanceHolder.getInstance();
        // Posting to mainHandler makes the dispatch run on the main thread rather than on the
        // thread that delivered the response.
        observable.mainHandler.post(new DeeplinkDispatchTask(observable, body));
    }

    @Override
    public void onFailure(int statusCode) {
        AbxLog.d("Terminated FirstOpen", true);
        AbxLog.w("API getDeferredDeeplink connectFail !! ", true);
        AbxLog.d("DeferredDeeplink responseCode : " + statusCode, true);
    }
}
