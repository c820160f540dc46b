/*
 * Wraps a shared common object and an array of events into one batch body under the keys common
 * and evts, tagged with the ApiEndpoints.events endpoint.
 */
package io.selvedex.sdk.domain.model;

import io.selvedex.sdk.domain.ApiEndpoints;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class EventBatchPayload implements TypedPayload {

    public JSONObject common;
    public JSONArray  events;

    public EventBatchPayload(JSONObject common, JSONArray events) {
        this.common = common;
        this.events = events;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject eventsBatch = new JSONObject();
        eventsBatch.put("common", common);
        eventsBatch.put("evts",   events);
        return eventsBatch;
    }

    @Override
    public String getEndpoint() {
        return ApiEndpoints.events;
    }
}
