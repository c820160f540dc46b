/*
 * The payload wraps the common section under "common" and adds the checksum. getEndpoint points it
 * at the in-app message endpoint.
 */
package io.selvedex.sdk.domain.model;

import io.selvedex.sdk.domain.ApiEndpoints;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks for the in-app campaigns; the checksum of the stored ones lets the server answer
 * "unchanged".
 */
public final class InAppMessageRequest implements TypedPayload {
    /**
     * Serialized by toJson when the request is built into JSON.
     */
    public final Payload common;
    public final String checksum;

    public InAppMessageRequest(Payload common, String checksum) {
        this.common = common;
        this.checksum = checksum;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("common", common.toJson());
        // With org.json, putting a null checksum leaves the key out, so a device with nothing
        // stored sends no checksum field.
        json.put("checksum", checksum);
        return json;
    }

    /**
     * Leaves out the common section, so it logs only where the request goes and which checksum it
     * carries.
     */
    public String toDebugString() {
        return "endpoint=" + getEndpoint() + ", checksum=" + checksum;
    }

    @Override
    public String getEndpoint() {
        // Read at call time, so a change to ApiEndpoints.inAppMessage made before sending takes
        // effect.
        return ApiEndpoints.inAppMessage;
    }
}
