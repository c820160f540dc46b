/*
 * Runs the SDK startup sequence behind ConfigContext. initialize checks that the app key and
 * secret key are each exactly 22 characters and hands both to the controller's preference store.
 * It then copies the pause, all-stop and GDPR values from that store into the SdkFlags instance
 * from SdkFlagsHolder, and asks the domain to flush events and request app config. Last, it
 * applies and handles the SQL store and API client handlers. The steps run in that fixed order and
 * each early exit reports through callback.onFailure, so a call that returns normally reaches the
 * callback once, with onSuccess only after every step passes.
 */
package io.selvedex.sdk.configuration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.component.ComponentProvider;
import io.selvedex.sdk.component.ResultCallback;
import io.selvedex.sdk.component.SafeSupplier;
import io.selvedex.sdk.config.SdkFlags;
import io.selvedex.sdk.config.handler.CollectionCallback;
import io.selvedex.sdk.config.handler.ConfigHandlerBase;
import io.selvedex.sdk.param.ParamEntry;
import io.selvedex.sdk.param.ParamKey;
import io.selvedex.sdk.domain.DomainContext;
import io.selvedex.sdk.domain.command.ClearCommand;
import io.selvedex.sdk.domain.command.StartupHolder;
import io.selvedex.sdk.domain.exception.NotImplementedException;
import io.selvedex.sdk.domain.model.Event;
import io.selvedex.sdk.domain.model.UserProperty;
import io.selvedex.sdk.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class SdkInitializer implements ConfigContext {
    /**
     * Public and reassignable; initialize and initComponents fetch the preference store, SQL store
     * and API client from whatever provider it holds at call time.
     */
    public ComponentProvider controller;
    /**
     * Reached only through the StartupHolder and ClearCommand built inside initialize.
     */
    public DomainContext domain;

    /**
     * Calls component.initialize() once per construction, before any initialize() call can fetch
     * stores from it.
     */
    public SdkInitializer(ComponentProvider component, DomainContext domainContext) {
        this.controller = component;
        this.domain = domainContext;

        component.initialize();
    }

    @Override
    public void deepLink(Activity targetActivity) {
        throw new NotImplementedException();
    }

    @Override
    public void deepLinkWithIntent(Intent targetIntent) {
        throw new NotImplementedException();
    }

    @Override
    public void pause() {
        throw new NotImplementedException();
    }

    @Override
    public void resume(Activity activity) {
        throw new NotImplementedException();
    }

    @Override
    public void putDataRegistry(ParamEntry registryData) {
        throw new NotImplementedException();
    }

    @Override
    public void restart(String appKey, ResultCallback<Void> callback) {
        throw new NotImplementedException();
    }

    @Override
    public void deleteUserData(String userKey, ResultCallback<Void> callback) {
        throw new NotImplementedException();
    }

    @Override
    public void onCommandFinished() {
        // 아무것도 실행하지 않습니다.
    }

    @Override
    public void logEvent(Event event) {
        // 아무것도 실행하지 않습니다.
    }

    @Override
    public void saveUserProperty(UserProperty property) {
        // 아무것도 실행하지 않습니다.
    }

    @Override
    public Boolean saveUserPropertyWithoutEvent(UserProperty property) {
        return null;
    }

    @Override
    public void initialize(Context context, String appKey, String secretKey, ResultCallback<String> callback) {
        AbxLog.d("Trying to initialize Selvedex Remastered SDK", true);
        AbxLog.d("SDK Version :: 2.1.2.3", true);

        // On a null controller the callback fails before setContext, so no key is validated or
        // stored.
        if (controller == null) {
            String errorMessage = "InitializngABXContext.initialize is called before startcontroller";
            callback.onFailure(errorMessage);
            return;
        }

        controller.setContext(context);

        boolean isKeyValid = true;

        // The app key is checked first and the secret key only if the app key passes, so one bad
        // call logs one error; for example, a 21-character app key fails here even when the secret
        // key is valid.
        if (CommonUtils.isNullOrEmpty(appKey) || appKey.length() != 22) {
            isKeyValid = false;
            AbxLog.e("AppKey가 길이 22의 문자열이 아닙니다.", true);
        } else if (CommonUtils.isNullOrEmpty(secretKey) || secretKey.length() != 22) {
            isKeyValid = false;
            AbxLog.e("SecretKey가 길이 22의 문자열이 아닙니다.", true);
        }
        if (isKeyValid) {
            AbxLog.d("Both AppKey and SecretKey are valid", true);
            // Keys are stored only when both pass. save() commits the two puts together.
            SafeSupplier.of(controller::getPreferenceStore)
                    .tryGet(preferenceStore -> {
                        // app key와 secret key를 저장합니다.
                        preferenceStore.put(new ParamEntry(ParamKey.STRING_APPKEY, appKey, 5, "Initializing", false));
                        preferenceStore.put(new ParamEntry(ParamKey.STRING_SECRETKEY, secretKey, 5, "Initializing", false));
                        preferenceStore.save();
                    });
        }

        // Invalid keys stop here, before any flag is read or the domain is touched.
        if (!isKeyValid) {
            String errorMessage = "Error occurred while processing appKey / secretKey.";
            callback.onFailure(errorMessage);
            return;
        }

        // SDK Flags 초기화
        SafeSupplier.of(controller::getPreferenceStore)
                .tryGet(preferenceStore -> {
                    SdkFlags flags = SdkFlags.SdkFlagsHolder.getInstance();
                    // Stored values are longs and only 1 maps to true; a missing key reads as 0
                    // and clears the flag, and getAndSet replaces whatever value the flag held
                    // before.
                    flags.selvedexPause.getAndSet(preferenceStore.getLong(
                            ParamKey.LONG_S3_CONFIG_SELVEDEX_PAUSE, 0l) == 1);
                    flags.selvedexAllStop.getAndSet(preferenceStore.getLong(
                            ParamKey.LONG_S3_CONFIG_SELVEDEX_ALL_STOP, 0l) == 1);

                    AbxLog.d("selvedex pause = " + flags.selvedexPause.get() +
                            ", selvedex stop = " + flags.selvedexAllStop.get(), true);
                });

        // flushEvents and the ClearCommand's requestAppConfig run before the pause check, so they
        // still run when the SDK is paused.
        StartupHolder startupHolder = new StartupHolder(domain);
        startupHolder.domain.flushEvents();

        ClearCommand clearHandler = new ClearCommand(domain);
        clearHandler.clear();

        // Only pause ends initialization here; selvedexAllStop is loaded and logged above but not
        // checked in this method.
        if (SdkFlags.SdkFlagsHolder.getInstance().selvedexPause.get()) {
            String errorMessage = "Selvedex Pause";
            callback.onFailure(errorMessage);
            return;
        }

        // Gdpr 값 초기화
        SafeSupplier.of(controller::getPreferenceStore)
                .tryGet(preferenceStore -> {
                    SdkFlags flags = SdkFlags.SdkFlagsHolder.getInstance();
                    // Same 1-means-true rule: networkEnabled takes LONG_GDPR_FORGETME and
                    // trackingEnabled takes LONG_GDPR_FORGETME_SERVER_SYNC, and the log below
                    // prints them under the forget-me labels.
                    flags.networkEnabled.getAndSet(preferenceStore.getLong(
                            ParamKey.LONG_GDPR_FORGETME, 0l) == 1);
                    flags.trackingEnabled.getAndSet(preferenceStore.getLong(
                            ParamKey.LONG_GDPR_FORGETME_SERVER_SYNC, 0l) == 1);

                    AbxLog.d("SDK GDPR Status :: " + "is_gdpr_forget_me = " + flags.networkEnabled.get() +
                            ", is_gdpr_forget_me_sync = " + flags.trackingEnabled.get(), true);
                });

        // Components start last, after keys, flags and domain calls, and only when the SDK is not
        // paused.
        if (!initComponents()) {
            String errorMessage = "Error occurred while initializing data providers";
            callback.onFailure(errorMessage);
            return;
        }

        callback.onSuccess("Result of initializing Selvedex SDK : Success");
    }

    /**
     * Applies both handlers, SQL store then API client, before handling either, so every handler
     * has applied before the first handle call. Returns isFailed, which starts true and is not
     * changed in this method, so true comes back unless a ComponentException reaches the catch;
     * other exceptions propagate to initialize.
     */
    private boolean initComponents() {
        try {
            AtomicBoolean isFailed = new AtomicBoolean(true);
            List<ConfigHandlerBase> handlers = new ArrayList<>();
            handlers.add(controller.getSqlStore());
            handlers.add(controller.getApiClient());
            for (ConfigHandlerBase handler : handlers) {
                handler.apply();
            }
            for (ConfigHandlerBase handler : handlers) {
                // The CollectionCallback only logs the handler class name and has no effect on the
                // return value.
                handler.handle(new CollectionCallback() {
                    @Override
                    public void onInitialized() {
                        AbxLog.d("프로바이더 초기화에 성공했습니다.-" + handler.getClass().getName(), true);
                    }
                });
            }
            return isFailed.get();
        }
        catch (ComponentProvider.ComponentException componentException) {
            AbxLog.e("컴포넌트를 만들지 못했습니다.", true);
            return false;
        }
    }
}
