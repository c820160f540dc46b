/*
 * Pairs a platform name with a device id in a two-key JSON body and names ApiEndpoints.device as
 * its endpoint.
 */
package io.selvedex.sdk.domain.model;

import io.selvedex.sdk.domain.ApiEndpoints;

import org.json.JSONException;
import org.json.JSONObject;

public final class PlatformPayload implements TypedPayload {

    public String platform = null;
    public String deviceId = null;

    public PlatformPayload(String platform, String deviceId) {
        this.platform = platform;
        this.deviceId = deviceId;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        // A null platform or deviceId drops that key, since org.json removes keys put with null.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("platform", platform);
        jsonObject.put("device_id", deviceId);

        return jsonObject;
    }

    @Override
    public String getEndpoint() {
        return ApiEndpoints.device;
    }
}
