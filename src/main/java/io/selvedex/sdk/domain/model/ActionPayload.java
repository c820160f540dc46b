package io.selvedex.sdk.domain.model;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The current user properties with the snapshot id they belong to; toJson gives the properties
 * alone.
 */
public final class ActionPayload implements Payload {
    public final String snapshotId;
    public final Map<String, Object> properties;

    public ActionPayload(String snapshotId, Map<String, Object> properties) {
        this.snapshotId = snapshotId;
        this.properties = properties;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, Object> e : properties.entrySet()) {
            json.put(e.getKey(), e.getValue());
        }
        return json;
    }
}
