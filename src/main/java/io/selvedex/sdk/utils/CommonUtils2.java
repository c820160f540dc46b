/*
 * Detects and parses tracking deep links from an activity's intent and offers small URI and
 * network helpers. hasDeepLinkParam reports a link only while the intent lacks the
 * DEEPLINK_CONSUMED extra, and consumeDeepLinkParam sets that extra, so consuming after a link is
 * handled makes later checks on the same intent return false. parseParams turns a link string into
 * its payload keys, while appendParam and decode rework link text.
 */
package io.selvedex.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import io.selvedex.sdk.data.DataRegistry;
import io.selvedex.sdk.param.ParamKey;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class CommonUtils2 {
    /**
     * Intent extra that marks a deeplink as already handled.
     */
    public static final String DEEPLINK_CONSUMED = "abx:deeplink_consumed";

    public static boolean isValidContext(Context context) {
        return context != null;
    }

    public static boolean hasDeepLinkParam(Activity activity, DataRegistry registry) {
        return activity != null && hasDeepLinkParam(activity.getIntent(), registry);
    }

    /**
     * True for an unhandled link carrying abx_tid or abx_tracker_id, or on the app key's adtouch
     * host.
     */
    public static boolean hasDeepLinkParam(Intent intent, DataRegistry registry) {
        Uri uri = getDeepLinkUri(intent);
        // isHierarchical is checked first because Uri.getQueryParameter throws on opaque URIs such
        // as "mailto:a".
        if (uri == null || !uri.isHierarchical() || intent.getBooleanExtra(DEEPLINK_CONSUMED, false)) {
            return false;
        }
        String appKey = registry.getString(ParamKey.STRING_APPKEY, null);
        String host = uri.getHost();
        // The host test is a case-insensitive prefix: app key "Key1" matches host
        // "key1.adtouch.example"; a null app key leaves only the two query checks.
        return uri.getQueryParameter("abx_tid") != null || uri.getQueryParameter("abx_tracker_id") != null
                || (appKey != null && host != null
                && host.toLowerCase(Locale.ENGLISH).startsWith(appKey.toLowerCase(Locale.ENGLISH) + ".adtouch"));
    }

    public static Uri getDeepLinkUri(Activity activity) {
        return activity == null ? null : getDeepLinkUri(activity.getIntent());
    }

    public static Uri getDeepLinkUri(Intent intent) {
        return intent == null ? null : intent.getData();
    }

    /**
     * The link itself as abx:deeplink_payload and its abx_tid as abx:deeplink_adkey.
     */
    public static Map<String, Object> parseParams(String url) {
        Map<String, Object> params = new HashMap<>();
        // The payload is stored even when the link is opaque or has no abx_tid, so a returned map
        // always holds at least that key.
        params.put("abx:deeplink_payload", url);
        Uri uri = Uri.parse(url);
        if (uri.isHierarchical() && uri.getQueryParameter("abx_tid") != null) {
            params.put("abx:deeplink_adkey", uri.getQueryParameter("abx_tid"));
        }
        return params;
    }

    public static void consumeDeepLinkParam(Activity activity, DataRegistry registry) {
        if (activity != null && activity.getIntent() != null) {
            // Marks the activity's current intent, the same one hasDeepLinkParam(Activity, ...)
            // reads.
            activity.getIntent().putExtra(DEEPLINK_CONSUMED, true);
        }
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both count as not connected.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Config values arrive percent-encoded.
     */
    public static String decode(String value) {
        return Uri.decode(value);
    }

    /**
     * Adds name=true to the link, e.g. "app://home" becomes "app://home?deeplink=true"; an empty
     * link stays as it is.
     */
    public static String appendParam(String url, String name) {
        if (CommonUtils.isNullOrEmpty(url)) {
            return url;
        }
        return Uri.parse(url).buildUpon().appendQueryParameter(name, "true").build().toString();
    }
}
