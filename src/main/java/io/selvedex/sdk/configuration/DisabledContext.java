/*
 * Serves as the controller's context once the SDK is disabled: most calls only log a warning and
 * do nothing. restart and deleteUserData still act, passing the message and the controller's
 * callback to domain commands, so the SDK can be restarted or user data deleted from the disabled
 * state.
 */
package io.selvedex.sdk.configuration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.component.ResultCallback;
import io.selvedex.sdk.param.ParamEntry;
import io.selvedex.sdk.domain.DomainContext;
import io.selvedex.sdk.domain.command.CallbackStringCommand;
import io.selvedex.sdk.domain.command.StringCallbackAction;
import io.selvedex.sdk.domain.model.Event;
import io.selvedex.sdk.domain.model.UserProperty;

public final class DisabledContext implements ConfigContext {

    public final DomainContext domain;

    public DisabledContext(String message, DomainContext domain) {
        // The reason is logged when the object is built, so disableSdk logs it even when
        // changeContext then refuses the same-class swap.
        AbxLog.d("ABX SDK가 Disabled 되었습니다. 이유는 = ".concat(String.valueOf(message)), true);
        this.domain = domain;
    }

    @Override
    public final void initialize(Context context, String currentAppKey, String secretKey, ResultCallback<String> callback) {
        AbxLog.w("Disabled된 ABX SDK의 Method가 호출되었습니다.", true);
    }

    @Override
    public final Boolean saveUserPropertyWithoutEvent(UserProperty userProperty) {
        AbxLog.w("Disabled된 ABX SDK의 Method가 호출되었습니다.", true);
        // Returns null rather than a Boolean; CommandTask ignores the result.
        return null;
    }

    @Override
    public final void saveUserProperty(UserProperty userProperty) {
        AbxLog.w("Disabled된 ABX SDK의 Method가 호출되었습니다.", true);
    }

    @Override
    public final void pause() {
        AbxLog.w("Disabled된 ABX SDK의 Method가 호출되었습니다.", false);
    }

    @Override
    public final void logEvent(Event event) {
        AbxLog.w("Disabled된 ABX SDK의 Method가 호출되었습니다.", true);
    }

    @Override
    public final void deepLink(Activity activity) {
        AbxLog.w("Disabled된 ABX SDK의 Method가 호출되었습니다.", false);
    }

    @Override
    public final void onCommandFinished() {
        // CommandTask calls this after each completed command, so each command run while disabled
        // logs this warning as well.
        AbxLog.w("Disabled된 ABX SDK의 Method가 호출되었습니다.", false);
    }

    @Override
    public final void restart(String message, ResultCallback<Void> callback) {
        AbxLog.d("Restart SDK api called!", true);
        // If the command invokes the callback, the controller's onRestartCompleted finds this
        // context still current and re-initializes the SDK.
        new CallbackStringCommand(domain, callback)
                .remove(message);
    }

    @Override
    public final void resume(Activity activity) {
        AbxLog.w("Disabled된 ABX SDK의 Method가 호출되었습니다.", false);
    }

    @Override
    public final void deepLinkWithIntent(Intent intent) {
        AbxLog.w("Disabled된 ABX SDK의 Method가 호출되었습니다.", false);
    }

    @Override
    public final void putDataRegistry(ParamEntry event) {
        AbxLog.w("Disabled된 ABX SDK의 Method가 호출되었습니다.", false);
    }

    @Override
    public final void deleteUserData(String message, ResultCallback<Void> callback) {
        AbxLog.d("Delete user data api called!", true);
        // If the callback is invoked, the controller calls disableSdk again; that swap is refused
        // as the same class, but sdkCore is released again.
        new StringCallbackAction(domain, callback)
                .execute(message);
    }
}
