/*
 * Reads and writes push settings and the list of notification numbers already shown, all kept in
 * the registry the controller holds. Every setter goes through store, which writes one persistent
 * entry and then saves the registry.
 */
package io.selvedex.sdk.configuration;

import io.selvedex.sdk.data.DataRegistry;
import io.selvedex.sdk.param.ParamEntry;
import io.selvedex.sdk.param.ParamKey;

import java.util.Arrays;

/**
 * Push settings kept in the controller's registry; each change is saved at once.
 */
public final class CoreWrapper {
    /**
     * Asks the controller again on each call rather than keeping the registry in a field.
     */
    private static DataRegistry registry() {
        return AbxController.getInstance().requirePreferences();
    }

    private static void store(ParamKey key, Object value) {
        // Entries are written with priority 5, this class's name as provider and persistence on.
        registry().put(new ParamEntry<>(key, value, 5, CoreWrapper.class.getName(), true));
        registry().save();
    }

    public static String getRegistrationID() {
        return registry().getString(ParamKey.STRING_REGISTRATION_ID, null);
    }

    public static void setRegistrationID(String id) {
        store(ParamKey.STRING_REGISTRATION_ID, id);
    }

    public static boolean getOsPushEnable() {
        return registry().getBoolean(ParamKey.BOOLEAN_IS_PUSH_ENABLE_OS);
    }

    public static void updateOsPushEnable(boolean enable) {
        store(ParamKey.BOOLEAN_IS_PUSH_ENABLE_OS, enable);
    }

    public static boolean getPushEnable() {
        return registry().getBoolean(ParamKey.BOOLEAN_IS_PUSH_ENABLE);
    }

    public static void updatePushEnable(boolean enable) {
        store(ParamKey.BOOLEAN_IS_PUSH_ENABLE, enable);
    }

    /**
     * True when the number was already shown today; otherwise it is added to today's list, which
     * the daily timer clears.
     */
    public static synchronized boolean checkDuplicatedNotification(int notificationNo) {
        // The list is a comma-joined string. On the first call it is empty, so the number is
        // stored alone.
        String shown = registry().getString(ParamKey.STRING_ABX_NOTIFICATION_ID, "");
        // Matching is on whole split items, so 5 does not match a stored 15.
        if (Arrays.asList(shown.split(",")).contains(String.valueOf(notificationNo))) {
            return true;
        }
        // A stored "5" and notificationNo 7 become "5,7". Because the method is synchronized, two
        // calls can't both read the old list before either writes.
        store(ParamKey.STRING_ABX_NOTIFICATION_ID, shown.isEmpty() ? String.valueOf(notificationNo) : shown + "," + notificationNo);
        return false;
    }
}
