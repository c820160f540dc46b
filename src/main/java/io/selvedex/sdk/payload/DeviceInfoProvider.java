/*
 * Builds request sections from registry values. buildIdentity gathers ids and push flags.
 * buildCommonInfo adds device and app fields and wraps both in a RequestPayload stamped with the
 * current UTC time. Every value is read from the store at call time, so each call reflects the
 * latest saved values.
 */
package io.selvedex.sdk.payload;

import android.content.Context;

import io.selvedex.sdk.config.handler.DynamicDeviceCollector;
import io.selvedex.sdk.data.DataRegistry;
import io.selvedex.sdk.domain.model.DeviceIdentity;
import io.selvedex.sdk.domain.model.DevicePayload;
import io.selvedex.sdk.domain.model.Payload;
import io.selvedex.sdk.domain.model.RequestPayload;
import io.selvedex.sdk.param.ParamKey;
import io.selvedex.sdk.utils.CommonUtils;

/**
 * Builds the common section of a request from the values the device collectors stored.
 */
public final class DeviceInfoProvider {
    public final DataRegistry store;
    public final Context context;
    public final DynamicDeviceCollector collector;

    public DeviceInfoProvider(DataRegistry store, Context context, DynamicDeviceCollector collector) {
        this.store = store;
        this.context = context;
        this.collector = collector;
    }

    /**
     * Any string key missing from the store comes back as null.
     */
    private String s(ParamKey key) {
        return store.getString(key, null);
    }

    public DeviceIdentity buildIdentity() {
        // Registration id and the two push flags are the keys CoreWrapper writes.
        return new DeviceIdentity(s(ParamKey.STRING_ADID), s(ParamKey.STRING_GAID), s(ParamKey.STRING_UUID),
                s(ParamKey.STRING_IDFA), s(ParamKey.STRING_IDFV), s(ParamKey.STRING_IGAW_ID),
                store.getBoolean(ParamKey.BOOLEAN_AD_ID_OPT_OUT), s(ParamKey.STRING_DEVICE_ID),
                s(ParamKey.STRING_REGISTRATION_ID), store.getBoolean(ParamKey.BOOLEAN_IS_PUSH_ENABLE),
                store.getBoolean(ParamKey.BOOLEAN_IS_PUSH_ENABLE_OS));
    }

    public Payload buildCommonInfo() {
        // Defaults when unset: time zone offset 0, device time type 0, battery level -1.
        DevicePayload device = new DevicePayload(s(ParamKey.STRING_OS), s(ParamKey.STRING_MODEL),
                s(ParamKey.STRING_VENDOR), s(ParamKey.STRING_RESOLUTION), s(ParamKey.STRING_PLATFORM),
                s(ParamKey.STRING_CARRIER), store.getInt(ParamKey.INT_TIME_ZONE_OFFSET, 0),
                store.getInt(ParamKey.INT_DEVICE_TIME_TYPE, 0), store.getBoolean(ParamKey.BOOLEAN_IS_WIFI_ONLY),
                store.getBoolean(ParamKey.BOOLEAN_IS_PORTRAIT), s(ParamKey.STRING_NETWORK),
                s(ParamKey.STRING_LANGUAGE), s(ParamKey.STRING_COUNTRY), store.getInt(ParamKey.INT_BATT_L, -1),
                store.getBoolean(ParamKey.BOOLEAN_BATT_C));
        // Stamped on each call, so two calls give different times.
        return new RequestPayload(CommonUtils.getCurrentUTCInDBFormat(), buildIdentity(), device,
                s(ParamKey.STRING_PACKAGE_NAME), s(ParamKey.STRING_APPKEY), s(ParamKey.STRING_API_VERSION),
                s(ParamKey.STRING_SDK_VERSION), s(ParamKey.STRING_INSTALLER), s(ParamKey.STRING_APP_VERSION),
                s(ParamKey.STRING_BUILD_ID));
    }
}
