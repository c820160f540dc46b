/*
 * Decides whether a deeplink event is a repeat or stale and should be ignored. Each accepted adkey
 * is remembered both in an in-memory set and in the DataRegistry entry STRING_LAST_ABX_TID. The
 * checks run in a fixed order and the first match returns true. Only a fresh adkey is recorded, so
 * calling isAlreadyUsed twice with the same map returns false and then true.
 */
package io.selvedex.sdk.component;

import android.net.Uri;

import io.selvedex.sdk.data.DataRegistry;
import io.selvedex.sdk.param.ParamEntry;
import io.selvedex.sdk.param.ParamKey;
import io.selvedex.sdk.utils.CommonUtils;

import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class DeeplinkValidator {
    public DataRegistry registry;
    /**
     * Lasts only as long as this instance; across restarts the registry entry keeps just the most
     * recent key.
     */
    public HashSet<String> usedKeys = new HashSet<>();

    public DeeplinkValidator(DataRegistry registry) {
        this.registry = registry;
    }

    public final boolean isAlreadyUsed(Map<String, Object> eventMap) {
        // Both map values must be Strings or null, otherwise these casts throw ClassCastException.
        String adkey = (String) eventMap.get("abx:deeplink_adkey");
        String lastABXtid = registry.getString(ParamKey.STRING_LAST_ABX_TID, null);
        String applink = (String) eventMap.get("abx:deeplink_payload");

        if(adkey != null && usedKeys.contains(adkey)){
            AbxLog.d("deeplink_adkey : " + adkey + " is already used!", true);
            return true;
        }

        if(lastABXtid != null && adkey != null && lastABXtid.equals(adkey)) {
            AbxLog.d("deeplink_adkey : " + adkey + " is already used!", true);
            return true;
        }

        // Matches only when the payload URI's is_used_abx_applink parameter parses as true, such
        // as "true" or "TRUE"; any other value falls through to the adkey checks.
        if(!CommonUtils.isNullOrEmpty(applink) && Uri.parse(applink).getQueryParameter("is_used_abx_applink") != null
                && Boolean.valueOf(Uri.parse(applink).getQueryParameter("is_used_abx_applink") )) {
            AbxLog.d("applink : " + applink + " is already used!", true);
            return true;
        }

        if(adkey != null) {
            // An adkey without ':' keeps timestamp 0, so the difference is the whole current epoch
            // time and the key is treated as expired. A non-numeric segment makes Long.valueOf
            // throw NumberFormatException out of this method.
            long timestamp = 0;
            if(adkey.contains(":")) {
                if (adkey.startsWith("ncpi")) {
                    timestamp = Long.valueOf(adkey.split(":")[1]);
                } else {
                    timestamp = Long.valueOf(adkey.split(":")[0]);
                }
            }

            long server_timestamp = timestamp;
            long local_timestamp = System.currentTimeMillis();
            long diff = local_timestamp - server_timestamp;
            // TimeUnit.convert truncates, so a difference of 168 hours 59 minutes counts as 168
            // and passes, while 169 hours is expired. A timestamp in the future gives a negative
            // difference and also passes.
            if(TimeUnit.HOURS.convert(diff, TimeUnit.MILLISECONDS) > (7 * 24)) {  // 7일
                AbxLog.d("deeplink_adkey : " + adkey + " is expired!", true);
                return true;
            } else {
                usedKeys.add(adkey);
                // At priority 5, the registry ignores this write if the stored entry has a higher
                // priority. The entry is persistent, so the next save stores it.
                registry.put(new ParamEntry(ParamKey.STRING_LAST_ABX_TID, adkey, 5, DeeplinkValidator.class.getName(), true));
                return false;
            }
        }

        return false;
    }
}
