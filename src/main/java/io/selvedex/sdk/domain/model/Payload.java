/*
 * Shared contract: each model builds its JSON form through toJson, which may throw JSONException.
 */
package io.selvedex.sdk.domain.model;

import org.json.JSONException;
import org.json.JSONObject;

public interface Payload {
    JSONObject toJson() throws JSONException;
}
