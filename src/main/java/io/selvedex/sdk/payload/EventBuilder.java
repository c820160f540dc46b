/*
 * Builds the queued EventModel from the event field, stored session values and a snapshot of the
 * user properties taken at build time.
 */
package io.selvedex.sdk.payload;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.component.UserPropertyManager;
import io.selvedex.sdk.data.DataRegistry;
import io.selvedex.sdk.domain.model.ActionPayload;
import io.selvedex.sdk.domain.model.Event;
import io.selvedex.sdk.domain.model.EventModel;
import io.selvedex.sdk.param.ParamKey;
import io.selvedex.sdk.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the event into the model that is queued, adding the stored open, session and previous
 * event ids and the current user properties.
 */
public final class EventBuilder {
    public final UserPropertyManager propertyManager;
    public final DataRegistry store;
    /**
     * Must be set before build is called; build reads it without a null check.
     */
    public Event event;

    public EventBuilder(UserPropertyManager propertyManager, DataRegistry store) {
        this.propertyManager = propertyManager;
        this.store = store;
    }

    public EventModel build() {
        // Taken fresh on each build, so later property changes don't alter this event.
        ActionPayload properties = propertyManager.createPackage();
        JSONObject propertiesJson = null;
        try {
            propertiesJson = properties.toJson();
        } catch (JSONException e) {
            // On failure the properties go as null, but the snapshot id is still sent.
            AbxLog.e("EventBuilder user properties: " + e, true);
        }
        // The open, deeplink, previous and session ids are read from the store at build time.
        return new EventModel(
                store.getString(ParamKey.STRING_LAST_FIRSTOPEN_ID, null),
                store.getString(ParamKey.STRING_LAST_DEEPLINK_ID, null),
                store.getString(ParamKey.STRING_LAST_OPEN_ID, null),
                store.getString(ParamKey.STRING_PREV_ID, null),
                event.eventTime != null ? event.eventTime : CommonUtils.getCurrentUTCInDBFormat(),
                event.group,
                event.eventName,
                event.params == null ? null : CommonUtils.getMapFromJSONObject(event.params),
                event.sessionInterval,
                event.sessionLength,
                event.eventId,
                store.getString(ParamKey.STRING_LAST_CREATED_SESSION_ID, null),
                null,
                properties.snapshotId,
                propertiesJson,
                null);
    }
}
