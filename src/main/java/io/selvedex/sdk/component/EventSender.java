/*
 * Sends one EventPackage to the server and reports the outcome through SendCallback. It returns
 * early for a null package, and fails fast through onFailed when the device has no network or when
 * the SdkFlags networkEnabled flag reads true. Otherwise it builds common device info with
 * DeviceInfoProvider, combines it with the events in EventBatchBuilder, and sends the payload
 * prepared by ApiRequest through RetryScheduler, whose listener maps the response to onSent or
 * onFailed.
 */
package io.selvedex.sdk.component;

import android.content.Context;

import io.selvedex.sdk.config.SdkFlags;
import io.selvedex.sdk.data.DataRegistry;
import io.selvedex.sdk.config.handler.DynamicDeviceCollector;
import io.selvedex.sdk.network.ApiRequest;
import io.selvedex.sdk.network.RetryScheduler;
import io.selvedex.sdk.payload.DeviceInfoProvider;
import io.selvedex.sdk.payload.EventBatchBuilder;
import io.selvedex.sdk.domain.model.EventPackage;
import io.selvedex.sdk.domain.model.Payload;
import io.selvedex.sdk.domain.model.TypedPayload;
import io.selvedex.sdk.utils.CommonUtils2;

import java.util.Arrays;

import org.json.JSONException;

public final class EventSender implements EventSender2 {

    public DataRegistry preferences;
    public Context context;
    public DynamicDeviceCollector eventCache;

    public EventSender(DataRegistry sharedPreference, Context context, DynamicDeviceCollector apiClient) {
        this.preferences = sharedPreference;
        this.context = context;
        this.eventCache = apiClient;
    }


    @Override
    public void send(final EventPackage eventPackage, final SendCallback callback) {
        // A null package or event list returns without calling either callback, so the caller gets
        // no onFailed for it.
        if (eventPackage == null || eventPackage.events == null) {
            AbxLog.d("Invalid eventPackage!", true);
            return;
        }

        if (!CommonUtils2.isNetworkConnected(context)) {
            AbxLog.e("Fail to sending event. You are not connected to the network.", true);
            callback.onFailed(eventPackage);
            return;
        }

        // When this flag is true the package is handed back through onFailed and nothing is sent.
        if (SdkFlags.SdkFlagsHolder.getInstance().networkEnabled.get()) {
            AbxLog.d("GdprForgetMe is true", true);
            callback.onFailed(eventPackage);
            return ;
        }

        DeviceInfoProvider infoBuilder = new DeviceInfoProvider(preferences, context, eventCache);
        Payload commonPayload = infoBuilder.buildCommonInfo();
        EventBatchBuilder batchBuilder = new EventBatchBuilder(commonPayload, eventPackage);

        // buildBatch returns a Payload that is cast to TypedPayload so it can be serialized below.
        final TypedPayload payload = (TypedPayload) batchBuilder.buildBatch();

        // The listener is created before the request so the response handling can report to the
        // same callback and package.
        final RetryScheduler retryScheduler = new RetryScheduler(new RetryScheduler.ResponseListener() {
            @Override
            public void onSuccess(String stringResponse, int responseCode) {
                callback.onSent(eventPackage);
                AbxLog.d("Sending event is complete. responseCode : " + responseCode + ", responseString : " + stringResponse, true);
            }

            @Override
            public void onFailure(int responseCode) {
                callback.onFailed(eventPackage);
                AbxLog.d("Sending event is failed. responseCode : " + responseCode, true);
            }
        });

        // A JSONException raised in this block is only logged and neither callback runs.
        try {
            // The pretty-printed log line is built before the request, so a serialization error
            // stops the send.
            AbxLog.d(payload.toJson().toString(4), true);
            ApiRequest request = new ApiRequest(this.preferences, this.context);
            // The prepared request goes to handleResponseSimple, which reports through the
            // listener above.
            retryScheduler.handleResponseSimple(request.prepare(payload));
        } catch (JSONException e) {
            AbxLog.e("updateServer >> JSONException: " + e.toString(), true);
            AbxLog.e(Arrays.toString(e.getStackTrace()), true);
        }
    }
}
