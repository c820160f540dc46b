/*
 * Builds the body for user-level requests (delete, initialize or restart) from a DeviceIdentity, a
 * user id and an extra req object. The body is tagged with the ApiEndpoints.userRequest endpoint.
 */
package io.selvedex.sdk.domain.model;

import io.selvedex.sdk.domain.ApiEndpoints;
import io.selvedex.sdk.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserEventPayload implements TypedPayload {

    public final DeviceIdentity identity;
    public final String userId;
    public final RequestType type;
    public final String eventDatetime;
    public final JSONObject req;

    /**
     * Each constant carries the lowercase string that toJson writes as type; for example, RESTART
     * gives restart.
     */
    public enum RequestType {
        DELETE("delete"), INITIALIZE("initialize"), RESTART("restart");
        public final String value;

        RequestType(String value) {
            this.value = value;
        }
    }

    /**
     * Stamps eventDatetime with the current UTC time from CommonUtils at construction; the other
     * constructor takes the time as given.
     */
    public UserEventPayload(DeviceIdentity identity, String userId, UserEventPayload.RequestType requestType, JSONObject req) {
        this.identity = identity;
        this.userId = userId;
        this.type = requestType;
        this.eventDatetime = CommonUtils.getCurrentUTCInDBFormat();
        this.req = req;
    }

    public UserEventPayload(DeviceIdentity identity, String userId, UserEventPayload.RequestType requestType, String eventDatetime, JSONObject req) {
        this.identity = identity;
        this.userId = userId;
        this.type = requestType;
        this.eventDatetime = eventDatetime;
        this.req = req;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();

        // Only adid, gaid, uuid, idfa and idfv can remain from the identity; the push, device and
        // opt-out keys are removed from this copy.
        JSONObject jsonIdentity = identity.toJson();
        jsonIdentity.remove("igaw_id");
        jsonIdentity.remove("ad_id_opt_out");
        jsonIdentity.remove("device_id");
        jsonIdentity.remove("registration_id");
        jsonIdentity.remove("is_push_enable");
        jsonIdentity.remove("is_push_enable_os");

        jsonObject.put("identity", jsonIdentity);
        // A null or empty user id is written as explicit JSON null, so the key is always present;
        // type is dereferenced on the next line, so a null type throws.
        jsonObject.put("user_id", (userId == null || userId.equals("")) ? JSONObject.NULL : userId);
        jsonObject.put("type", type.value);
        jsonObject.put("platform", "and");
        jsonObject.put("event_datetime", eventDatetime);
        jsonObject.put("req", req);

        return jsonObject;
    }

    @Override
    public String getEndpoint() {
        return ApiEndpoints.userRequest;
    }
}
