package io.selvedex.sdk.config.handler;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.data.DataRegistry;
import io.selvedex.sdk.param.ParamKey;

import java.util.Arrays;
import java.util.UUID;

/**
 * Collects values that do not change while the app runs and the generated UUID.
 */
public final class StaticDeviceCollector extends ConfigHandlerBase {

    public Context context;

    public StaticDeviceCollector(DataRegistry registry, Context context) {
        super(registry);
        this.context = context;
    }

    /**
     * Android mobile carrier info
     *
     * @return carrier name
     */
    private String getCarrierName() {
        try {
            TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A null TelephonyManager throws here and is logged, giving a null carrier.
            return tel.getNetworkOperatorName();
        } catch (Exception e) {
            AbxLog.e(Arrays.toString(e.getStackTrace()), true);
            return null;
        }
    }

    /**
     * @return the app's version name, e.g. 1.0, or null if the package is not found
     */
    private String getAppVersionName() {
        PackageInfo info = null;
        try {
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            AbxLog.e(Arrays.toString(e.getStackTrace()), true);
            return null;
        }
        return info.versionName;
    }

    @Override
    public final void apply() {
        // 1. AID
        putString(ParamKey.STRING_IDFA, null, true);

        // 2. VID
        putString(ParamKey.STRING_IDFV, null, true);

        // 3. IDD
        putString(ParamKey.STRING_DEVICE_ID, Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID), true);

        // 4. OS
        putString(ParamKey.STRING_OS, Build.VERSION.RELEASE, true);

        // 5. ModelName
        putString(ParamKey.STRING_MODEL, Build.MODEL, true);

        // 6. Manufacturer
        putString(ParamKey.STRING_VENDOR, Build.MANUFACTURER, true);

        // 7. Platform
        putString(ParamKey.STRING_PLATFORM, "and", true); // String always the same

        // 8. Wifi Only
        // device type, true means (True if it has only WIFI feature ), false means phone (has call feature)
        putBoolean(ParamKey.BOOLEAN_IS_WIFI_ONLY, (!context.getPackageManager().hasSystemFeature("android.hardware.telephony")), true);

        // 9. Carrier
        putString(ParamKey.STRING_CARRIER, getCarrierName(), true);

        // 10. Package name
        putString(ParamKey.STRING_PACKAGE_NAME, context.getPackageName(), true);

        // 11. API version ~
        putString(ParamKey.STRING_API_VERSION, "6.0.0", true);
        putString(ParamKey.STRING_SDK_VERSION, "2.1.2.3", true);

        // 13. Installer package(Market package name)
        String installerPackageName = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        // The installer is null for sideloaded apps; it is stored as "" instead.
        putString(ParamKey.STRING_INSTALLER, installerPackageName != null ? installerPackageName : "", true);

        // 14. App version
        putString(ParamKey.STRING_APP_VERSION, getAppVersionName(), true);

        // 15. Build ID
        putString(ParamKey.STRING_BUILD_ID, Build.ID, true);

        // UUID (Generated).
        String uuid = getString(ParamKey.STRING_UUID);
        // The UUID is generated once and then kept, so it stays the same across calls as long as
        // the registry keeps it; DynamicDeviceCollector uses it as an ADID and hash fallback.
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            putString(ParamKey.STRING_UUID, uuid, true);
        }
    }

    /**
     * Notifies the callback; nothing else is collected on this call.
     *
     * @param callback the callback to notify
     */
    @Override
    public final void handle(CollectionCallback callback) {
        // Does not call apply, so static values are only written when apply is called directly.
        callback.onInitialized();
    }
}
