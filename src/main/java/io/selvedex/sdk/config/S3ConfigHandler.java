/*
 * Holds the SDK's server-driven settings in one shared instance, where the server names each
 * setting by a color. loadDefaults fills every field from the DataRegistry store and falls back to
 * built-in defaults for missing keys; it also copies the pause and all-stop values into SdkFlags.
 * applyServerConfig parses a JSON config and decodes each color entry through parseColorValue. It
 * updates the matching field and writes it to the same store keys that loadDefaults reads.
 * isEventBlocked checks an event name against the entries held in blockedEvents.
 */
package io.selvedex.sdk.config;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.data.DataRegistry;
import io.selvedex.sdk.param.ParamEntry;
import io.selvedex.sdk.param.ParamKey;
import io.selvedex.sdk.utils.CommonUtils;
import io.selvedex.sdk.utils.CommonUtils2;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class S3ConfigHandler {
    // <<<< configuration values from server
    public JSONArray blockedEvents;             // 'white' color
    public boolean selvedexAllStop;               // 'blue' color
    public boolean selvedexPause;                 // 'red' color
    public long appScanPeriodMs;                // 'pink' color
    public boolean appScanStop;                 // 'yellow' color
    public int propertyMaxSize = 100;           // 'green' color
    /**
     * When set from the server the value must be exactly 17 characters long; applyServerConfig
     * rejects other lengths.
     */
    public String skIpPort = "12700000000104200";    // 'beige' color
    public int skPingVersion = 1;               // 'brown' color
    /**
     * The initializer is 300, but loadDefaults replaces it with 300 * 1000 when no value is
     * stored, so after loadDefaults the field holds milliseconds.
     */
    public int skPingPeriodMs = 300;            // 'ivory' color
    public boolean inAppMessageActive = false;  // 'purple' color

    public final void loadDefaults(DataRegistry store) {
        // 1. blocked event definitions
        String blockedEventsString = store.getString(ParamKey.STRING_S3_CONFIG_BLOCKED_EVTLIST, null);
        // Only a missing key falls back to ConfigDefaults.blockedEvents. A stored list that fails
        // to parse is logged, and blockedEvents keeps whatever it held before.
        if (blockedEventsString != null) {
            try {
                blockedEvents = new JSONArray(blockedEventsString);
            } catch (JSONException e) {
                AbxLog.e(Arrays.toString(e.getStackTrace()), true);
            }
        } else {
            this.blockedEvents = ConfigDefaults.blockedEvents;
        }

        // 2. App Scan period
        long appScanPeriod = store.getLong(ParamKey.LONG_S3_CONFIG_APP_SCAN_PERIOD, -1);
        // -1 marks a missing key. The default is 100 hours, which is 360,000,000 ms and still fits
        // in int arithmetic.
        if (appScanPeriod == -1) {
            this.appScanPeriodMs = 100 * 60 * 60 * 1000;
        } else {
            // The stored value is in hours and the product is computed in long.
            this.appScanPeriodMs = appScanPeriod * 60 * 60 * 1000;
        }

        // 3. App Scan stop
        long appScanStop = store.getLong(ParamKey.LONG_S3_CONFIG_APP_SCAN_STOP, -1);
        // A missing key counts as stopped. Only a stored value other than -1 and 1, such as 0,
        // leaves app scanning running.
        this.appScanStop = (appScanStop == -1) || (appScanStop == 1);

        // 4. Property max size
        long propertyMaxSize = store.getLong(ParamKey.LONG_S3_CONFIG_PROPERTY_KEY_MAX, -1);
        if (propertyMaxSize == -1) {
            this.propertyMaxSize = 100;
        }else {
            // The long is narrowed to int; applyServerConfig writes this key from an int.
            this.propertyMaxSize = (int)propertyMaxSize;
        }

        // 5. SelvedexPause
        long selvedexPause = store.getLong(ParamKey.LONG_S3_CONFIG_SELVEDEX_PAUSE, -1);
        // The flag is true only for a stored 1. It is mirrored into the shared SdkFlags so other
        // components can read it.
        this.selvedexPause = (selvedexPause != -1) && (selvedexPause == 1);
        SdkFlags.SdkFlagsHolder.getInstance().selvedexPause.getAndSet(this.selvedexPause);

        // 6. selvedexAllStop
        long selvedexAllStop = store.getLong(ParamKey.LONG_S3_CONFIG_SELVEDEX_ALL_STOP, -1);
        this.selvedexAllStop = (selvedexAllStop != -1) && (selvedexAllStop == 1);
        SdkFlags.SdkFlagsHolder.getInstance().selvedexAllStop.getAndSet(this.selvedexAllStop);

        // All-stop implies pause: when all-stop is true, the shared pause flag is forced true even
        // if the stored pause value was 0. The selvedexPause field of this class is not changed
        // here.
        if (this.selvedexAllStop) {
            SdkFlags.SdkFlagsHolder.getInstance().selvedexPause.getAndSet(this.selvedexAllStop);
        }

        // 7. SK IP Port
        String skIpPort = store.getString(ParamKey.STRING_S3_CONFIG_SK_IP_PORT, null);
        // A missing key restores the built-in default string.
        if (skIpPort != null) {
            this.skIpPort = skIpPort;
        } else {
            this.skIpPort = "12700000000104200";
        }

        // This key is read with getInt, matching the int value that applyServerConfig writes for
        // it.
        long skPingVersion = store.getInt(ParamKey.INT_S3_CONFIG_SK_PING_VERSION, -1);
        if (skPingVersion == -1) {
            this.skPingVersion = 1;
        } else {
            this.skPingVersion = (int)skPingVersion;
        }

        // The value is stored in seconds and held in ms: a stored 60 gives 60 * 1000 = 60000. A
        // missing key gives 300 s, which is 300000 ms.
        long skPingPeriodSecond = store.getInt(ParamKey.INT_S3_CONFIG_SK_PING_PERIOD_SECOND, -1);
        if (skPingPeriodSecond == -1) {
            this.skPingPeriodMs = 300 * 1000;
        } else {
            this.skPingPeriodMs = (int)skPingPeriodSecond * 1000;
        }

        // 10. InApp Message Active
        long inAppMessageActive = store.getLong(ParamKey.LONG_S3_CONFIG_IN_APP_MESSAGE_ACTIVE, -1);
        this.inAppMessageActive = (inAppMessageActive != -1) && (inAppMessageActive == 1);

        // print saved values
        AbxLog.d("Initialized default value - selvedex pause       : " + this.selvedexPause, true);
        AbxLog.d("Initialized default value - banned event list  : " + this.blockedEvents, true);
        AbxLog.d("Initialized default value - property max size  : " + this.propertyMaxSize, true);
        AbxLog.d("Initialized default value - selvedex all stop    : " + this.selvedexAllStop, true);
        AbxLog.d("Initialized default value - sk ip port         : " + this.skIpPort, true);
        AbxLog.d("Initialized default value - sk ping version    : " + this.skPingVersion, true);
        // The period is logged back in seconds by dividing the millisecond field by 1000.
        AbxLog.d("Initialized default value - sk ping period sec : " + this.skPingPeriodMs / 1000, true);
        AbxLog.d("Initialized default value - inAppMessage active : " + this.inAppMessageActive, true);
    }

    /**
     * A null or empty string does nothing, and nothing is saved. Each color is handled on its own,
     * so a missing or unrecognized value leaves that field and its stored key as they were. Each
     * put passes 5, this class name and true, and a single store.save() follows all of them. This
     * method updates only the fields and the store, not SdkFlags.
     */
    public final void applyServerConfig(String encodedConfigString, DataRegistry store) {
        try {
            if (!CommonUtils.isNullOrEmpty(encodedConfigString)) {
                // A string that is not a valid JSON object throws here and goes to the catch at
                // the end, before any color is read.
                JSONObject configWith = new JSONObject(encodedConfigString);
                int field;
                // 1. red is means SelvedexPause
                field = parseColorValue(configWith, "red");
                // parseColorValue returns -1 for absent or unrecognized values, so -1 is never
                // applied. Any other value except 1 sets the flag false.
                if (field != -1) {
                    this.selvedexPause = field == 1;
                    store.put(new ParamEntry(ParamKey.LONG_S3_CONFIG_SELVEDEX_PAUSE, (long)field,
                            5,
                            getClass().getName(), true));
                    AbxLog.d("CONFIG::SELVEDEX PAUSE : " + this.selvedexPause, true);
                }

                // 2.  blue is means SelvedexAllStop
                field = parseColorValue(configWith, "blue");
                if (field != -1) {
                    this.selvedexAllStop = field == 1;
                    store.put(new ParamEntry(ParamKey.LONG_S3_CONFIG_SELVEDEX_ALL_STOP, (long) field,
                            5, getClass().getName(), true));
                    AbxLog.d("CONFIG::SELVEDEX ALL STOP : " + this.selvedexAllStop, true);
                }

                // 3. pink is means AppScanPeriod. DEPRECATED
                field = parseColorValue(configWith, "pink");
                if (field != -1) {
                    // The period is in hours and the multiplication is done in long, as in
                    // loadDefaults.
                    appScanPeriodMs = (long)field * 60 * 60 * 1000;
                    store.put(new ParamEntry(ParamKey.LONG_S3_CONFIG_APP_SCAN_PERIOD, (long)field,
                            5, getClass().getName(), true));
                    AbxLog.d("AbxApplicationScan:: DEPRECATED!!!", true);
                }

                // 4. yellow is means AppScanStop. DEPRECATED
                field = parseColorValue(configWith, "yellow");
                if (field != -1) {
                    this.appScanStop = field == 1;
                    store.put(new ParamEntry(ParamKey.LONG_S3_CONFIG_APP_SCAN_STOP, (long)field,
                            5, getClass().getName(), true));
                    AbxLog.d("AbxApplicationScan:: DEPRECATED!!!", true);
                }

                // 5. green is means max size of user property
                field = parseColorValue(configWith, "green");
                if (field != -1) {
                    this.propertyMaxSize = field;
                    store.put(new ParamEntry(ParamKey.LONG_S3_CONFIG_PROPERTY_KEY_MAX, (long)field,
                            5, getClass().getName(), true));
                    AbxLog.d("CONFIG::PROPERTY MAX SIZE : " + this.propertyMaxSize, true);
                }

                // 6. "white" is means blockedEvents
                if (configWith.has("white") && configWith.get("white") instanceof JSONArray) {
                    blockedEvents = (JSONArray)configWith.get("white");
                    store.put(new ParamEntry(ParamKey.STRING_S3_CONFIG_BLOCKED_EVTLIST, blockedEvents.toString(),
                            5, getClass().getName(), true));
                    AbxLog.d("CONFIG::BANNED LIST : " + blockedEvents.toString(), true);
                }

                // 7. "beige" is means skIpPort
                if (configWith.has("beige") && configWith.get("beige") instanceof String) {
                    // A value with the wrong length is neither used in memory nor persisted.
                    String skIpPort = (String)configWith.get("beige");
                    // For example, a 16-character string is only logged, and the previous value
                    // stays in memory and in the store.
                    if (skIpPort.length() != 17) {
                        AbxLog.d("CONFIG::SK IP PORT : Wrong SK_IP_PORT!!", true);
                    } else {
                        this.skIpPort = skIpPort;
                        store.put(new ParamEntry(ParamKey.STRING_S3_CONFIG_SK_IP_PORT, skIpPort,
                                5, getClass().getName(), true));
                        AbxLog.d("CONFIG::SK IP PORT : " + this.skIpPort, true);

                    }
                }

                // 8. "brown" is means sk ping version
                field = parseColorValue(configWith, "brown");
                // This key and ivory are stored as int rather than long, matching the getInt reads
                // in loadDefaults.
                if (field != -1) {
                    this.skPingVersion = field;
                    store.put(new ParamEntry(ParamKey.INT_S3_CONFIG_SK_PING_VERSION, field,
                            5, getClass().getName(), true));
                    AbxLog.d("CONFIG::SK PING VER : " + this.skPingVersion, true);
                }

                // 9. "ivory" is means sk ping period (second)
                field = parseColorValue(configWith, "ivory");
                if (field != -1) {
                    // The value is persisted in seconds and this field holds ms, as in
                    // loadDefaults.
                    this.skPingPeriodMs = field * 1000;
                    store.put(new ParamEntry(ParamKey.INT_S3_CONFIG_SK_PING_PERIOD_SECOND, field,
                            5, getClass().getName(), true));
                    AbxLog.d("CONFIG::SK PING PERIOD SEC : " + field, true);
                }

                // 10. "purple" is means InApp Message
                field = parseColorValue(configWith, "purple");
                if (field != -1) {
                    this.inAppMessageActive = field == 1;
                    store.put(new ParamEntry(ParamKey.LONG_S3_CONFIG_IN_APP_MESSAGE_ACTIVE, (long)field,
                            5, getClass().getName(), true));
                    AbxLog.d("CONFIG::InAppMessage Active : " + this.inAppMessageActive, true);
                }

                // save all configurations
                store.save();
            }
        } catch (JSONException jsEx) {
            // Parse failures of the config string end here and are only logged.
            AbxLog.d("CONFIG : The format received from server is not valid. Can't create new JSONObject.", true);
            AbxLog.d(Arrays.toString(jsEx.getStackTrace()), true);
        }
    }

    /**
     * Returns the int that ConfigDefaults.colorValues maps to the decoded value under colorName.
     * It returns -1 when the key is absent, when the decoded text has no mapping, or when reading
     * fails. Only a string value is used as the input to decoding.
     */
    public static int parseColorValue(JSONObject jObj, String colorName) {
        int ret = -1;
        if (jObj.has(colorName)) {
            try {
                Object valRaw = jObj.get(colorName);
                String val = "";
                if (valRaw instanceof String) {
                    val = (String) valRaw;
                }
                // The table is keyed by decoded text, not by the raw string from the server.
                val = CommonUtils2.decode(val);
                if (ConfigDefaults.colorValues.containsKey(val)) {
                    ret = ConfigDefaults.colorValues.get(val);
                }
            }catch (JSONException jsEx) {
                AbxLog.e(Arrays.toString(jsEx.getStackTrace()), true);
            }
        }
        return ret;
    }

    /**
     * Returns true at the first entry whose prefix matches type and whose name equals eventName
     * exactly. For example, with the entry custom:purchase, the call (purchase, custom) is blocked
     * but (purchase, abx) is not.
     */
    public final boolean isEventBlocked(String eventName, String type) {
        boolean isBlocked = false;
        if (blockedEvents == null || blockedEvents.length() == 0) {
            return isBlocked;
        }
        for (int i = 0; i < blockedEvents.length(); i++) {
            try {
                // split drops trailing empty parts, so abx: gives one part and a:b:c gives three;
                // both are skipped by the check below.
                String[] event = blockedEvents.getString(i).split(":");
                // message format ======> the entry must have 2 parts and type must be "abx" or "custom"
                if (event.length != 2 || !(event[0].equals("abx") || event[0].equals("custom"))) {
                    continue;
                }
                // first: check type
                if (type == "custom" && (event[0].equals("custom"))) {
                    if (event[1].equals(eventName)) {
                        AbxLog.d("S3ConfigHandler :: custom event is blocked ! : " + eventName, true);
                        isBlocked = true;
                        break;
                    }
                } else if (type == "abx" && (event[0].equals("abx"))) {
                    if (event[1].equals(eventName)) {
                        AbxLog.d("S3ConfigHandler :: ABX event is blocked ! : " + eventName, true);
                        isBlocked = true;
                        break;
                    }
                }
            } catch (JSONException e) {
                // A bad entry is logged, and the loop goes on with the next one.
                AbxLog.d("Blocked Event Exception " + e.getMessage(), true);
                AbxLog.d(Arrays.toString(e.getStackTrace()), true);
            }
        }
        return isBlocked;
    }

    // <<<< singleton implementation
    public static final class S3ConfigHolder {
        /**
         * Created when S3ConfigHolder is initialized; every caller of getInstance shares this one
         * object and its public fields.
         */
        public static final S3ConfigHandler instance = new S3ConfigHandler();
        public static S3ConfigHandler getInstance() {
            return instance;
        }
    }
}
