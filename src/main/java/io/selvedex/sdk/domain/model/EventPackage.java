/*
 * Groups a queue of EventModels under a random UUID and serializes them as an eventModels array.
 * The UUID is created in the constructor and never written to JSON, so fromJson always yields a
 * package with a new one.
 */
package io.selvedex.sdk.domain.model;

import io.selvedex.sdk.component.AbxLog;

import java.util.Arrays;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class EventPackage {

    public final String uuid;
    public final Queue<EventModel> events;

    public EventPackage(Queue<EventModel> events) {
        this.events = events;
        uuid = UUID.randomUUID().toString();
    }

    /**
     * A missing eventModels array is logged and parsed as empty, giving an empty package; a bad
     * element, such as one that is not an object, makes the whole call return null rather than a
     * partial package.
     */
    public static EventPackage fromJson(JSONObject json) {

        Queue<EventModel> queue = new ConcurrentLinkedQueue<>();
        JSONArray jsonArray;
        try {
            jsonArray = json.getJSONArray("eventModels");
        } catch (JSONException e) {
            AbxLog.e(Arrays.toString(e.getStackTrace()), true);
            jsonArray = new JSONArray();
        }

        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                queue.add(EventModel.fromJson(jsonArray.getJSONObject(i)));
            }

            return new EventPackage(queue);

        } catch (JSONException e) {
            AbxLog.e(Arrays.toString(e.getStackTrace()), true);
        }

        return null;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonEventModels = new JSONArray();
        for (EventModel model : events) {
            // Null entries are skipped rather than serialized.
            if (null != model) {
                jsonEventModels.put(model.toJson());
            }
        }

        jsonObject.put("eventModels", jsonEventModels);
         return jsonObject;
    }

}
