/*
 * Holds the device and advertising identifiers plus push settings and serializes them into a flat
 * JSON object. RequestPayload nests that object whole, while UserEventPayload removes several keys
 * from its copy.
 */
package io.selvedex.sdk.domain.model;

import io.selvedex.sdk.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceIdentity implements Payload {
    // 유저의 기기에 대한 고유 식별자
    public String adid;
    public String gaid;
    public String uuid;
    public String idfa;
    public String idfv;
    public String igawId;
    public boolean adIdOptOut;
    public String deviceId;
    public String registrationId;
    public boolean isPushEnable;
    public boolean isPushEnableOs;

    public DeviceIdentity(String adid, String gaid, String uuid, String idfa,
                          String idfv, String igawId, boolean adIdOptOut, String deviceId,
                          String registrationId, boolean isPushEnable, boolean isPushEnableOs) {
        // A null adid falls back to the uuid with a prefix: uuid "abc" gives adid "uuid:abc", and
        // if uuid is also null the result is the literal "uuid:null".
        if (adid == null) {
            this.adid = "uuid:" + uuid;
        } else {
            this.adid = adid;
        }
        this.gaid = gaid;
        this.uuid = uuid;
        this.idfa = idfa;
        this.idfv = idfv;
        this.igawId = igawId;
        this.adIdOptOut = adIdOptOut;
        this.deviceId = deviceId;
        this.registrationId = registrationId;
        this.isPushEnable = isPushEnable;
        this.isPushEnableOs = isPushEnableOs;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();

        // Keys put directly with a null String, such as uuid or igaw_id, are removed rather than
        // written, as org.json does for null values; the five values wrapped in
        // JsonUtils.toJsonValue are left to that helper.
        json.put("adid", adid);
        json.put("gaid", JsonUtils.toJsonValue((Object) gaid));
        json.put("uuid", uuid);
        json.put("idfa", JsonUtils.toJsonValue((Object) idfa));
        json.put("idfv", JsonUtils.toJsonValue((Object) idfv));
        json.put("igaw_id", igawId);
        json.put("ad_id_opt_out", adIdOptOut);
        json.put("device_id", JsonUtils.toJsonValue((Object) deviceId));
        json.put("registration_id",JsonUtils.toJsonValue((Object) registrationId));
        json.put("is_push_enable", isPushEnable);
        json.put("is_push_enable_os", isPushEnableOs);

        return json;
    }
}
