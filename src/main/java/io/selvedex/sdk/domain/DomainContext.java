/*
 * Commands the configuration states hand to the SDK: lifecycle callbacks, config and in-app
 * message requests, event logging and flushing, and user data deletion and restart. Most take no
 * result back.
 */
package io.selvedex.sdk.domain;

import android.app.Activity;

import io.selvedex.sdk.component.ResultCallback;
import io.selvedex.sdk.domain.model.Event;
import io.selvedex.sdk.domain.model.UserProperty;

/**
 * The SDK's work behind the configuration states; SdkManager implements it.
 */
public interface DomainContext {
    void onStart();

    void onResume();

    void onPause();

    void requestAppConfig();

    void requestGdprForget();

    void registerWifiCallback();

    void scheduleFrequencyCapReset();

    void logEvent(Event event);

    void dismissInAppMessage();

    void shutdown();

    void flushEvents();

    /**
     * This method and restartSdk take the app key explicitly and report their outcome through the
     * callback instead of returning it.
     */
    void deleteUserData(String appkey, ResultCallback<Void> callback);

    void restartSdk(String appkey, ResultCallback<Void> callback);

    void requestInAppMessages();

    void showInAppMessage(String eventName);

    void onActivityPaused(Activity activity);

    void onActivityResumed(Activity activity);

    Boolean canShowMessage(UserProperty property);
}
