package io.selvedex.sdk.domain.model;

import io.selvedex.sdk.utils.CommonUtils;

import org.json.JSONObject;

/**
 * An event as logged; params hold type-prefixed values. eventTime stays null until the event is
 * stamped, except for the form that takes it.
 */
public final class Event {
    public final String group;
    public final String eventName;
    public final JSONObject params;
    public final long sessionInterval;
    public final long sessionLength;
    public String eventTime;
    public String eventId = CommonUtils.randomUUIDWithCurrentTime();

    public Event(String group, String eventName, JSONObject params, long sessionInterval, long sessionLength) {
        this.group = group;
        this.eventName = eventName;
        this.params = params;
        this.sessionInterval = sessionInterval;
        this.sessionLength = sessionLength;
    }

    public Event(String group, String eventName, long sessionLength, String eventTime) {
        this(group, eventName, null, 0L, sessionLength);
        this.eventTime = eventTime;
    }
}
