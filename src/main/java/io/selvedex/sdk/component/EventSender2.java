/*
 * Sends one event package and reports the outcome through onSent or onFailed; EventQueueManager
 * uses these two paths to forget or requeue the package.
 */
package io.selvedex.sdk.component;

import io.selvedex.sdk.domain.model.EventPackage;

public interface EventSender2 {
    void send(EventPackage eventPackage, SendCallback callback);

    interface SendCallback {
        void onSent(EventPackage package_);
        void onFailed(EventPackage package_);
    }
}
