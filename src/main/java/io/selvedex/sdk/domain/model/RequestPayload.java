/*
 * Builds the app-level request body: request time, app metadata and keys, plus the nested identity
 * and device_info objects from DeviceIdentity and DevicePayload. toJson delegates to those two
 * models, so their key rules carry into this output.
 */
package io.selvedex.sdk.domain.model;

import org.json.JSONException;
import org.json.JSONObject;

public final class RequestPayload implements Payload {
    // 앱에 대한 데이터
    public final String packageName;
    public final String appKey;
    public final String apiVersion;
    public final String sdkVersion;
    public final String appVersion;
    public final String buildId;
    public final String installer;

    // 유저에 대한 데이터
    public final String requestDatetime;
    public final DeviceIdentity identity;
    public final DevicePayload deviceInfo;

    /**
     * Parameter order differs from field order: installer comes before appVersion and buildId is
     * last. All seven String arguments after deviceInfo share a type, so a swap still compiles.
     */
    public RequestPayload(String requestDatetime,
                          DeviceIdentity identity,
                          DevicePayload deviceInfo,
                          String packageName,
                          String appKey,
                          String apiVersion,
                          String sdkVersion,
                          String installer,
                          String appVersion,
                          String buildId) {
        this.requestDatetime = requestDatetime;
        this.identity = identity;
        this.deviceInfo = deviceInfo;

        this.packageName = packageName;
        this.appKey = appKey;
        this.apiVersion = apiVersion;
        this.sdkVersion = sdkVersion;
        this.installer = installer;
        this.appVersion = appVersion;
        this.buildId = buildId;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("request_datetime", requestDatetime);
        // identity and deviceInfo are dereferenced here, so a null for either throws
        // NullPointerException; null String fields are simply left out.
        json.put("identity", identity.toJson());
        json.put("device_info", deviceInfo.toJson());

        json.put("package_name", packageName);
        json.put("appkey", appKey);
        json.put("api_version", apiVersion);
        json.put("sdk_version", sdkVersion);
        json.put("installer", installer);
        json.put("app_version", appVersion);
        json.put("build_id", buildId);

        return json;
    }
}
