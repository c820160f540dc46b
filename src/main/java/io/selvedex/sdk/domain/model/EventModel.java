/*
 * Represents one tracked event with session, location and user-property context, and converts it
 * to and from JSON. fromJson reads leniently: a missing or malformed location or param is logged
 * and becomes null, and absent scalar fields fall back to org.json opt defaults. toJson writes
 * explicit JSON nulls or empty objects for absent parts, so EventPackage can serialize a queue of
 * these and parse it back.
 */
package io.selvedex.sdk.domain.model;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.utils.CommonUtils;
import io.selvedex.sdk.utils.JsonUtils;

import java.util.Arrays;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class EventModel implements Payload {

    public final String lastFirstopenId;
    public final String lastDeeplinkId;
    public final String lastOpenId;
    public final String prevId;
    public final String eventDatetime;
    public final String group;
    public final String eventName;
    /**
     * Final reference only; the map and the two JSONObject fields stay mutable, and toJson reads
     * their contents at the time it is called.
     */
    public final Map<String, Object> param;
    public final long   sessionInterval;
    public final long   sessionLength;
    public final String logId;
    public final String sessionId;
    public final GeoLocation location;
    public final String userSnapshotId;
    public final JSONObject userProperties;
    public final JSONObject ci;

    /**
     * Coordinates paired with an lwid; toJson writes lat and lng only when lwid is non-null.
     */
    public static final class GeoLocation {
        public final String lwid;
        public final Double lat;
        public final Double lng;

        public GeoLocation(String lwid, Double lat, Double lng) {
            this.lwid = lwid;
            this.lat = lat;
            this.lng = lng;
        }
    }

    public EventModel(String lastFirstopenId,
                      String lastDeeplinkId,
                      String lastOpenId,
                      String prevId,
                      String eventDatetime,
                      String group,
                      String eventName,
                      Map<String, Object> param,
                      long sessionInterval,
                      long sessionLength,
                      String logId,
                      String sessionId,
                      EventModel.GeoLocation location,
                      String userSnapshotId,
                      JSONObject userProperties,
                      JSONObject ci) {
        this.lastFirstopenId = lastFirstopenId;
        this.lastDeeplinkId = lastDeeplinkId;
        this.lastOpenId = lastOpenId;
        this.prevId  = prevId;
        this.eventDatetime = eventDatetime;
        this.group = group;
        this.eventName = eventName;
        this.param = param;
        this.sessionInterval = sessionInterval;
        this.sessionLength = sessionLength;
        this.logId = logId;
        this.sessionId = sessionId;
        this.location = location;
        this.userSnapshotId = userSnapshotId;
        this.userProperties = userProperties;
        this.ci = ci;
    }

    public static EventModel fromJson(JSONObject json) throws JSONException {

        EventModel.GeoLocation loc = null;
        try {
            // json.get throws when location is absent, so a missing key lands in the catch and loc
            // stays null. loc is assigned only after lwid, lat and lng all parse, so a location
            // with a non-numeric lat, for example, also yields null.
            if (json.get("location") instanceof JSONObject) {
                String lwid = CommonUtils.convertNullStringToNull(json.getJSONObject("location").getString("lwid"));
                loc = new EventModel.GeoLocation(lwid, json.getJSONObject("location").getDouble("lat"), json.getJSONObject("location").getDouble("lng"));
            }
        } catch (JSONException e) {
            AbxLog.e(Arrays.toString(e.getStackTrace()), true);
        }

        Map<String, Object> paramMap = null;
        try {
            // Only a JSONObject param becomes a map; a JSON null, as toJson writes for a null map,
            // fails the instanceof check and leaves paramMap null.
            if(json.get("param") instanceof JSONObject) {
                paramMap = CommonUtils.getMapFromJSONObject(json.getJSONObject("param"));
            }
        } catch (JSONException e) {
            AbxLog.e(Arrays.toString(e.getStackTrace()), true);
        }

        // optString and optLong never throw on absent keys: a missing session_interval becomes 0,
        // and a missing user_properties or ci gives null from optJSONObject.
        return new EventModel(
                CommonUtils.convertNullStringToNull(json.optString("last_firstopen_id")),
                CommonUtils.convertNullStringToNull(json.optString("last_deeplink_id")),
                CommonUtils.convertNullStringToNull(json.optString("last_open_id")),
                CommonUtils.convertNullStringToNull(json.optString("prev_id")), 
                CommonUtils.convertNullStringToNull(json.optString("event_datetime")),
                CommonUtils.convertNullStringToNull(json.optString("group")),
                CommonUtils.convertNullStringToNull(json.optString("event_name")),
                paramMap,
                json.optLong("session_interval"),
                json.optLong("session_length"),
                CommonUtils.convertNullStringToNull(json.optString("log_id")), 
                CommonUtils.convertNullStringToNull(json.optString("session_id")), 
                loc,
                CommonUtils.convertNullStringToNull(json.optString("user_snapshot_id")),
                json.optJSONObject("user_properties"),
                json.optJSONObject("ci")
                );
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();

        // Strings put directly, such as last_firstopen_id, event_name and log_id, are dropped from
        // the object when null; the values wrapped in JsonUtils.toJsonValue are left to that
        // helper.
        json.put("last_firstopen_id", lastFirstopenId);
        json.put("last_deeplink_id", JsonUtils.toJsonValue((Object) lastDeeplinkId));
        json.put("last_open_id", lastOpenId);
        json.put("prev_id", JsonUtils.toJsonValue((Object) prevId));
        json.put("event_datetime", eventDatetime);
        json.put("group", group);
        json.put("event_name", eventName);
        // The map is copied entry by entry into a new object, and a null map is written as an
        // explicit JSON null rather than omitted.
        if (null != param) {
            JSONObject paramObject = new JSONObject();
            for (String key : param.keySet()) {
                paramObject.put(key, param.get(key));
            }
            json.put("param", paramObject);
        } else {
            json.put("param", JSONObject.NULL);
        }
        json.put("session_interval", sessionInterval);
        json.put("session_length", sessionLength);
        json.put("log_id", logId);
        json.put("session_id", JsonUtils.toJsonValue((Object) sessionId));
        // Location becomes JSON null when either the location or its lwid is null, so a location
        // with lat and lng but no lwid loses its coordinates here.
        if (null != location) {
            JSONObject locationObject = new JSONObject();
            String lwid = location.lwid;
            if (null == lwid) {
                json.put("location", JSONObject.NULL);
            } else {
                locationObject.put("lwid", location.lwid);
                locationObject.put("lat", location.lat);
                locationObject.put("lng", location.lng);
                json.put("location", locationObject);
            }
        } else {
            json.put("location", JSONObject.NULL);
        }
        json.put("user_snapshot_id", JsonUtils.toJsonValue((Object) userSnapshotId));
        
        // Absent user properties and ci become empty objects, so a round trip through fromJson
        // returns an empty JSONObject where the original held null.
        if (null != userProperties) {
            json.put("user_properties", userProperties);
        } else {
            json.put("user_properties", new JSONObject());
        }

        if (null != ci) {
            json.put("ci", ci);
        } else {
            json.put("ci", new JSONObject());
        }

        return json;
    }
}
