/*
 * Holds typed settings keyed by ParamKey in memory and persists them as one JSON string in a
 * KeyValueStore under "abx_data_registry_v1". The constructor loads that string once. put accepts
 * a value only if its priority is not lower than the stored one, marks the registry dirty for
 * persistent entries and notifies listeners. save writes the whole map back only when dirty. A
 * read-write lock lets typed getters run together while put, save and addListener run alone.
 */
package io.selvedex.sdk.data;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.component.Logger2;
import io.selvedex.sdk.data.storage.KeyValueStore;
import io.selvedex.sdk.param.DataType;
import io.selvedex.sdk.param.ParamEntry;
import io.selvedex.sdk.param.ParamKey;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DataRegistry {
    public final KeyValueStore storage;
    public final Logger2 logger;
    /**
     * Starts false and is checked on every put. Listeners added while it is false are kept and
     * start firing once it becomes true.
     */
    public boolean notifyOnChange = false;
    public HashMap<ParamKey, List<DataChangeListener>> listeners;
    public final ReentrantReadWriteLock lock;
    /**
     * Set by any accepted persistent put and cleared by save, so repeated saves with no new
     * persistent writes skip storage.
     */
    public boolean dirty = false;

    /**
     * Public, and read without the lock by getBooleanOrNull; ConcurrentHashMap lets that read run
     * during a write.
     */
    public ConcurrentHashMap<ParamKey, ParamEntry> units = new ConcurrentHashMap<ParamKey, ParamEntry>();

    public DataRegistry(KeyValueStore storage, Logger2 logger) {
        this.storage = storage;
        this.logger = logger;
        this.listeners = new HashMap<ParamKey, List<DataChangeListener>>();
        this.lock = new ReentrantReadWriteLock();

        String json = storage.getString("abx_data_registry_v1");
        // When no stored JSON exists, the constructor returns with an empty map and dirty false,
        // so nothing is saved until a persistent put.
        if (json == null) {
            logger.warning("DataRegistry 데이터가 없습니다. " +
                    "앱을 최초 실행했거나, 사용자가 데이터를 삭제할경우 발생합니다.");
            return;
        }
        loadUnits(json);
    }

    /**
     * Unlike the other getters, takes no lock and returns null for a missing key or a wrong type,
     * logging an error in both cases.
     */
    @Nullable
    public final Boolean getBooleanOrNull(ParamKey key) {
        try {
            if (units.containsKey(key)) {
                return units.get(key).asBoolean();
            } else {
                throw new MissingKeyException();
            }
        } catch (ParamEntry.ParamTypeException e1) {
            AbxLog.e("Invalid type casting of dataRegistryKey " + key.name(), true);
            return null;
        } catch (MissingKeyException e2) {
            AbxLog.e("Cannot find dataRegistryKey " + key.name(), true);
            return null;
        }
    }

    public static final class MissingKeyException extends Exception {

    }

    /**
     * Returns defaultValue when the key is absent, when the stored type is not INT, or when the
     * source string does not parse; the last two cases are logged.
     */
    public final int getInt(ParamKey key, int defaultValue) {
        lock.readLock().lock();
        try {
            ParamEntry entry = units.get(key);
            if (entry == null) {
                return defaultValue;
            }
            if (entry.valueType != DataType.INT) {
                throw new ParamEntry.ParamTypeException();
            }

            return Integer.parseInt(entry.srcValue);
        } catch (Exception e) {
            AbxLog.e(Arrays.toString(e.getStackTrace()), true);
        } finally {
            lock.readLock().unlock();
        }

        return defaultValue;
    }

    /**
     * Has no default parameter: a missing key, a non-DOUBLE entry and a parse failure all return
     * 0.0, which cannot be told apart from a stored zero.
     */
    public final double getDouble(ParamKey key) {
        lock.readLock().lock();
        try {
            ParamEntry entry = units.get(key);
            if (entry == null) {
                return 0.0;
            }
            if (entry.valueType != DataType.DOUBLE) {
                throw new ParamEntry.ParamTypeException();
            }

            return Double.parseDouble(entry.srcValue);
        } catch (Exception e) {
            AbxLog.e(Arrays.toString(e.getStackTrace()), true);
        } finally {
            lock.readLock().unlock();
        }

        return 0.0;
    }

    /**
     * Does not check valueType; conversion is left to asLong, and any exception it throws is
     * logged and becomes defaultValue.
     */
    public final long getLong(ParamKey key, long defaultValue) {
        lock.readLock().lock();
        try {
            ParamEntry entry = units.get(key);
            if (entry == null) {
                return defaultValue;
            }
            return entry.asLong();

        } catch (Exception e) {
            AbxLog.e(Arrays.toString(e.getStackTrace()), true);
        } finally {
            lock.readLock().unlock();
        }

        return defaultValue;
    }

    public final String getString(ParamKey key, String defaultValue) {
        lock.readLock().lock();
        try {
            ParamEntry entry = units.get(key);
            if (entry == null) {
                return defaultValue;
            }
            if (entry.valueType != DataType.STRING) {
                throw new ParamEntry.ParamTypeException();
            }
            return entry.srcValue;

        } catch (Exception e) {
            AbxLog.e(Arrays.toString(e.getStackTrace()), true);
        } finally {
            lock.readLock().unlock();
        }

        return defaultValue;
    }

    /**
     * 값이 존재하지 않을경우 false를 리턴합니다.
     */
    public final boolean getBoolean(ParamKey key) {
        lock.readLock().lock();
        try {
            ParamEntry entry = units.get(key);
            if (entry == null) {
                return false;
            }

            return entry.asBoolean();

        } catch (Exception e) {
            AbxLog.e(Arrays.toString(e.getStackTrace()), true);
        } finally {
            lock.readLock().unlock();
        }

        return false;
    }

    /**
     * Equal priority replaces. With a stored priority of 5, a put at 3 is dropped silently, while
     * a put at 5 or 7 replaces the entry and notifies listeners. Null entries and null keys are
     * ignored.
     */
    public final void put(ParamEntry entry) {
        if (entry == null || entry.key == null) return;
        this.lock.writeLock().lock();

        try {
            // 기존값보다 낮은 priority로 update 할 수 없다.
            ParamEntry existingEntry = units.get(entry.key);
            if (existingEntry == null || entry.priority >= existingEntry.priority) {
                units.put(entry.key, entry);

                // Listeners run while the write lock is held, so reads and writes on other threads
                // wait until every listener returns.
                notifyListeners(entry);
                // A non-persistent put never sets dirty, but once the registry is dirty, save
                // serializes every entry in units through toJson.
                dirty |= entry.persistence;

            }
        } finally {
            lock.writeLock().unlock();
        }
    }

    public final void save() {
        lock.writeLock().lock();
        try {
            if (!dirty) {
                return;
            }
            // dirty is cleared even when serialization throws, so that data is not retried until
            // another persistent put.
            try {
                storage.putString2("abx_data_registry_v1", toJsonString());
            } catch (JSONException e) {
                logger.warning("DataRegistry 데이터를 저장하지 못했습니다. 이런 경우는 발생해서는 안됩니다.");
            }
            dirty = false;
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Adding the same listener twice stores it twice, so it is called twice per change.
     */
    public final void addListener(ParamKey key, DataChangeListener listener) {
        lock.writeLock().lock();
        try {
            if (!listeners.containsKey(key)) {
                listeners.put(key, new ArrayList<DataChangeListener>(Arrays.asList(listener)));
            } else {
                listeners.get(key).add(listener);
            }
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Reads the dataUnits array that toJsonString writes. If provider is missing, the catch also
     * drops the src_value already read, so the entry loads with a null source value. A missing
     * key, priority or is_persistence field, or invalid JSON, stops the loop. Entries loaded
     * before that point stay in the map, and the error is logged with the full JSON.
     */
    private void loadUnits(String json) {
        try {
            JSONObject root = new JSONObject(json);
            JSONArray array = root.getJSONArray("dataUnits");
            for (int i = 0; i < array.length(); i++) {

                JSONObject obj = array.getJSONObject(i);

                String srcVal;
                String provider = null;
                try {
                    srcVal = obj.getString("src_value");
                    provider = obj.getString("provider");
                } catch (JSONException e) {
                    srcVal = null;
                }

                ParamEntry unit = new ParamEntry(
                        ParamKey.fromCode(obj.getInt("key")),
                        srcVal,
                        obj.getInt("priority"),
                        provider,
                        obj.getBoolean("is_persistence"));

                // Loaded entries go straight into the map, bypassing priority checks, listeners
                // and the dirty flag.
                units.put(ParamKey.fromCode(obj.getInt("key")), unit);
            }
        } catch (Exception e) {
            logger.error("DataRegistry에서 전체 항목을 가져오는데 실패했습니다. 원본 JSON : "
                    .concat(String.valueOf(json)));
        }
    }

    /**
     * save holds the write lock around this call, so no put changes units while it is being
     * serialized.
     */
    private String toJsonString() throws JSONException {
        JSONObject root = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            for (ParamEntry unit : units.values()) {
                array.put(unit.toJson());
            }
            root.put("dataUnits", array);

        } catch (ConcurrentModificationException e) {
            AbxLog.d("DataRegistry.toJsonString exception: " + Arrays.toString(e.getStackTrace()), true);
        }
        return root.toString();
    }


    /**
     * Called only from put inside the write lock, so the listeners map is read without further
     * locking.
     */
    private void notifyListeners(ParamEntry entry) {
        if (!notifyOnChange) {
            return;
        }
        List<DataChangeListener> listenerList = listeners.get(entry.key);
        if (listenerList != null) {
            for (DataChangeListener listener : listenerList) {
                listener.onChange(entry);
            }
        }
    }
}
