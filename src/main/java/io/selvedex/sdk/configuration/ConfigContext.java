/*
 * Declares the calls CommandTask forwards to whichever state object AbxController holds, so
 * swapping the implementation changes how every SDK call behaves. initialize, restart and
 * deleteUserData report their outcome through a ResultCallback rather than a return value, and the
 * controller's callbacks use that outcome to switch implementations.
 */
package io.selvedex.sdk.configuration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import io.selvedex.sdk.component.ResultCallback;
import io.selvedex.sdk.param.ParamEntry;
import io.selvedex.sdk.domain.model.Event;
import io.selvedex.sdk.domain.model.UserProperty;

public interface ConfigContext {
    void initialize(Context context, String currentAppKey, String secretKey, ResultCallback<String> callback);

    Boolean saveUserPropertyWithoutEvent(UserProperty userProperty);

    void saveUserProperty(UserProperty userProperty);

    void pause();

    void logEvent(Event event);

    void deepLink(Activity activity);

    void onCommandFinished();

    void restart(String message, ResultCallback<Void> callback);

    void resume(Activity activity);

    void deepLinkWithIntent(Intent intent);

    void putDataRegistry(ParamEntry event);

    void deleteUserData(String message, ResultCallback<Void> callback);
}
