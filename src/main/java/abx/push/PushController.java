/*
 * Holds the push settings through one lazily created instance. Enable flags, the registration id
 * and duplicate checks are forwarded to CoreWrapper, and showing or cancelling notifications is
 * forwarded to NotificationHelper. The instance also keeps the touch listeners that
 * notifyRemotePush and notifyLocalPush call back. A listener must be set before the matching
 * notify call, otherwise that touch is dropped without any report.
 */
package abx.push;

import android.content.Context;

import com.igaworks.v2.core.AdBrixRm;
import com.igaworks.v2.core.push.notification.NotificationHelper;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.configuration.CoreWrapper;

public class PushController {

    public static PushController getInstance() {
        return SingletonHolder.getInstance();
    }

    /**
     * The JVM initializes this holder class once, thread-safely, on the first getInstance call,
     * which is when INSTANCE is built.
     */
    public static class SingletonHolder {
        public static final PushController INSTANCE = new PushController();

        public static PushController getInstance() {
            return INSTANCE;
        }
    }

    public AdBrixRm.onTouchRemotePushListener remotePushListener;
    public AdBrixRm.onTouchLocalPushListener localPushListener;
    public boolean initialized = false;

    private PushController() {
    }

    public void setRegistrationId(String id) {
        if (CoreWrapper.getRegistrationID() == id) return;
        CoreWrapper.setRegistrationID(id);
    }

    public boolean isOsPushEnabled() {
        return CoreWrapper.getOsPushEnable();
    }

    public boolean isDuplicatedNotification(int notificationNo) {
        return CoreWrapper.checkDuplicatedNotification(notificationNo);
    }

    public void setOsPushEnabled(boolean b) {
        // Writes only when the stored flag differs, so repeated calls with the same value cause no
        // update.
        if (CoreWrapper.getOsPushEnable() == b) return;
        CoreWrapper.updateOsPushEnable(b);
    }

    public void setPushEnabled(boolean b) {
        // Same skip-if-unchanged rule as setOsPushEnabled, applied to the general push flag.
        if (CoreWrapper.getPushEnable() == b) return;
        CoreWrapper.updatePushEnable(b);
    }

    public boolean isPushEnabled() {
        return CoreWrapper.getPushEnable();
    }

    public void cancelPush(Context context, int index) {
        NotificationHelper.cancelNotification(context, index);
    }

    public void showBigTextPush(Context context, AdBrixRm.BigTextPushProperties props, boolean useApplicationTag) {
        NotificationHelper.showBigTextNotification(context, props, useApplicationTag);
    }

    public void showBigPicturePush(Context context, AdBrixRm.BigPicturePushProperties props, boolean useApplicationTag) {
        NotificationHelper.showBigPictureNotification(context, props, useApplicationTag);
    }

    public void setRemotePushListener(AdBrixRm.onTouchRemotePushListener listener) {
        this.remotePushListener = listener;
    }

    public void setLocalPushListener(AdBrixRm.onTouchLocalPushListener listener) {
        this.localPushListener = listener;
    }

    public void notifyRemotePush(String url) {
        // Reads the field once into a local, so a listener cleared by another thread between the
        // null check and the call cannot cause a NullPointerException; a null listener makes the
        // call a no-op.
        AdBrixRm.onTouchRemotePushListener remotePushListener = this.remotePushListener;
        if (remotePushListener != null) {
            remotePushListener.onTouchRemotePush(url);
        }
    }

    public void notifyLocalPush(String url) {
        AdBrixRm.onTouchLocalPushListener localPushListener = this.localPushListener;
        if (localPushListener != null) {
            localPushListener.onTouchLocalPush(url);
        }
    }

    public void initialize() {
        markInitialized();
    }

    private void markInitialized() {
        // Only sets the flag and logs; no CoreWrapper value is read or written here.
        this.initialized = true;
        AbxLog.d("PushController : pushEnable & osPushEnable are initialized!", true);
    }
}
