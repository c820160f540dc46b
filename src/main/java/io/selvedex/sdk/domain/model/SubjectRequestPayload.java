/*
 * Carries a subject request as a flat JSON body: its id, type, submission time, subject
 * identities, API version, status callback URLs and extensions. It is tagged with the
 * ApiEndpoints.subjectRequest endpoint.
 */
package io.selvedex.sdk.domain.model;

import io.selvedex.sdk.domain.ApiEndpoints;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SubjectRequestPayload implements TypedPayload {
    public String subjectRequestId = null;
    public String subjectRequestType = null;
    public String submittedTime = null;
    public JSONArray subjectIdentities = null;
    public String apiVersion = null;
    /**
     * A single String, written as given rather than as a JSON array.
     */
    public String statusCallbackUrls = null;
    public JSONObject extensions = null;

    /**
     * Seven positional arguments, five of them Strings, so arguments given in the wrong order
     * still compile.
     */
    public SubjectRequestPayload(String subjectRequestId,
                                 String subjectRequestType,
                                 String submittedTime,
                                 JSONArray subjectIdentities,
                                 String apiVersion,
                                 String statusCallbackUrls,
                                 JSONObject extensions) {
        this.subjectRequestId = subjectRequestId;
        this.subjectRequestType = subjectRequestType;
        this.submittedTime = submittedTime;
        this.subjectIdentities = subjectIdentities;
        this.apiVersion = apiVersion;
        this.statusCallbackUrls = statusCallbackUrls;
        this.extensions = extensions;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        // Every field is put directly, so each null field is omitted rather than written as JSON
        // null; for example, a payload built with null extensions has no extensions key.
        JSONObject json = new JSONObject();
        json.put("subject_request_id", subjectRequestId);
        json.put("subject_request_type", subjectRequestType);
        json.put("submitted_time", submittedTime);
        json.put("subject_identities", subjectIdentities);
        json.put("api_version", apiVersion);
        json.put("status_callback_urls", statusCallbackUrls);
        json.put("extensions", extensions);
        return json;
    }

    @Override
    public String getEndpoint() {
        return ApiEndpoints.subjectRequest;
    }
}
