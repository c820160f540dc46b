/*
 * Reads data already stored in an existing SQLite file: key/value strings from table string_store
 * and queued events from table events. The database is opened once in the constructor. If that
 * fails, the handle stays null and every read returns an empty or null result instead of throwing.
 * The create, upgrade and downgrade hooks do nothing, so only tables already in the file are seen.
 * Each stored event's JSON passes through convertParams, which turns suffix-typed strings into
 * prefixed ones, before EventModel.fromJson builds the model.
 */
package io.selvedex.sdk.component;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import io.selvedex.sdk.domain.model.EventModel;
import io.selvedex.sdk.domain.model.EventPackage;
import io.selvedex.sdk.utils.CommonUtils;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LocalDatabaseHelper extends SQLiteOpenHelper {
    public SQLiteDatabase database;

    public LocalDatabaseHelper(Context context, String dbName) {
        // Uses schema version 1 and the default cursor factory. Because the hooks are empty, a
        // version mismatch runs no migration.
        super(context, dbName, null, 1);
        try {
            // getReadableDatabase creates an empty file when none exists, and hasTables then
            // reports false.
            database = getReadableDatabase();
        } catch (Exception e) {
            database = null;
            AbxLog.e(Arrays.toString(e.getStackTrace()), true);
        }
    }

    public static LocalDatabaseHelper open(Context context) {
        return new LocalDatabaseHelper(context, "abrix.v2.sql");
    }

    /**
     * True when at least one of the two tables exists, not necessarily both.
     */
    public final boolean hasTables() {
        if (database == null) {
            return false;
        }
        try (Cursor cursor = database.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = 'string_store'", null)) {
            try (Cursor eCur = database.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = 'events'", null)) {
                return cursor != null && eCur != null &&
                        (cursor.getCount() > 0 || eCur.getCount() > 0);
            }
        }
    }

    public final String getString(String key) {
        return (String) getValue("string_store", key);
    }

    public final EventPackage getEvents() {
        Queue<EventModel> queue = new ConcurrentLinkedQueue<EventModel>();
        if (database == null) {
            return new EventPackage(queue);
        }

        // Rows come back in ascending id order, so the queue holds events in that order; column 1
        // is the data JSON.
        try (Cursor cursor = query(database, "events", new String[]{"id", "data"}, null, null, "id ASC")) {
            while (cursor.moveToNext()) {
                String dataJson = cursor.getString(1);
                // Rows whose data is null or empty are skipped rather than turned into empty
                // events.
                if (!CommonUtils.isNullOrEmpty(dataJson)) {
                    JSONObject dataVal = new JSONObject(dataJson);
                    queue.offer(EventModel.fromJson(convertParams(dataVal)));
                }
            }
        } catch (JSONException e) {
            // Reached when any row's JSON is malformed; the loop stops there, but events queued
            // before that row are still returned.
            AbxLog.e(Arrays.toString(e.getStackTrace()), true);
        } catch (SQLiteException e) {
            AbxLog.w(String.format("getValue from %s failed: %s", "events", e.getMessage()), true);
        } catch (StackOverflowError e) {
            AbxLog.w(String.format("getValue from %s failed: %s", "events", e.getMessage()), true);
        } catch (RuntimeException e) {
            AbxLog.w(String.format("getValue from %s failed: %s", "events", e.getMessage()), true);
        }

        return new EventPackage(queue);
    }

    /**
     * Copies a JSON object, recursing into nested param, user_properties and location objects and
     * into each item of abx:items. Any other String value ending in _s, _l, _d or _b loses that
     * suffix and gains a matching prefix; for example, "42_l" becomes "long:42" and "yes_b"
     * becomes "boolean:yes". Strings without these suffixes, and non-string values, are copied
     * unchanged.
     */
    private JSONObject convertParams(JSONObject param) {
        final String PARAM_KEY = "param";
        final String USER_PROPERTIES_KEY = "user_properties";
        final String LOCATION_KEY = "location";
        final String ITEMS_KEY = "abx:items";
        JSONObject finalJsonObject = new JSONObject();
        try {
            for (Iterator<String> iterator = param.keys(); iterator.hasNext(); ) {
                String key = iterator.next();
                switch (key) {
                    case PARAM_KEY:
                    case USER_PROPERTIES_KEY:
                    case LOCATION_KEY:
                        // Under these keys, a value that is not an object is written as
                        // JSONObject.NULL rather than copied.
                        if (param.optJSONObject(key) != null) {
                            finalJsonObject.put(key, convertParams(param.optJSONObject(key)));
                        } else {
                            finalJsonObject.put(key, JSONObject.NULL);
                        }
                        break;
                    case ITEMS_KEY:
                        // getJSONArray throws if abx:items is not an array, which ends the whole
                        // conversion through the catch below.
                        JSONArray jsonArray = param.getJSONArray(key);
                        JSONArray itemsJsonArray = new JSONArray();
                        for(int i = 0; i < jsonArray.length(); i++) {
                            JSONObject itemJsonObject = jsonArray.getJSONObject(i);
                            if(itemJsonObject != null) {
                                itemsJsonArray.put(convertParams(itemJsonObject));
                            }
                        }
                        finalJsonObject.put(key, itemsJsonArray);
                        break;
                    default:
                        Object obj = param.get(key);
                        if (obj instanceof String) {
                            String strValue = (String) obj;

                            // strip the two-character type suffix into a "type:" prefix
                            String paramData = strValue.length() < 2 ? strValue : strValue.substring(0, strValue.length() - 2);
                            // A one-character string cannot match any suffix, so the length guard
                            // above only keeps substring from getting a negative end index.
                            if (strValue.endsWith("_s")) {
                                obj = "string:" + paramData;
                            } else if (strValue.endsWith("_l")) {
                                obj = "long:" + paramData;
                            } else if (strValue.endsWith("_d")) {
                                obj = "double:" + paramData;
                            } else if (strValue.endsWith("_b")) {
                                obj = "boolean:" + paramData;
                            }
                        }
                        finalJsonObject.put(key, obj);
                        break;
                }
            }
        } catch (JSONException e) {
            // On a JSONException the partly built object is returned, holding only the keys
            // processed before the failure.
            AbxLog.e(Arrays.toString(e.getStackTrace()), true);
        }
        return finalJsonObject;
    }

    /**
     * Returns the value column of the first row whose key matches. It returns null when there is
     * no such row, no database, or the query fails.
     */
    private Object getValue(String tableName, String key) {
        if (database == null) {
            return null;
        }
        String result = null;
        // The key is bound as a selection argument rather than spliced into the SQL text.
        try (Cursor cursor = query(database, tableName, new String[]{"key", "value"}, "key = ?", new String[]{key}, null)) {
            if (cursor.moveToFirst()) {
                result = cursor.getString(1);
            }
        } catch (SQLiteException e) {
            AbxLog.w(String.format("getValue from %s failed: %s", tableName, e.getMessage()), true);
        } catch (StackOverflowError e) {
            AbxLog.w(String.format("getValue from %s failed: %s", tableName, e.getMessage()), true);
        } catch (RuntimeException e) {
            AbxLog.w(String.format("getValue from %s failed: %s", tableName, e.getMessage()), true);
        }
        return result;
    }

    /**
     * Thin wrapper over SQLiteDatabase.query with no grouping, having clause or limit; the caller
     * must close the returned cursor.
     */
    public static Cursor query(SQLiteDatabase db, String table, String[] columns, String whereClause, String[] whereArgs, String orderBy) {
        return db.query(table, columns, whereClause, whereArgs, null, null, orderBy, null);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // no action
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // no action
    }

    @Override
    public final void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // no action
    }
}
