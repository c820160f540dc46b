package io.selvedex.sdk.config.handler;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.component.IObserver;
import io.selvedex.sdk.data.DataRegistry;
import io.selvedex.sdk.param.ParamKey;
import io.selvedex.sdk.domain.model.Event;
import io.selvedex.sdk.utils.CommonUtils;
import io.selvedex.sdk.utils.HashUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Collects device values that can change between runs (ad ids, screen, network, battery, locale,
 * time settings) and writes them to the registry on every apply or handle call.
 */
public final class DynamicDeviceCollector extends ConfigHandlerBase {
    /**
     * Placeholder id returned when ad tracking is limited; it is never stored as GAID or used as
     * ADID.
     */
    private static final String ZERO_UUID_DASH = "00000000-0000-0000-0000-000000000000";

    /**
     * Observers receive the internal adid_changed event; it is raised synchronously inside
     * collectAdIds, before the new GAID is stored.
     */
    public List<IObserver<Event>> observers = new ArrayList<>();
    public Context context;

    public DynamicDeviceCollector(DataRegistry registry, Context context) {
        super(registry);
        this.context = context;
    }

    // check device's screen orientation
    // true : portrait / false : landscape
    private boolean isPortrait() {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * @return "wifi", "mobile" or "unknown"
     */
    private String getNetworkType() {
        String nwType = "unknown";

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return nwType;
        }
        // From API 23 the active network's transports are checked, so wifi wins when both wifi and
        // cellular are reported; below that, mobile is checked first and wins.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // Android 6.0 and higher
            Network nw = cm.getActiveNetwork();
            if (nw != null) {
                NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(nw);
                // Capabilities can be null if the network disconnects between the two calls; the
                // result stays "unknown".
                if (networkCapabilities == null) {
                    return nwType;
                }
                if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    nwType = "wifi";
                } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    nwType = "mobile";
                }
            }
        } else {
            try {
                NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                if (mobileInfo != null && (mobileInfo.getState() == NetworkInfo.State.CONNECTED || mobileInfo.getState() == NetworkInfo.State.CONNECTING)) {
                    nwType = "mobile";
                } else if (wifiInfo != null && (wifiInfo.getState() == NetworkInfo.State.CONNECTED || wifiInfo.getState() == NetworkInfo.State.CONNECTING)) {
                    nwType = ("wifi");
                }
            } catch (Exception e) {
                AbxLog.w(Arrays.toString(e.getStackTrace()), true);
            }
        }
        return nwType;
    }

    /**
     * get language information and return it
     *
     * @return upper-cased language code, or "unknown"
     */
    private String getLanguage2() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // Android 7.0 and higher
            try {
                // Each level is checked because the configuration chain may be unavailable in some
                // contexts; any failure falls through to the default locale.
                if (context != null && context.getResources() != null && context.getResources().getConfiguration() != null) {
                    // getLocales only works on Android N and above
                    if (context.getResources().getConfiguration().getLocales().size() > 0) {
                        String userLangage = context.getResources().getConfiguration().getLocales().get(0).getLanguage();
                        if (!CommonUtils.isNullOrEmpty(userLangage)) { // If can get locale language, then return it
                            return userLangage.toUpperCase(Locale.US);
                        }
                    }
                }
            } catch (Exception e) { // ignore any kind of exception
            }
        }

        return detectLangFromDefaultLocale();
    }

    /**
     * Fallback used below Android N or when the configuration gives no language.
     *
     * @return upper-cased language of the default locale, or "unknown"
     */
    private String detectLangFromDefaultLocale() {
        Locale locale = Locale.getDefault();
        String lang = locale.getLanguage();

        if (CommonUtils.isNullOrEmpty(lang)) {
            lang = "unknown";
        } else {
            lang = lang.toUpperCase(Locale.US);
        }
        return lang;
    }

    /**
     * Uses the network country when a SIM card is inserted and ready on a non-CDMA phone,
     * otherwise the default locale's country.
     *
     * @return country code
     */
    private String getCountry2() {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The network country is only used with a ready SIM and a non-CDMA phone; otherwise
            // the default locale's country is returned, which may be an empty string. A null
            // TelephonyManager also lands in the fallback through the catch.
            if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
                if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                    String country = tm.getNetworkCountryIso();
                    if (!CommonUtils.isNullOrEmpty(country)) {
                        // success to get country information as returned, return it
                        country = country.toUpperCase(Locale.US);
                        return country;
                    }
                }
            }
        } catch (Exception e) { // ignore any kind of exception and continue below logic
        }
        Locale locale = Locale.getDefault();
        return locale.getCountry();
    }

    /**
     * @return offset from GMT in minutes, read from the short display name of the default time zone
     * (daylight saving time considered), or 0 if it cannot be parsed
     */
    public static int getTimeZoneOffset() {
        try {
            TimeZone tz = TimeZone.getDefault();
            String displayName = tz.getDisplayName(tz.inDaylightTime(new Date()), TimeZone.SHORT); // daylight depending return
            // Only the nine-character form "GMT+hh:mm" is parsed; named zones such as "PST" or
            // "GMT" alone give 0. Example: "GMT+05:30" gives 5 * 60 + 30 = 330, "GMT-12:00" gives
            // -720.
            if (!CommonUtils.isNullOrEmpty(displayName) && displayName.length() == 9) { // expect : GMT+05:30 or GMT-12:00
                String[] result = displayName.substring(4).split(":");
                int o = Integer.valueOf(result[0]) * 60 + Integer.valueOf(result[1]); // expect : 05 X 60 + 30
                if (displayName.charAt(3) == '+') {
                    return o; // return o = 330, for example
                } else {
                    return o * -1; // negative result for '-'
                }
            }
        } catch (AssertionError | Exception e) {
            AbxLog.w(Arrays.toString(e.getStackTrace()), true);
        }
        return 0;
    }

    private AdIdInfo fetchAdIdInfo() {
        AdvertisingIdClient.Info idInfo = null;
        try {
            // This call blocks, so collection must not run on the main thread.
            idInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
        } catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
            AbxLog.w(Arrays.toString(e.getStackTrace()), true);
        }

        if (idInfo != null && !CommonUtils.isNullOrEmpty(idInfo.getId())) {
            return new AdIdInfo(idInfo.getId(), idInfo.isLimitAdTrackingEnabled());
        } else if ("Amazon".equals(Build.MANUFACTURER)) {
            ContentResolver resolver = context.getContentResolver();
            return new AdIdInfo(Settings.Secure.getString(resolver, "advertising_id"), (Settings.Secure.getInt(resolver, "limit_ad_tracking", 0) == 1));
        } else {
            // A null id is reported as limited tracking, so callers can read the fields without a
            // null check.
            return new AdIdInfo(null, true); // prevent NPE
        }
    }

    // battery level in percent
    private static int getBattLevel(Context context) {
        // Registering a null receiver only returns the last sticky battery intent; nothing stays
        // registered.
        Intent batteryStatus = context.registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
        int level = -1;
        int scale = -1;
        if (batteryStatus != null) {
            level = batteryStatus.getIntExtra("level", -1);
            scale = batteryStatus.getIntExtra("scale", -1);
        }
        // Example: level 45 and scale 100 give 45. Without a battery intent, -1 / -1 gives 100.
        return (int) ((float) level / scale * 100.0F);
    }

    // true if plugged into AC, USB or (from API 17) wireless charging
    private static boolean getBattCharging(Context context) {
        Intent batteryStatus = context.registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
        int plugged = -1;
        if (batteryStatus != null) {
            plugged = batteryStatus.getIntExtra("plugged", -1);
        }
        // With no battery intent, plugged stays -1 and the result is false.
        return plugged == BatteryManager.BATTERY_PLUGGED_AC || plugged == BatteryManager.BATTERY_PLUGGED_USB
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS);
    }

    @Override
    public final void apply() {
        collectAdIds();

    }

    public final void collectAdIds() {
        AdIdInfo addIdInfo = fetchAdIdInfo();

        // GOOGLE
        // 2. Google AID 변경에 따른 변화감지 로직
        String prevGAID = getString(ParamKey.STRING_GAID);
        // A change is any difference between the stored GAID and the new id in its stored form,
        // where no id or the placeholder is "" (as written below), so a persistently absent id
        // does not fire.
        String currGAID = (addIdInfo.adId == null || addIdInfo.adId.equals(ZERO_UUID_DASH)) ? "" : addIdInfo.adId;
        if ((prevGAID != null && !prevGAID.equals(currGAID)) || (prevGAID == null) && addIdInfo.adId != null) { // GAID가 다를 경우 변화감지 이벤트 발생
            // GAID가 값이 변경이 되었다면 해당 이벤트를 내부이벤트로 발생시킨다.
            Map<String, Object> params = new HashMap<>();
            params.put("prev_gaid", prevGAID);
            params.put("curr_gaid", addIdInfo.adId);

            // AdIdChanged Event 를 내부적으로 발생시킨다.
            notifyObservers(new Event("abx", "adid_changed", CommonUtils.parseValueWithDataType(params, CommonUtils.FixType.PREFIX), 0L, 0L));
        }

        // ADID 가 최초에 없다면 UUID 를 대체값으로 사용한다.
        String adId = getString(ParamKey.STRING_ADID);
        if (adId == null) {
            // ADID is written only once: the real id if usable, else "uuid:" plus the stored UUID,
            // or null if the UUID is not yet set. StaticDeviceCollector creates the UUID, so its
            // apply should run first.
            putString(ParamKey.STRING_ADID, (addIdInfo.adId != null && !addIdInfo.adId.equals(ZERO_UUID_DASH)) ? addIdInfo.adId : (getString(ParamKey.STRING_UUID) != null ? "uuid:" + getString(ParamKey.STRING_UUID) : null), true);
        }

        // 3. GAID
        putString(ParamKey.STRING_GAID, ((addIdInfo.adId == null || addIdInfo.adId.equals(ZERO_UUID_DASH)) ? "" : addIdInfo.adId), true);

        // 4. ID Opt Out
        putBoolean(ParamKey.BOOLEAN_AD_ID_OPT_OUT, addIdInfo.limitAdTracking, true);

        // hashed from GAID, or from UUID when there is no GAID
        String suffix = "!gaWrk";
        // When adId is null the UUID is hashed instead; with no UUID stored this hashes the text
        // "null" plus the suffix. The all-zero placeholder is hashed as-is.
        putString(ParamKey.STRING_IGAW_ID, ((addIdInfo.adId == null) ? "iga:" + HashUtils.hash(getString(ParamKey.STRING_UUID) + suffix) : "iga:" + HashUtils.hash(addIdInfo.adId + suffix)), true);

        // RESOLUTION
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        String builtWindowInfo = null;
        if (windowManager != null) {
            Display display = windowManager.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            // Resolution is always written as short side x long side in portrait order, e.g.
            // 1080x2340 whether the device is rotated or not, assuming the reported size matches
            // the orientation.
            builtWindowInfo = isPortrait() ? size.x + "x" + size.y : size.y + "x" + size.x;
        }
        // Values with the last argument false differ in how they are stored from the true ones;
        // these change often.
        putString(ParamKey.STRING_RESOLUTION, builtWindowInfo, false);
        // PORTRAIT
        putBoolean(ParamKey.BOOLEAN_IS_PORTRAIT, isPortrait(), false);
        // NETWORK TYPE
        putString(ParamKey.STRING_NETWORK, getNetworkType(), false);
        // BATT_L
        putInt(ParamKey.INT_BATT_L, getBattLevel(context), false);
        // BATT_C
        putBoolean(ParamKey.BOOLEAN_BATT_C, getBattCharging(context), false);

        // LANGUAGE
        putString(ParamKey.STRING_LANGUAGE, getLanguage2(), false);

        // COUNTRY
        putString(ParamKey.STRING_COUNTRY, getCountry2(), true);

        // TIME ZONE OFFSET
        putInt(ParamKey.INT_TIME_ZONE_OFFSET, getTimeZoneOffset(), true);

        // DEVICE TIME TYPE
        int setting = -1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            setting = Settings.Global.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME, -1);
        } else {
            setting = Settings.System.getInt(context.getContentResolver(), Settings.System.AUTO_TIME, -1);
        }
        // Encoding: 1 automatic time, 2 manual, 0 when the setting cannot be read.
        int ret = 0;
        if (setting == 1) {
            ret = 1; // auto
        } else if (setting == 0) {
            ret = 2; // manual
        }
        putInt(ParamKey.INT_DEVICE_TIME_TYPE, ret, true);
    }

    /**
     * Collects the values, then notifies the callback.
     *
     * @param callback the callback to notify when done
     */
    @Override
    public final void handle(CollectionCallback callback) {
        // Collects on every call, so each callback sees fresh values.
        collectAdIds();
        callback.onInitialized();
    }

    private void notifyObservers(Event event) {
        for (IObserver<Event> observer : observers) {
            observer.update(event);
        }
    }

    /**
     * inner class 타입으로 ID 정보를 저장할 파라미터 클래스를 만듭니다.
     */
    public static final class AdIdInfo {
        public final String adId;
        public final boolean limitAdTracking;

        public AdIdInfo(String id, boolean enabled) {
            this.adId = id;
            this.limitAdTracking = enabled;
        }
    }

}
