/*
 * Answers whether an event name belongs to a fixed set of reserved names, built once in the
 * constructor and grouped as session, user activity, commerce, payment and notification events.
 */
package io.selvedex.sdk.config.handler;

import java.util.HashSet;

/**
 * Reserved Event Filter
 *      - Loads predefined events
 */
public final class ReservedEventFilter implements EventFilter{

    /**
     * The set is public and mutable, so callers can add or remove names after construction, and
     * isReserved reflects those changes.
     */
    public HashSet<String> reservedEvents;

    /**
     * Every instance builds its own copy of the set; a name added twice is kept once by the
     * HashSet.
     */
    public ReservedEventFilter() {
        this.reservedEvents = new HashSet<>();
        reservedEvents.add("start_session");
        reservedEvents.add("end_session");
        reservedEvents.add("daily_first_open");
        reservedEvents.add("user_property_changed");
        reservedEvents.add("login");
        reservedEvents.add("logout");
        reservedEvents.add("deeplink_open");
        reservedEvents.add("adid_changed");

        /* user activity */
        reservedEvents.add("level_achieved");
        reservedEvents.add("tutorial_completed");
        reservedEvents.add("character_created");
        reservedEvents.add("stage_cleared");
        reservedEvents.add("sign_up");
        reservedEvents.add("use_credit");
        reservedEvents.add("app_update");
        reservedEvents.add("invite");

        /* commerce */
        reservedEvents.add("purchase");
        reservedEvents.add("refund");
        reservedEvents.add("add_to_cart");
        reservedEvents.add("add_to_wishlist");
        reservedEvents.add("product_view");
        reservedEvents.add("category_view");
        reservedEvents.add("review_order");

        reservedEvents.add("search");
        reservedEvents.add("share");
        reservedEvents.add("view_home");
        reservedEvents.add("list_view");
        reservedEvents.add("cart_view");

        /* payment */
        reservedEvents.add("paymentinfo_added");

        /* notification */
        reservedEvents.add("set_push");
        reservedEvents.add("open_push");
        reservedEvents.add("in_app_message_action");
    }

    @Override
    public final boolean isReserved(String eventName) {
        // The match is exact and case-sensitive: purchase is reserved but Purchase is not. A null
        // name returns false, since HashSet accepts null lookups.
        return reservedEvents.contains(eventName);
    }
}
