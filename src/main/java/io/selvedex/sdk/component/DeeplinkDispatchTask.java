/*
 * Passes the stored URL through CommonUtils2.appendParam with "deeplink" and hands the result to
 * every observer registered on the given MainThreadObservable, on whichever thread calls run.
 */
package io.selvedex.sdk.component;

import io.selvedex.sdk.utils.CommonUtils2;

public final class DeeplinkDispatchTask implements Runnable {
    public final MainThreadObservable observable;
    public final String url;

    public DeeplinkDispatchTask(MainThreadObservable o, String url) {
        this.observable = o;
        this.url = url;
    }

    @Override
    public void run() {
        String deeplinkUrl = CommonUtils2.appendParam(url, "deeplink");
        for(IObserver<String> o : observable.observers) {
            o.update(deeplinkUrl);
        }
    }
}
