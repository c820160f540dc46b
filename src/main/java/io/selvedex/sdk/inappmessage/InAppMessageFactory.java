/*
 * Declares the contract for building and showing in-app messages, the string-valued enums that
 * message fields and event data are compared against, and ButtonClickListener, which performs the
 * action of a button or image tap. The listener dispatches on the action type string, opening a
 * link, recording a "not today" time through the DAO, or dismissing the dialog. After that it runs
 * the factory's tracking callback and reports the action to ActionNotifier. Closing actions reset
 * the global sessionTracking flag so another message can be shown.
 */
package io.selvedex.sdk.inappmessage;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.component.ActionNotifier;
import io.selvedex.sdk.component.IObserver;
import io.selvedex.sdk.config.SdkFlags;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public interface InAppMessageFactory {

    /**
     * In FullscreenMessageFactory the callback receives the shown dialog, or null once the message
     * is dismissed.
     */
    void createMessage(Activity activity,
                       InAppMessage inAppMessage,
                       IObserver<LoadingDialog> callback);

    /**
     * Each value is the exact string that message fields are matched against with equals, so
     * matching is case-sensitive.
     */
    public enum TextAlignment {
        CENTER("center"),
        RIGHT("right"),
        LEFT("left");

        public final String value;

        TextAlignment(final String value) {
            this.value = value;
        }
    }

    public enum MessageType {
        IMAGE("image"),
        IMAGE_AND_TEXT("image_and_text"),
        TEXT("text");

        public final String value;

        MessageType(final String value) {
            this.value = value;
        }
    }

    /**
     * Every type except WEBLINK closes the dialog, and both the factory and the listener treat
     * these four as closing actions.
     */
    public enum ActionType {
        CLOSE("close"),
        DEEPLINK_AND_CLOSE("deeplink_and_close"),
        WEBLINK("weblink"),
        WEBLINK_AND_CLOSE("weblink_and_close"),
        DONT_SHOW_ME_TODAY_AND_CLOSE("dont_show_me_today_and_close");

        public final String value;

        ActionType(final String value) {
            this.value = value;
        }
    }

    public enum EventType {
        IMPRESSION("impression"),
        CLICK("click");

        public final String value;

        EventType(final String value) {
            this.value = value;
        }
    }

    /**
     * Keys of the map returned by the DAO's loadImageInfo, which the factory reads when a retried
     * image load succeeds.
     */
    public enum ImageDataKey {
        IMAGE_BITMAP("imageBitmap"),
        IMAGE_URL("imageURL"),
        IS_DOWNLOADED("isDownLoaded"),
        CLICK_ACTION("clickAction");

        public final String key;

        ImageDataKey(final String key) {
            this.key = key;
        }
    }

    public final static class ButtonClickListener implements View.OnClickListener {
        public Runnable callback;
        public String actionId;
        public String actionType;
        public String actionUrl;
        public Dialog dialog;
        public InAppMessageDao manager;
        public String campaignId;

        public ButtonClickListener(final String campaignId, final String actionId, final
        String actionType, final String actionUrl, final Dialog dialog, final Runnable callback,
                            InAppMessageDao manager) {
            this.actionId = actionId;
            this.actionType = actionType;
            this.actionUrl = actionUrl;
            this.dialog = dialog;
            this.callback = callback;
            this.manager = manager;
            this.campaignId = campaignId;
        }

        @Override
        public void onClick(final View view) {
            try {
                if (ActionType.CLOSE.value.equals(this.actionType)) {
                    if (null != this.dialog) {
                        this.dialog.dismiss();
                    }
                    SdkFlags.SdkFlagsHolder.getInstance().sessionTracking.getAndSet(false);
                } else if (ActionType.WEBLINK.value.equals(this.actionType)) {
                    // A plain weblink opens the URL but leaves the dialog open and the flag
                    // unchanged; a device with no handler only gets a log entry.
                    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(this.actionUrl));
                    try {
                        view.getContext().startActivity(intent);
                    } catch (
                            ActivityNotFoundException e) {
                        AbxLog.d("ModalMessageViewFactory: ActivityNotFoundException, button " +
                                "action url was " + actionUrl, true);
                    }
                } else if (ActionType.DEEPLINK_AND_CLOSE.value.equals(this.actionType) ||
                        ActionType.WEBLINK_AND_CLOSE.value.equals(this.actionType)) {

                    // The dialog is dismissed, which runs the factory's dismiss listener, and then
                    // the activity is started from the view's context.
                    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(this.actionUrl));
                    if (null != this.dialog) {
                        this.dialog.dismiss();
                    }
                    try {
                        view.getContext().startActivity(intent);
                    } catch (
                            ActivityNotFoundException e) {
                        AbxLog.d("ModalMessageViewFactory: ActivityNotFoundException, button " +
                                "action url was " + actionUrl, true);
                    }
                    SdkFlags.SdkFlagsHolder.getInstance().sessionTracking.getAndSet(false);
                } else if (ActionType.DONT_SHOW_ME_TODAY_AND_CLOSE.value.equals(this.actionType)) {
                    // The "EE" pattern with Locale.ENGLISH gives a short English day name in the
                    // default time zone. The offset is now plus the raw zone offset without
                    // daylight saving: at UTC+9 it adds 32,400,000 ms. Both are stored for this
                    // campaign id through the DAO.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EE", Locale.ENGLISH);
                    long offset = System.currentTimeMillis() + TimeZone.getDefault().getRawOffset();
                    String day = simpleDateFormat.format(System.currentTimeMillis());
                    manager.setUnavailableTime(campaignId, day, offset);
                    if (null != this.dialog) {
                        this.dialog.dismiss();
                    }
                    SdkFlags.SdkFlagsHolder.getInstance().sessionTracking.getAndSet(false);
                } else {
                    AbxLog.d("messageViewFactory: unknown button action '" + actionType + "'",
                            true);
                }
                if (null != callback) {
                    callback.run();
                }

                ActionNotifier.InstanceHolder.getInstance().notifyAction(this.actionId,
                        this.actionType,
                        this.actionUrl,
                        ActionType.CLOSE.value.equals(actionType) ||
                                ActionType.DEEPLINK_AND_CLOSE.value.equals(actionType) ||
                                ActionType.WEBLINK_AND_CLOSE.value.equals(actionType) ||
                                ActionType.DONT_SHOW_ME_TODAY_AND_CLOSE.value.equals(actionType));
            } catch (NullPointerException e) {
                AbxLog.d("NullPointerException in inAppMessage click action : " + e.toString(), true);
            }
        }
    }

}
