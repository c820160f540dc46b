/*
 * Combines one common section and one event package into an EventBatchPayload. The result is never
 * null, even when parts fail to serialize.
 */
package io.selvedex.sdk.payload;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.domain.model.EventBatchPayload;
import io.selvedex.sdk.domain.model.EventModel;
import io.selvedex.sdk.domain.model.EventPackage;
import io.selvedex.sdk.domain.model.Payload;
import io.selvedex.sdk.domain.model.TypedPayload;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the upload of one event package under a common section.
 */
public final class EventBatchBuilder {
    public final Payload common;
    public final EventPackage eventPackage;

    public EventBatchBuilder(Payload common, EventPackage eventPackage) {
        this.common = common;
        this.eventPackage = eventPackage;
    }

    /**
     * An event that can't be written is logged and left out.
     */
    public TypedPayload buildBatch() {
        JSONObject commonJson = new JSONObject();
        JSONArray events = new JSONArray();
        try {
            // If the common section fails, the empty object made above is sent instead.
            commonJson = common.toJson();
        } catch (JSONException e) {
            AbxLog.e("EventBatchBuilder common: " + e, true);
        }
        // Events are written in the package queue's iteration order.
        for (EventModel model : eventPackage.events) {
            try {
                events.put(model.toJson());
            } catch (JSONException e) {
                AbxLog.e("EventBatchBuilder event: " + e, true);
            }
        }
        // With three events of which one fails, the batch carries the other two.
        return new EventBatchPayload(commonJson, events);
    }
}
