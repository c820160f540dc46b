/*
 * Process-wide on/off flags, shared through one SdkFlags instance. Each flag is an AtomicBoolean,
 * so a value set on one thread is seen on others. S3ConfigHandler.loadDefaults writes
 * selvedexPause and selvedexAllStop here.
 */
package io.selvedex.sdk.config;

import java.util.concurrent.atomic.AtomicBoolean;

public final class SdkFlags {
    // <<<< signal values
    public AtomicBoolean selvedexPause = new AtomicBoolean();
    public AtomicBoolean selvedexAllStop = new AtomicBoolean();

    public AtomicBoolean sdkInitialized = new AtomicBoolean() ;

    public AtomicBoolean logEnabled = new AtomicBoolean(false);
    public AtomicBoolean debugMode = new AtomicBoolean(false);
    public AtomicBoolean networkEnabled = new AtomicBoolean(false);
    public AtomicBoolean trackingEnabled = new AtomicBoolean(false);

    public AtomicBoolean inAppMessageDisabled = new AtomicBoolean(false);
    /**
     * The only flag that starts true.
     */
    public AtomicBoolean sdkEnabled = new AtomicBoolean(true);
    public AtomicBoolean adidCollection = new AtomicBoolean(false);

    public AtomicBoolean sessionTracking = new AtomicBoolean(false);

    // <<<< singleton
    public static final class SdkFlagsHolder {
        public static final SdkFlags instance = new SdkFlags();
        public static SdkFlags getInstance() {
            return instance;
        }
    }
}
