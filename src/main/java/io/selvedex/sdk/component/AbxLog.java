/*
 * Sends SDK log messages to two places. Every message first goes to the optional static observer.
 * It is also written to logcat under one tag, but only while the SdkFlags flag
 * inAppMessageDisabled is true. checkDebugAppInstalled sets that flag from whether the package in
 * DEBUG_APP_PACKAGE is installed, so logcat output depends on that call; until it runs, the flag
 * keeps whatever value SdkFlags starts with.
 */
package io.selvedex.sdk.component;

import android.content.Context;
import android.util.Log;

import io.selvedex.sdk.config.SdkFlags;

public class AbxLog {
    private static final String DEBUG_APP_PACKAGE = "com.igaworks.adbrixrm.debug";
    private static final String TAG = "abxrm";
    public static IPairObserver<Integer, String> observer;

    /**
     * getApplicationInfo throws when the package is not installed, and any exception here, not
     * only that one, yields false.
     */
    public static boolean isDebugAppInstalled(Context context) {
        try {
            context.getPackageManager()
                    .getApplicationInfo(DEBUG_APP_PACKAGE, 0);
            return true;
        }
        catch (Exception e) {
            return false;
        }
    }

    public static void checkDebugAppInstalled(Context context) {
        // Overwrites the flag on every call, so a later call made after the package is removed
        // turns logcat output off again.
        SdkFlags.SdkFlagsHolder.getInstance().inAppMessageDisabled.getAndSet(isDebugAppInstalled(context));
        if (SdkFlags.SdkFlagsHolder.getInstance().inAppMessageDisabled.get())
            AbxLog.d("QA MODE!", true);
    }

    public static void d(String message, boolean isFilterEnabled) {
        // The observer is notified before the flag check, so it receives every message even while
        // logcat output is off.
        notifyObserver(Log.DEBUG, message);

        if (!SdkFlags.SdkFlagsHolder.getInstance().inAppMessageDisabled.get()) {
            return;
        }

        // Splits long messages into logcat lines of at most 4000 characters; for example, a
        // 9000-character message is written as lines of 4000, 4000 and 1000 characters.
        final int CHUNK_SIZE = 4000;
        if (message.length() > CHUNK_SIZE) {
            while (message.length() > CHUNK_SIZE) {
                String logcatStr = message.substring(0, CHUNK_SIZE);
                message = message.substring(CHUNK_SIZE);
                Log.d(TAG, logcatStr);
            }
            Log.d(TAG, message);
        } else {
            Log.d(TAG, message);
        }

    }
    public static void e(String message, boolean isFilterEnabled) {
        notifyObserver(Log.ERROR, message);

        if (!SdkFlags.SdkFlagsHolder.getInstance().inAppMessageDisabled.get())
            return;

        Log.e(TAG, message);
    }

    public static void i(String message, boolean isFilterEnabled) {
        notifyObserver(Log.INFO, message);

        if (!SdkFlags.SdkFlagsHolder.getInstance().inAppMessageDisabled.get())
            return;

        Log.i(TAG, message);
    }

    public static void v(String message, boolean isFilterEnabled) {
        notifyObserver(Log.VERBOSE, message);

        if (!SdkFlags.SdkFlagsHolder.getInstance().inAppMessageDisabled.get())
            return;

        Log.v(TAG, message);
    }

    public static void w(String message, boolean isFilterEnabled) {
        notifyObserver(Log.WARN, message);

        if (!SdkFlags.SdkFlagsHolder.getInstance().inAppMessageDisabled.get())
            return;

        Log.w(TAG, message);
    }

    public static void setLogObserver(IPairObserver<Integer, String> logObserver) {
        observer = logObserver;
    }

    public static void notifyObserver(Integer logLevel, String message) {
        // Reads the field once into a local, so a concurrent setLogObserver(null) between the null
        // check and the call cannot cause a NullPointerException.
        IPairObserver<Integer, String> current = observer;
        if(current != null) {
            current.update(logLevel, message);
        }
    }


}
