/*
 * Moves data from the V1 SQLite store into the V2 components. migrate returns false when the V1
 * tables are absent. Otherwise, while BOOLEAN_IS_MIGRATED is unset, it copies V1 string values
 * into DataRegistry and merges the V1 user profile JSON into UserPropertyManager, then sets the
 * flag. Whenever the tables exist it also merges V1 events into EventQueueManager, saves queue and
 * storage, and drops the V1 tables. The two helpers differ only in whether keys already present in
 * V2 are skipped.
 */
package io.selvedex.sdk.component;

import android.database.sqlite.SQLiteDatabase;

import io.selvedex.sdk.config.S3ConfigHandler;
import io.selvedex.sdk.data.DataRegistry;
import io.selvedex.sdk.param.ParamEntry;
import io.selvedex.sdk.param.ParamKey;
import io.selvedex.sdk.domain.model.ActionPayload;
import io.selvedex.sdk.domain.model.EventPackage;
import io.selvedex.sdk.domain.model.UserProperty;
import io.selvedex.sdk.utils.CommonUtils;

import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public final class V1Migrator {
    public DataRegistry storage;
    public UserPropertyManager userProperties;
    public EventQueueManager eventManager;
    public LocalDatabaseHelper v1Database;

    public V1Migrator(DataRegistry storage, UserPropertyManager userProperties, LocalDatabaseHelper lexicon, EventQueueManager repository) {
        this.storage = storage;
        this.userProperties = userProperties;
        this.v1Database = lexicon;
        this.eventManager = repository;
    }

    public final boolean migrate() {
        // With no V1 tables nothing is read or written; true means the event merge and drop below
        // ran, whether or not the one-time part did.
        if(v1Database.hasTables() == false)
            return false;

        // This flag guards only the storage and user-property steps; event merging and the table
        // drop run whenever V1 tables exist.
        if (!storage.getBoolean(ParamKey.BOOLEAN_IS_MIGRATED)) {
            AbxLog.d("Migration V1 to V2 is available. Start migrating!", true);
            /***************************** Begin - Migrate to the 'storage' component from V1  *****************************/
            String v1Uuid = this.v1Database.getString("uuid");
            String v1LastFirstOpenId = this.v1Database.getString("last_firstopen_id");
            String v1LastDeeplinkId = this.v1Database.getString("last_deeplink_id");
            String v1LastOpenId = this.v1Database.getString("last_open_id");
            String v1DailyFirstOpenPrevDate = this.v1Database.getString("daily_first_open_prev_date");
            String v1RegistrationId = this.v1Database.getString("registration_id");
            // parseBoolean yields true only for "true" ignoring case; null or any other text gives
            // false.
            boolean v1PushEnable =Boolean.parseBoolean(this.v1Database.getString("push_enable"));
            boolean v1PushEnableOs = Boolean.parseBoolean(this.v1Database.getString("push_enable_os"));
            String v1UserProfile = this.v1Database.getString("abx:userProfile");

            storage.getString(ParamKey.STRING_UUID, null);
            String v2LastFirstOpenId = storage.getString(ParamKey.STRING_LAST_FIRSTOPEN_ID, null);
            String v2LastDeeplinkId = storage.getString(ParamKey.STRING_LAST_DEEPLINK_ID, null);
            String v2LastOpenId = storage.getString(ParamKey.STRING_LAST_OPEN_ID, null);
            String v2DailyFirstOpenPrevDate = storage.getString(ParamKey.STRING_DAILY_FIRST_OPEN_PREV_DATE, null);
            String v2RegistrationId = storage.getString(ParamKey.STRING_REGISTRATION_ID, null);
            Boolean v2PushEnable = storage.getBooleanOrNull(ParamKey.BOOLEAN_IS_PUSH_ENABLE);
            Boolean v2PushEnableOs = storage.getBooleanOrNull(ParamKey.BOOLEAN_IS_PUSH_ENABLE_OS);

            // uuid is written whatever V2 holds, unlike the keys below, which are copied only when
            // V2 has no value.
            storage.put(new ParamEntry(ParamKey.STRING_UUID, v1Uuid, 5, V1Migrator.class.getName(), true));
            AbxLog.d("Migrated uuid = " + v1Uuid, true);

            // Example: if V2 already holds a last_firstopen_id the V1 value is dropped; when V2
            // has none the V1 value, possibly null, is written.
            if(v2LastFirstOpenId == null) {
                storage.put(new ParamEntry(ParamKey.STRING_LAST_FIRSTOPEN_ID, v1LastFirstOpenId, 5, V1Migrator.class.getName(), true));
                AbxLog.d("Migrated last_firstopen_id = " + v1LastFirstOpenId, true);
            }

            if(v2LastDeeplinkId == null) {
                storage.put(new ParamEntry(ParamKey.STRING_LAST_DEEPLINK_ID, v1LastDeeplinkId, 5, V1Migrator.class.getName(), true));
                AbxLog.d("Migrated last_deeplink_id = " + v1LastDeeplinkId, true);
            }

            if(v2LastOpenId == null) {
                storage.put(new ParamEntry(ParamKey.STRING_LAST_OPEN_ID, v1LastOpenId, 5, V1Migrator.class.getName(), true));
                AbxLog.d("Migrated last_open_id = " + v1LastOpenId, true);
            }

            if(v2DailyFirstOpenPrevDate == null) {
                storage.put(new ParamEntry(ParamKey.STRING_DAILY_FIRST_OPEN_PREV_DATE, v1DailyFirstOpenPrevDate, 5, V1Migrator.class.getName(), true));
                AbxLog.d("Migrated daily_first_open_prev_date = " + v1DailyFirstOpenPrevDate, true);
            }

            if(v2RegistrationId == null) {
                storage.put(new ParamEntry(ParamKey.STRING_REGISTRATION_ID, v1RegistrationId, 5, V1Migrator.class.getName(), true));
                AbxLog.d("Migrated registration_id = " + v1RegistrationId, true);
            }

            // getBooleanOrNull returns null only when unset, so a stored false in V2 counts as set
            // and is kept.
            if(v2PushEnable == null) {
                storage.put(new ParamEntry(ParamKey.BOOLEAN_IS_PUSH_ENABLE, v1PushEnable, 5, V1Migrator.class.getName(), true));
                AbxLog.d("Migrated is_push_enable = " + v1PushEnable, true);
            }

            if(v2PushEnableOs == null) {
                storage.put(new ParamEntry(ParamKey.BOOLEAN_IS_PUSH_ENABLE_OS, v1PushEnableOs, 5, V1Migrator.class.getName(), true));
                AbxLog.d("Migrated is_push_enable_os = " + v1PushEnableOs, true);
            }
            /***************************** End - Migrate to the 'storage' component from V1  *****************************/


            /***************************** Begin - Migrate to the 'user_property' component from V1 *****************************/
            if(v1UserProfile != null && !v1UserProfile.equals("")) {
                try {
                    ActionPayload up = userProperties.createPackage();
                    JSONObject v1Json = new JSONObject(v1UserProfile);
                    // new user property is empty
                    if(up.properties.isEmpty()) {
                        // All V1 properties are added and the V1 user_snapshot_id is copied, as
                        // there is nothing in V2 to conflict with.
                        addAllUserProperties(v1Json);
                        String v1UserSnapshotId = this.v1Database.getString("user_snapshot_id");
                        storage.put(new ParamEntry(ParamKey.STRING_USER_SNAPSHOT_ID, v1UserSnapshotId, 5, getClass().getName(), true));
                    } else {
                        // With V2 properties present, V1 ones are merged only if both share the
                        // same user_id; V2 stores it with a "string:" prefix, stripped before
                        // comparing, so "string:u42" matches V1 "u42".
                        String userId1 = null;
                        if(up.properties.containsKey("user_id"))
                            userId1 = (String) up.properties.get("user_id");

                        if(userId1 != null)
                            userId1 = userId1.replace("string:", "");

                        String userId2 = null;
                        if(v1Json.has("user_id"))
                            userId2 = v1Json.getString("user_id");

                        // A missing user_id on either side leaves the V2 properties untouched.
                        if(userId1 != null && userId1.equals(userId2))
                            addNewUserProperties(v1Json);
                    }
                } catch (JSONException e) {
                    // A malformed profile is only logged; the flag below is still set, so the
                    // profile step is not attempted again.
                    AbxLog.e(Arrays.toString(e.getStackTrace()), true);
                }

                // Properties are re-read after the merge only for the debug log.
                ActionPayload up = userProperties.createPackage();
                try {
                    AbxLog.d("UserProperties after migration = " + up.toJson().toString(4), true);
                } catch (JSONException e) {
                    AbxLog.e(Arrays.toString(e.getStackTrace()), true);
                }
            }
            /***************************** End - Migrate to the 'user_property' component from V1 *****************************/

            storage.put(new ParamEntry(ParamKey.BOOLEAN_IS_MIGRATED, true, 5, V1Migrator.class.getName(), true));
        }


        /***************************** Begin - Migrate to the 'event' component from V1  *****************************/
        AbxLog.d("V1 event migration is available. Start migrating!", true);
        // Events are merged on every call that finds V1 tables, even when the flag is already set.
        EventPackage v1Events = this.v1Database.getEvents();
        eventManager.mergeEvent(v1Events);
        // Queue and storage, including the entries put above, are persisted before the tables are
        // dropped, so the V1 copy goes only after V2 holds the data.
        eventManager.saveQueue();
        storage.save();
        /***************************** End - Migrate to the 'event' component from V1  *****************************/


        /***************************** Begin - Database drop  *****************************/
        SQLiteDatabase db = v1Database.database;
        // The drop is skipped when the helper has no open database handle.
        if(db != null) {
            db.execSQL("DROP TABLE IF EXISTS string_store");
            db.execSQL("DROP TABLE IF EXISTS events");
            // hasTables is checked again only to log whether the drop took effect.
            if(v1Database.hasTables() == false)
                AbxLog.d("V1 Database is deleted!", true);
            else
                AbxLog.e("V1 Database is not deleted!", true);
        }
        /***************************** End - Database drop  *****************************/

        return true;
    }

    /**
     * Adds only V1 keys missing from the current V2 properties, stopping once existing plus added
     * keys reach S3ConfigHandler's propertyMaxSize; values first pass through truncate and
     * parseValueWithDataType with PREFIX. Example: with a maximum of 100 and 98 existing
     * properties, at most two new keys are added.
     */
    private void addNewUserProperties(JSONObject src) {
        try {
            UserProperty userProperty = new UserProperty();
            ActionPayload up = userProperties.createPackage();
            JSONObject v1Json = CommonUtils.parseValueWithDataType(CommonUtils.truncate(src), CommonUtils.FixType.PREFIX);
            Iterator<String> keys = v1Json.keys();
            int propertiesSize = up.properties.size();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                // The limit is checked before the existing-key test, so a full set stops iteration
                // even for keys that would be skipped.
                if (propertiesSize >= S3ConfigHandler.S3ConfigHolder.getInstance().propertyMaxSize) {
                    AbxLog.d("UserProperties reaches MAX_PROPERTY_KEYS: " + S3ConfigHandler.S3ConfigHolder.getInstance().propertyMaxSize, true);
                    break;
                }

                // Existing V2 values win, and skipped keys do not count toward the limit.
                if (up.properties.containsKey(key)) continue;

                userProperty.put(key, v1Json.get(key));
                propertiesSize++;
            }
            // All collected properties are applied in one updateProperties call.
            userProperties.updateProperties(userProperty);
        } catch (JSONException e) {
            AbxLog.e(Arrays.toString(e.getStackTrace()), true);
        }
    }

    /**
     * Same as addNewUserProperties without the existing-key check; it is called when V2 has no
     * properties, so the count starts at zero and, with a maximum of 100 and 150 V1 keys, only the
     * first 100 returned by keys() are added.
     */
    private void addAllUserProperties(JSONObject src) {
        try {
            UserProperty userProperty = new UserProperty();
            ActionPayload up = userProperties.createPackage();
            JSONObject v1Json = CommonUtils.parseValueWithDataType(CommonUtils.truncate(src), CommonUtils.FixType.PREFIX);
            Iterator<String> keys = v1Json.keys();
            int propertiesSize = up.properties.size();
            while (keys.hasNext()) {
                String key = keys.next();
                if (propertiesSize >= S3ConfigHandler.S3ConfigHolder.getInstance().propertyMaxSize) {
                    AbxLog.d("UserProperties reaches MAX_PROPERTY_KEYS: " + S3ConfigHandler.S3ConfigHolder.getInstance().propertyMaxSize, true);
                    break;
                }
                userProperty.put(key, v1Json.get(key));
                propertiesSize++;
            }
            userProperties.updateProperties(userProperty);
        } catch (JSONException e) {
            AbxLog.e(Arrays.toString(e.getStackTrace()), true);
        }
    }
}
