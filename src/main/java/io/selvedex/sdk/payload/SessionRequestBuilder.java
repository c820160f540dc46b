/*
 * Builds delete, initialize and restart requests from the device identity, the user id property
 * and the app key. The request type is fixed in the constructor. buildInitRequest makes a fresh
 * request; for INITIALIZE it also stores that request's time. buildOpenRequest reuses the stored
 * time when there is one and otherwise falls back to buildInitRequest.
 */
package io.selvedex.sdk.payload;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.component.ComponentProvider;
import io.selvedex.sdk.data.DataRegistry;
import io.selvedex.sdk.domain.model.TypedPayload;
import io.selvedex.sdk.domain.model.UserEventPayload;
import io.selvedex.sdk.param.ParamEntry;
import io.selvedex.sdk.param.ParamKey;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the delete, initialize and restart requests. An initialize request keeps its time, so a
 * failed one is sent again by buildOpenRequest with that time.
 */
public final class SessionRequestBuilder {
    public final ComponentProvider components;
    public final String appKey;
    public final UserEventPayload.RequestType type;

    public SessionRequestBuilder(ComponentProvider components, String appKey, UserEventPayload.RequestType type) {
        this.components = components;
        this.appKey = appKey;
        this.type = type;
    }

    public TypedPayload buildInitRequest() {
        DataRegistry store = store();
        // Only the identity is needed here, so the provider gets no context or collector.
        UserEventPayload payload = new UserEventPayload(new DeviceInfoProvider(store, null, null).buildIdentity(), userId(), type, req());
        if (type == UserEventPayload.RequestType.INITIALIZE) {
            // Only INITIALIZE stores the time; delete and restart requests do not.
            store.put(new ParamEntry<>(ParamKey.STRING_INIT_RESTART_EVENT_DATETIME, payload.eventDatetime, 5, SessionRequestBuilder.class.getName(), true));
        }
        return payload;
    }

    public TypedPayload buildOpenRequest() {
        DataRegistry store = store();
        String datetime = store.getString(ParamKey.STRING_INIT_RESTART_EVENT_DATETIME, null);
        // With no stored time, the request is built fresh; for INITIALIZE that also stores the new
        // time.
        if (datetime == null) {
            return buildInitRequest();
        }
        return new UserEventPayload(new DeviceInfoProvider(store, null, null).buildIdentity(), userId(), type, datetime, req());
    }

    private DataRegistry store() {
        try {
            return components.getPreferenceStore();
        } catch (ComponentProvider.ComponentException e) {
            // Rethrown unchecked, so builds fail at once and callers need not catch the checked
            // exception.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The user_id property without its type prefix, or null.
     */
    private String userId() {
        try {
            Object id = components.getState().createPackage().properties.get("user_id");
            // Only a leading "string:" is removed: "string:abc" gives "abc", while "int:5" stays
            // "int:5".
            return id == null ? null : String.valueOf(id).replaceFirst("^string:", "");
        } catch (Exception e) {
            // Any failure in reading the properties gives a request without a user id instead of
            // an error.
            return null;
        }
    }

    private JSONObject req() {
        JSONObject req = new JSONObject();
        try {
            req.put("appkey", appKey);
        } catch (JSONException e) {
            // On failure the request still goes out, with an empty req object.
            AbxLog.e("SessionRequestBuilder: " + e, true);
        }
        return req;
    }
}
