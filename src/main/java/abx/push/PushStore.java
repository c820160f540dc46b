/*
 * Persists scheduled push events in one SQLite table, with one database file per named instance,
 * and returns them as JSON. Stores are created once per lower-cased name by initInstance and found
 * again by getInstance. Each public read or write opens the helper, runs one statement and closes
 * the helper again in finally. On a SQLiteException or StackOverflowError the whole database file
 * is deleted and the call returns its failure value, so the next access starts from an empty
 * table. Instance methods are synchronized on the store, so calls on one store never interleave.
 */
package abx.push;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.utils.CommonUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushStore extends SQLiteOpenHelper {

    public static final String DEFAULT_INSTANCE_NAME = "default_instance";

    /**
     * Keyed by the output of normalizeInstanceName and guarded by the class lock in initInstance
     * and getInstance.
     */
    public static final Map<String, PushStore> instances = new HashMap<>();

    /**
     * Path of this instance's database file, kept so deleteDatabaseFile can remove it.
     */
    public File databaseFile;

    public static final String DB_NAME = "abrix.v2.sql";
    public static final int DB_VERSION = 2;

    public static final String TABLE_NAME = "push_store";

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_EVENT_ID = "event_id";
    public static final String COLUMN_RESERVED_TIME = "reserved_time";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_CONTENT = "content";
    public static final String COLUMN_IS_STACKED = "is_stacked";

    /**
     * Unchecked, so it passes through the query methods, whose throws clauses name only
     * JSONException.
     */
    public static class CursorWindowException extends RuntimeException {
        public CursorWindowException(String error) {
            super(error);
        }
    }

    public static synchronized void initInstance(Context context, String instanceName) {
        String name = normalizeInstanceName(instanceName);
        // A second call for a name already registered keeps the first store, even when it is given
        // a different Context.
        if (instances.get(name) == null) {
            PushStore instance = new PushStore(context.getApplicationContext(), name);
            instances.put(name, instance);
        }
    }

    public static synchronized PushStore getInstance(String name) {
        name = normalizeInstanceName(name);
        // Returns null when initInstance has not yet run for this name.
        return instances.get(name);
    }

    public static String getDatabaseFileName(String name) {
        // Example: null, empty or "default_instance" map to abrix.v2.sql, while "foo" maps to
        // abrix.v2.sql_foo. The comparison is case-sensitive; initInstance passes a name that is
        // already lower-cased.
        if (CommonUtils.isNullOrEmpty(name) || name.equals(DEFAULT_INSTANCE_NAME)) {
            return DB_NAME;
        } else {
            return DB_NAME + "_" + name;
        }
    }

    public static String normalizeInstanceName(String name) {
        if (CommonUtils.isNullOrEmpty(name)) {
            name = DEFAULT_INSTANCE_NAME;
        }
        // The ENGLISH locale keeps lower-casing independent of the device locale, so "Promo" and
        // "PROMO" both become "promo" and share one store.
        return name.toLowerCase(Locale.ENGLISH);
    }

    public PushStore(Context context, String name) {
        super(context, getDatabaseFileName(name), null, DB_VERSION);
        databaseFile = context.getDatabasePath(getDatabaseFileName(name));
    }

    /* Table Management */
    public static final String CREATE_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                    COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                    COLUMN_EVENT_ID + " INTEGER," +
                    COLUMN_RESERVED_TIME + " INTEGER," +
                    COLUMN_IS_STACKED + " INTEGER," +
                    COLUMN_TITLE + " TEXT," +
                    COLUMN_CONTENT + " TEXT);";

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        if (oldVersion > newVersion) {
            AbxLog.e("onUpgrade() with invalid oldVersion and newVersion", true);
            recreateTable(sqLiteDatabase);
            return;
        }

        // Upgrading to version 1 or below keeps the table. Any higher version drops and recreates
        // it, so every stored event is lost, for example when moving from version 1 to DB_VERSION
        // 2.
        if (newVersion <= 1) {
            return;
        }
        recreateTable(sqLiteDatabase);
    }

    private void recreateTable(SQLiteDatabase db) {
        // The drop must come first, because CREATE TABLE IF NOT EXISTS would otherwise leave the
        // old table and its columns in place.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    public synchronized long insertOrReplacePushEventToTable(String title, String content, int eventId, long reservedTime, int isStacked) {
        // A null title is rejected before the database is opened, while a null content is stored
        // as NULL.
        if (title == null) {
            return -1;
        }
        long result = -1;
        SQLiteDatabase db;
        try {
            db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(COLUMN_EVENT_ID, eventId);
            values.put(COLUMN_RESERVED_TIME, reservedTime);
            values.put(COLUMN_TITLE, title);
            values.put(COLUMN_CONTENT, content);
            values.put(COLUMN_IS_STACKED, isStacked);

            // The only unique column in CREATE_TABLE_SQL is id, and it is never set here, so each
            // call adds a new row with a fresh id even when the eventId is already present. The
            // return value is that row id, or -1.
            result = db.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);

            if (result == -1) {
                AbxLog.w("insertOrReplacePushEventToTable Failed", true);
                return result;
            }
            return result;
        } catch (SQLiteException e) {
            AbxLog.w(String.format("insertOrReplacePushEvent in %s failed: %s", TABLE_NAME, e.getMessage()), true);
            deleteDatabaseFile();
        } catch (StackOverflowError e) {
            AbxLog.w(String.format("insertOrReplacePushEvent in %s failed: %s", TABLE_NAME, e.getMessage()), true);
            deleteDatabaseFile();
        } finally {
            // Runs on both success and failure, so the helper is never left open between calls and
            // the next call reopens it.
            close();
        }
        return result;
    }

    private synchronized JSONArray getEventsFromTable(String table) throws JSONException {
        // Type 0 applies no stacked filter, so every row is returned.
        return queryEvents(table, 0);
    }

    public synchronized JSONArray getAllEvents() throws JSONException {
        return getEventsFromTable(TABLE_NAME);
    }

    public synchronized JSONArray getEvents(int type) throws JSONException {
        return queryEvents(TABLE_NAME, type);
    }

    /**
     * Rethrows a cursor window allocation failure as CursorWindowException;
     * any other exception is rethrown as it is.
     */
    public static void rethrowIfCursorWindowError(RuntimeException e) {
        String message = e.getMessage();
        // A null or empty message is rethrown unchanged; only the start of the message is
        // compared.
        if (!CommonUtils.isNullOrEmpty(message) && message.startsWith("Cursor window allocation of") ) {
            throw new CursorWindowException(message);
        } else {
            throw e;
        }
    }

    // Returns the events read so far when a SQLite error occurs
    private synchronized JSONArray queryEvents(String table, int type) throws JSONException {
        JSONArray eventArray = new JSONArray();
        Cursor c = null;
        SQLiteDatabase db;
        try {
            db = getReadableDatabase();
            String[] columns = new String[]{COLUMN_ID, COLUMN_EVENT_ID, COLUMN_RESERVED_TIME, COLUMN_TITLE, COLUMN_CONTENT, COLUMN_IS_STACKED};
            String orderBy = COLUMN_ID + " ASC";
            // Ordering by ascending id returns rows in the order they were inserted.
            c = db.query(table, columns, null, null, null, null, orderBy, null);

            while (c.moveToNext()) {
                JSONObject event;
                int dbId = c.getInt(0);
                int eventId = c.getInt(1);
                long reservedTime = c.getLong(2);
                String title = c.getString(3);
                String content = c.getString(4);
                int isStacked = c.getInt(5);
                // Example: with row id 1 (is_stacked 0) and row id 2 (is_stacked 1), type 1
                // returns only id 2 and any other type returns both. The is_stacked value itself
                // is not copied into the JSON.
                if (type == 1 && isStacked == 0) continue;

                event = new JSONObject();
                event.put("id", dbId);
                event.put("eventId", eventId);
                event.put("notification_time", reservedTime);
                event.put("title", title);
                event.put("content", content);
                eventArray.put(event);
            }
        } catch (SQLiteException e) {
            AbxLog.w(String.format("getEvents from %s failed: %s", table, e.getMessage()), true);
            deleteDatabaseFile();
        } catch (StackOverflowError e) {
            AbxLog.w(String.format("getEvents from %s failed: %s", table, e.getMessage()), true);
            deleteDatabaseFile();
        } catch (RuntimeException e) {
            // rethrowIfCursorWindowError never returns normally, so any other RuntimeException
            // leaves this method after the finally block has closed the cursor and the helper.
            rethrowIfCursorWindowError(e);
        } finally {
            if (c != null) {
                c.close();
            }
            close();
        }
        return eventArray;
    }



    public synchronized long deletePushEvent(int eventId) {
        return deletePushEvent(TABLE_NAME, eventId);
    }

    public synchronized long setEventStacked(int eventId, boolean isStacked) {
        return updateEventStacked(TABLE_NAME, eventId, isStacked);
    }

    private synchronized long deletePushEvent(String tableName, int eventId) {
        int affectedRows = -1;
        SQLiteDatabase db;
        try {
            db = getWritableDatabase();
            String selection = COLUMN_EVENT_ID + "=?";
            String[] selectionArgs = {String.valueOf(eventId)};

            // Removes every row with this eventId, which can be several since inserts do not
            // replace rows. It returns 0 when no row matched and -1 only when a catch block ran.
            affectedRows = db.delete(tableName, selection, selectionArgs);
        } catch (SQLiteException e) {
            AbxLog.w(String.format("deletePushEvent from %s failed: %s", tableName, e.getMessage()), true);
            deleteDatabaseFile();
        } catch (StackOverflowError e) {
            AbxLog.w(String.format("deletePushEvent from %s failed: %s", tableName, e.getMessage()), true);
            deleteDatabaseFile();
        } finally {
            close();
        }
        return affectedRows;
    }


    private synchronized long updateEventStacked(String tableName, int eventId, boolean isStacked) {
        long result = -1;
        SQLiteDatabase db;
        try {
            db = getWritableDatabase();
            ContentValues values = new ContentValues();
            // Stored as 1 or 0; queryEvents drops rows holding 0 when asked for type 1.
            if (isStacked) {
                values.put(COLUMN_IS_STACKED, 1);
            } else {
                values.put(COLUMN_IS_STACKED, 0);
            }
            String whereClause = COLUMN_EVENT_ID + "=?";

            // Returns the number of rows changed, so zero means no row had that eventId.
            result = db.update(tableName, values, whereClause, new String[]{String.valueOf(eventId)});

            if (result == -1) {
                AbxLog.w("insertOrReplacePushEventToTable Failed", true);
                return result;
            }
            return result;
        } catch (SQLiteException e) {
            AbxLog.w(String.format("insertOrReplacePushEvent in %s failed: %s", tableName, e.getMessage()), true);
            deleteDatabaseFile();
        } catch (StackOverflowError e) {
            AbxLog.w(String.format("insertOrReplacePushEvent in %s failed: %s", tableName, e.getMessage()), true);
            deleteDatabaseFile();
        } finally {
            close();
        }
        return result;
    }

    /**
     * Closes the helper and deletes the whole database file.
     * Called after a SQLiteException or StackOverflowError.
     */
    private void deleteDatabaseFile() {
        try {
            // Closing first releases the open connection before the file is removed, and the next
            // getWritableDatabase call creates a fresh file through onCreate.
            close();
            databaseFile.delete();
        } catch (SecurityException e) {
            AbxLog.w("delete failed: " + e.getMessage(), true);
        }
    }

}
