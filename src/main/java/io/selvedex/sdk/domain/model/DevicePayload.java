/*
 * Carries the device's OS, hardware, locale, network and battery details and turns them into one
 * flat JSON object; RequestPayload places that object under device_info.
 */
package io.selvedex.sdk.domain.model;

import io.selvedex.sdk.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class DevicePayload implements Payload {
    // 유저의 기기에 대한 데이터
    public String os;
    public String model;
    public String vendor;
    public String resolution;
    public String platform;
    public String carrier;
    public int timeZoneOffset;
    public int deviceTimeType;
    /**
     * Boxed, unlike the other flags, so it can be null; toJson then leaves is_wifi_only out of the
     * output.
     */
    public Boolean isWifiOnly;
    public boolean isPortrait;
    public String network;
    public String language;
    public String country;
    public int batteryLevel;
    public boolean batteryCharging;

    /**
     * All fifteen values are positional, and several neighbours share a type, such as the six
     * leading Strings and the two ints, so swapped arguments compile without error.
     */
    public DevicePayload(String os,
                         String model,
                         String vendor,
                         String resolution,
                         String platform,
                         String carrier,
                         int timeZoneOffset,
                         int deviceTimeType,
                         Boolean isWifiOnly,
                         boolean isPortrait,
                         String network,
                         String language,
                         String country,
                         int batteryLevel,
                         boolean batteryCharging) {
        this.os = os;
        this.model = model;
        this.vendor = vendor;
        this.resolution = resolution;
        this.platform = platform;
        this.carrier = carrier;
        this.timeZoneOffset = timeZoneOffset;
        this.deviceTimeType = deviceTimeType;
        this.isWifiOnly = isWifiOnly;
        this.isPortrait = isPortrait;
        this.network = network;
        this.language = language;
        this.country = country;
        this.batteryLevel = batteryLevel;
        this.batteryCharging = batteryCharging;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();

        // String fields other than country go in directly, so a null value removes the key;
        // country alone passes through JsonUtils.toJsonValue.
        json.put("os", os);
        json.put("model", model);
        json.put("vendor", vendor);
        json.put("resolution", resolution);
        json.put("is_portrait", isPortrait);
        json.put("platform", platform);
        json.put("network", network);
        json.put("carrier", carrier);
        json.put("language", language);
        json.put("country", JsonUtils.toJsonValue((Object) country));
        // The int and boolean fields always appear, with battery level and charging state written
        // under the short keys batt_l and batt_c.
        json.put("time_zone_offset", timeZoneOffset);
        json.put("device_time_type", deviceTimeType);
        json.put("is_wifi_only", isWifiOnly);
        json.put("batt_l", batteryLevel);
        json.put("batt_c", batteryCharging);

        return json;
    }
}
