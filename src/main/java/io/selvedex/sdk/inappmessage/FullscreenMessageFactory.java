/*
 * Builds and shows a full-screen in-app message dialog. createMessage inflates an image-only or
 * image-with-text layout and posts showDialog to the UI thread. showDialog builds a LoadingDialog,
 * binds the bitmap for the current orientation, sets up buttons, text and the close button, shows
 * the dialog, reports an impression to the observers and hands the dialog to the callback. When
 * the bitmap is missing, bindImage starts a CountDownTimer that retries the load on the DAO's
 * executor and rebinds on success, or falls back to a default image when time runs out. The
 * countDownTimer field is shared by these paths and cleared on dismissal, closing actions and
 * successful binds, while the global sessionTracking flag stops showDialog and is reset on
 * dismissal.
 */
package io.selvedex.sdk.inappmessage;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.selvedex.sdk.R;
import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.component.IObserver;
import io.selvedex.sdk.config.SdkFlags;
import io.selvedex.sdk.configuration.AbxController;
import io.selvedex.sdk.domain.model.Event;
import io.selvedex.sdk.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public final class FullscreenMessageFactory implements InAppMessageFactory {

    /**
     * Supplies the executor and loadImageInfo used by image retries, and is passed to every
     * ButtonClickListener so its actions can reach the DAO.
     */
    public InAppMessageDao manager;
    /**
     * Receives every click and impression Event, synchronously and in list order; the constructor
     * seeds it with the AbxController singleton.
     */
    public List<IObserver<Event>> observers = new ArrayList<>();
    /**
     * The current image-retry timer, or null when none is pending; refreshImage reads it from
     * executor tasks to decide whether a queued load should still run.
     */
    public CountDownTimer countDownTimer;

    public FullscreenMessageFactory(InAppMessageDao manager) {
        final AbxController controller = AbxController.getInstance();
        observers.add(controller);
        this.manager = manager;
    }

    @Override
    public void createMessage(final Activity activity, final InAppMessage inAppMessage, final IObserver<LoadingDialog> callback) {

        // Only the IMAGE style gets the image-only layout; every other bgStyle value, including
        // IMAGE_AND_TEXT and TEXT, gets the layout with text views.
        final LayoutInflater layoutInflater = activity.getLayoutInflater();
        View view;
        if (inAppMessage.bgStyle.equals(MessageType.IMAGE.value)) {
            view = layoutInflater.inflate(R.layout.layout_full_message_image, null);
        } else {
            view = layoutInflater.inflate(R.layout.layout_full_message_image_with_text, null);
        }
        final View finalView = view;
        // Inflation happens on the calling thread, but building and showing the dialog must run on
        // the UI thread; the copy into finalView exists because the lambda can only capture
        // effectively final locals.
        activity.runOnUiThread(() -> showDialog(activity, finalView, callback, inAppMessage));
    }

    /**
     * Reached when the dialog is cancelled, for example by the back key; it goes through the same
     * cleanup as a dismissal.
     */
    private void onDialogCancel(final IObserver<LoadingDialog> callback, final DialogInterface dialogInterface) {
        dismissMessage(callback);
    }

    private void onDialogDismiss(final IObserver<LoadingDialog> callback, final DialogInterface dialogInterface) {
        dismissMessage(callback);
    }

    /**
     * The close button cancels the dialog when there is one, then runs the cleanup directly so the
     * timer and flag are cleared even if no dialog exists.
     */
    private void onCloseClicked(final LoadingDialog dialog, final IObserver<LoadingDialog> callback, final View v) {
        if (null != dialog) {
            dialog.cancel();
        }
        dismissMessage(callback);
    }

    /**
     * Chooses the portrait or landscape bitmap and either shows it or shows a progress state and
     * starts a retry timer. It is called from showDialog, again after a successful reload, and
     * from a click on the fallback image, so it must tolerate being run many times on the same
     * view.
     */
    private void bindImage(final View view, final boolean isPortrait, final InAppMessage
            inAppMessage, final LoadingDialog dialog, final Activity activity) {
        final ImageView imageView = view.findViewById(
                R.id.com_selvedex_inappmessage_fullscreen_imageview);
        final ProgressBar progressBar = view.findViewById(
                R.id.com_selvedex_inappmessage_fullscreen_progressbar);
        final FrameLayout progressbar_layout = view.findViewById(
                R.id.com_selvedex_inappmessage_fullscreen_progressbar_layout);
        final ImageView defaultImageView = view.findViewById(
                R.id.com_selvedex_inappmessage_fullscreen_default_imageview);
        final LinearLayout layout_imageview = view.findViewById(
                R.id.com_selvedex_inappmessage_fullscreen_default_imageview_layout);
        Bitmap bitmap;
        if (isPortrait) {
            bitmap = inAppMessage.portraitBitmap;
        } else {
            bitmap = inAppMessage.landscapeBitmap;
        }
        // No bitmap yet: show only the progress views and hide both the real image and the
        // default-image container until a load succeeds or the timer runs out.
        if (bitmap == null) {
            progressBar.setVisibility(View.VISIBLE);
            progressbar_layout.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
            layout_imageview.setVisibility(View.GONE);
            // Retry loading the image while the dialog is showing; fall back to the default image when time runs out
            countDownTimer = new CountDownTimer(9000, 3000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Loads are queued only while the dialog is still on screen, and each one runs
                    // on the DAO's executor, off the UI thread.
                    if (dialog != null && dialog.isShowing()) {
                        manager.executor.submit(() -> refreshImage(inAppMessage, isPortrait, activity, view, dialog));
                    }
                }

                private void refreshImage(final InAppMessage inAppMessage, final boolean isPortrait, final Activity activity, final View view, final LoadingDialog dialog) {
                    // A null field means a rebind or dismissal already cleared the retry, so a
                    // task that was queued earlier does nothing.
                    if (null == countDownTimer) {
                        return;
                    }
                    // A null result means the image is still unavailable; nothing changes and the
                    // next tick queues another attempt.
                    HashMap<String, Object> imageInfo = manager.loadImageInfo(inAppMessage.layout,
                            isPortrait ? "portrait" : "landscape",
                            true);
                    if (imageInfo != null) {
                        if (isPortrait) {
                            inAppMessage.portraitBitmap = (Bitmap) imageInfo.get(ImageDataKey.IMAGE_BITMAP.key);
                            inAppMessage.portraitImagePath = (String) imageInfo.get(ImageDataKey.IMAGE_URL.key);
                            inAppMessage.portraitAvailable = (Boolean) imageInfo.get(ImageDataKey.IS_DOWNLOADED.key);
                        } else {
                            inAppMessage.landscapeBitmap = (Bitmap) imageInfo.get(ImageDataKey.IMAGE_BITMAP.key);
                            inAppMessage.landscapeImagePath = (String) imageInfo.get(ImageDataKey.IMAGE_URL.key);
                            inAppMessage.landscapeAvailable = (Boolean) imageInfo.get(ImageDataKey.IS_DOWNLOADED.key);
                        }
                        // The click action from the same lookup is passed to setJson before
                        // rebinding, so the rebind reads the message's action fields after they
                        // are updated.
                        inAppMessage.setJson((String) imageInfo.get(ImageDataKey.CLICK_ACTION.key));
                        // This timer is stopped on the UI thread just before the rebind, so a timer
                        // that the rebind starts is left alone. Stopping it also stops later ticks
                        // from queueing more loads.
                        activity.runOnUiThread(() -> {
                            cancel();
                            if (countDownTimer == this) {
                                countDownTimer = null;
                            }
                            // If the lookup returned no bitmap, this rebind takes the null branch
                            // and starts a fresh timer, which is why the field is cleared before
                            // the call and not after it.
                            bindImageOnUi(view, isPortrait, inAppMessage, dialog, activity);
                        });
                    }
                }

                private void bindImageOnUi(final View view, final boolean isPortrait, final InAppMessage inAppMessage, final LoadingDialog dialog, final Activity activity) {
                    bindImage(view, isPortrait, inAppMessage, dialog, activity);
                }

                @Override
                public void onFinish() {
                    // When time runs out on a dialog that is still showing, only the default-image
                    // container stays visible, and tapping it retries the bind.
                    if (dialog != null && dialog.isShowing()) {
                        activity.runOnUiThread(() -> {
                            layout_imageview.setVisibility(View.VISIBLE);
                            progressbar_layout.setVisibility(View.GONE);
                            progressBar.setVisibility(View.GONE);
                            imageView.setVisibility(View.GONE);
                        });
                        defaultImageView.setOnClickListener(clicked -> onDefaultImageClick(activity, view, isPortrait, inAppMessage, dialog, clicked));
                    }
                    cancel();
                }

                private void onDefaultImageClick(Activity activity, View view, boolean isPortrait, InAppMessage inAppMessage, LoadingDialog dialog, View view1) {
                    // The retry uses whatever bitmap the message holds by then: a later load shows
                    // the image, while a still-missing bitmap starts a new 9 s retry cycle.
                    activity.runOnUiThread(() -> bindImageNow(view, isPortrait, inAppMessage, dialog, activity));
                }

                private void bindImageNow(View view, boolean isPortrait, InAppMessage inAppMessage, LoadingDialog dialog, Activity activity) {
                    bindImage(view, isPortrait, inAppMessage, dialog, activity);
                }
            }.start();
        } else {
            // A bitmap is present, so any pending retry is stopped; otherwise a later tick could
            // rebind over the image that is already shown.
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
            progressBar.setVisibility(View.GONE);
            progressbar_layout.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            layout_imageview.setVisibility(View.GONE);
            imageView.setImageBitmap(bitmap);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The image only becomes clickable when the message has an action id; otherwise taps
            // on it do nothing.
            if (inAppMessage.getActionId() != null) {
                imageView.setOnClickListener(new ButtonClickListener(inAppMessage.layout, inAppMessage.getActionId(),
                        inAppMessage.getActionType(), inAppMessage.getActionArg(), dialog,
                        () -> {
                            trackImageClick(inAppMessage);
                        }, manager));
            }
        }
    }

    /**
     * Runs as the ButtonClickListener callback after its action is handled. It reports a click
     * Event with the message's action id and its layout as the campaign id, then stops the retry
     * timer for the four closing action types because the dialog is going away.
     */
    private void trackImageClick(InAppMessage inAppMessage) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("abx:gf:action_id", inAppMessage.getActionId());
        data.put("abx:gf:event_type", EventType.CLICK.value);

        data.put("abx:gf:campaign_id", inAppMessage.layout);

        final Event event = new Event("abx", "in_app_message_action",
                CommonUtils.parseValueWithDataType(data, CommonUtils.FixType.PREFIX), 0, 0);
        notifyObservers(event);

        if (ActionType.CLOSE.value.equals(inAppMessage.getActionType()) ||
                ActionType.WEBLINK_AND_CLOSE.value.equals(inAppMessage.getActionType()) ||
                ActionType.DEEPLINK_AND_CLOSE.value.equals(inAppMessage.getActionType()) ||
                ActionType.DONT_SHOW_ME_TODAY_AND_CLOSE.value.equals(inAppMessage.getActionType())) {
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
        }
    }

    /**
     * Hides both button containers; used when buttonCount is 0 or outside the supported range.
     */
    public static void hideButtonLayouts(final View view) {
        final LinearLayout single = view.findViewById(R.id.com_selvedex_inappmessage_fullscreen_button_layout_single);
        final LinearLayout dual = view.findViewById(R.id.com_selvedex_inappmessage_fullscreen_button_layout_dual);
        single.setVisibility(View.GONE);
        dual.setVisibility(View.GONE);
    }

    /**
     * buttonNumber is 0 or 1 and selects the per-button text, colours and action. Color.parseColor
     * throws IllegalArgumentException on an unparseable colour string, which ends in showDialog's
     * catch, so the dialog is then neither shown nor passed to the callback.
     */
    private void configureButton(LoadingDialog dialog, Button button, InAppMessage inAppMessage, int buttonNumber) {
        button.setText(inAppMessage.getButtonText(buttonNumber));
        button.setTextColor(Color.parseColor(inAppMessage.getButtonTextColor(buttonNumber)));

        final GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        // A 5-pixel border in the button's border colour around a rectangle filled with its
        // background colour.
        gradientDrawable.setStroke(5, Color.parseColor(inAppMessage.getButtonBorderColor(buttonNumber)));
        gradientDrawable.setColor(Color.parseColor(inAppMessage.getButtonBgColor(buttonNumber)));

        // setBackground only exists from API 16; older devices use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            button.setBackground(gradientDrawable);
        } else {
            button.setBackgroundDrawable(gradientDrawable);
        }
        button.setOnClickListener(new ButtonClickListener(inAppMessage.layout,
                inAppMessage.getButtonClickActionId(buttonNumber),
                inAppMessage.getButtonClickActionType(buttonNumber),
                inAppMessage.getButtonClickActionArg(buttonNumber), dialog,
                () -> {
                    handleButtonClick(inAppMessage, buttonNumber);
                }, manager));
    }

    /**
     * Does the same reporting as trackImageClick but takes the action id and type from the button
     * at buttonNumber, so each button reports its own action.
     */
    private void handleButtonClick(InAppMessage inAppMessage, int buttonNumber) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("abx:gf:event_type", EventType.CLICK.value);
        data.put("abx:gf:action_id", inAppMessage.getButtonClickActionId(buttonNumber));
        data.put("abx:gf:campaign_id", inAppMessage.layout);
        final Event event = new Event("abx", "in_app_message_action",
                CommonUtils.parseValueWithDataType(data, CommonUtils.FixType.PREFIX), 0, 0);
        notifyObservers(event);

        if (ActionType.CLOSE.value.equals(inAppMessage.getButtonClickActionType(buttonNumber)) ||
                ActionType.WEBLINK_AND_CLOSE.value.equals(inAppMessage.getButtonClickActionType(buttonNumber)) ||
                ActionType.DEEPLINK_AND_CLOSE.value.equals(inAppMessage.getButtonClickActionType(buttonNumber)) ||
                ActionType.DONT_SHOW_ME_TODAY_AND_CLOSE.value.equals(inAppMessage.getButtonClickActionType(buttonNumber))) {
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
        }
    }


    private void notifyObservers(final Event event) {
        for (final IObserver<Event> observer : this.observers) {
            observer.update(event);
        }
    }

    /**
     * Resets sessionTracking so a later showDialog is not blocked, stops any pending image retry,
     * and tells the callback with null that no dialog is showing.
     */
    private void dismissMessage(final IObserver<LoadingDialog> callback) {
        SdkFlags.SdkFlagsHolder.getInstance().sessionTracking.getAndSet(false);
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (null != callback) {
            callback.update(null);
        }
    }

    private void showDialog(Activity activity, View view, IObserver<LoadingDialog> callback,
                            InAppMessage inAppMessage) {

        // While the shared flag is true the method returns without building a dialog and without
        // calling the callback.
        if (SdkFlags.SdkFlagsHolder.getInstance().sessionTracking.get()) {
            AbxLog.d("InAppMessage already shown", true);
            return;
        }
        try {
            // Theme_Light with no title window feature makes the dialog fill the screen; the
            // cancel and dismiss listeners are attached before anything else can dismiss it.
            final LoadingDialog dialog = new LoadingDialog(activity, android.R.style.Theme_Light);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(view);
            dialog.setOnCancelListener(dialogInterface -> onDialogCancel(callback,
                    dialogInterface));
            dialog.setOnDismissListener(dialogInterface ->
                    onDialogDismiss(callback, dialogInterface));
            // Any orientation that is not portrait, including landscape and undefined, selects the
            // landscape bitmap.
            final int deviceOrientation = activity.getResources().getConfiguration().orientation;
            final boolean isPortrait = deviceOrientation == Configuration.ORIENTATION_PORTRAIT;

            bindImage(view, isPortrait, inAppMessage, dialog, activity);

            // A count of 1 shows the single container wired to button index 0. A count of 2 shows
            // the dual container wired to indices 0 and 1. Any other count hides both containers,
            // and only counts outside 0 to 2 are logged.
            switch (inAppMessage.buttonCount) {
                case 0:
                    FullscreenMessageFactory.hideButtonLayouts(view);
                    break;
                case 1: {
                    final LinearLayout single = view.findViewById(R.id.com_selvedex_inappmessage_fullscreen_button_layout_single);
                    final LinearLayout dual = view.findViewById(R.id.com_selvedex_inappmessage_fullscreen_button_layout_dual);
                    dual.setVisibility(View.GONE);
                    single.setVisibility(View.VISIBLE);
                    final Button buttonSingle = view.findViewById(R.id.com_selvedex_inappmessage_fullscreen_button_single);
                    configureButton(dialog, buttonSingle, inAppMessage, 0);
                    break;
                }
                case 2: {
                    final LinearLayout single = view.findViewById(R.id.com_selvedex_inappmessage_fullscreen_button_layout_single);
                    final LinearLayout dual = view.findViewById(R.id.com_selvedex_inappmessage_fullscreen_button_layout_dual);
                    dual.setVisibility(View.VISIBLE);
                    single.setVisibility(View.GONE);
                    final Button buttonFirst = view.findViewById(R.id.com_selvedex_inappmessage_fullscreen_button_dual_first);
                    final Button buttonSecond = view.findViewById(R.id.com_selvedex_inappmessage_fullscreen_button_dual_second);
                    configureButton(dialog, buttonFirst, inAppMessage, 0);
                    configureButton(dialog, buttonSecond, inAppMessage, 1);
                    break;
                }
                default: {
                    FullscreenMessageFactory.hideButtonLayouts(view);
                    AbxLog.e("createInAppMessage: Invalid button number!", true);
                }
            }
            // Title and body are filled only for IMAGE_AND_TEXT; an align value other than the
            // three known strings leaves the gravity set in the layout.
            if (inAppMessage.bgStyle.equals(MessageType.IMAGE_AND_TEXT.value)) {
                final RelativeLayout layout = view.findViewById(R.id.com_selvedex_inappmessage_text_layout);

                final TextView title = view.findViewById(R.id.com_selvedex_inappmessage_title);
                title.setText(inAppMessage.title);
                title.setTextColor(Color.parseColor(inAppMessage.titleColor));

                final TextView body = view.findViewById(R.id.com_selvedex_inappmessage_body);
                body.setText(inAppMessage.body);
                body.setTextColor(Color.parseColor(inAppMessage.bodyColor));

                if (TextAlignment.CENTER.value.equals(inAppMessage.align)) {
                    title.setGravity(Gravity.CENTER);
                    body.setGravity(Gravity.CENTER);
                } else if (TextAlignment.RIGHT.value.equals(inAppMessage.align)) {
                    title.setGravity(Gravity.RIGHT);
                    body.setGravity(Gravity.RIGHT);
                } else if (TextAlignment.LEFT.value.equals(inAppMessage.align)) {
                    title.setGravity(Gravity.LEFT);
                    body.setGravity(Gravity.LEFT);
                }
                layout.setBackgroundColor(Color.parseColor(inAppMessage.closeButtonColor));
            }
            final ImageButton imageButton = view.findViewById(
                    R.id.com_selvedex_inappmessage_fullscreen_close_button);

            imageButton.setOnClickListener(view1 -> onCloseClicked(dialog, callback, view1));
            final int bgColor = Color.parseColor(inAppMessage.closeButtonBgColor);

            // BlendModeColorFilter only exists from API 29 (Q), so older devices tint with a
            // PorterDuff SRC_IN mode instead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                imageButton.setColorFilter(bgColor, PorterDuff.Mode.SRC_IN);
            } else {
                imageButton.setColorFilter(new android.graphics.BlendModeColorFilter(bgColor,
                        android.graphics.BlendMode.SRC_IN));
            }
            // The close button's border drawable is tinted with closeButtonTextColor and used as
            // the button background, while its icon gets closeButtonBgColor.
            final int textColor = Color.parseColor(inAppMessage.closeButtonTextColor);
            final Drawable drawable = view.getResources().getDrawable(R.drawable.ic_com_selvedex_inappmessage_cancel_button_border);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                drawable.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
            } else {
                drawable.setColorFilter(new android.graphics.BlendModeColorFilter(textColor,
                        android.graphics.BlendMode.SRC_IN));
            }
            imageButton.setBackgroundDrawable(drawable);
            dialog.show();
            // report an impression once the message is showing
            if (dialog.isShowing()) {
                HashMap<String, Object> data = new HashMap<>();
                data.put("abx:gf:event_type", EventType.IMPRESSION.value);
                data.put("abx:gf:campaign_id", inAppMessage.layout);
                // Image fields are added only when the bitmap for the current orientation exists;
                // if it is still loading, the impression carries just the event type and campaign
                // id.
                if (isPortrait) {
                    if (inAppMessage.portraitBitmap != null) {
                        data.put("abx:gf:image_url", inAppMessage.portraitImagePath);
                        data.put("abx:gf:is_image_downloaded", inAppMessage.isPortraitAvailable());
                        // getAllocationByteCount needs API 19 (KitKat); older devices report
                        // getByteCount.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            data.put("abx:gf:image_size", inAppMessage.portraitBitmap.getAllocationByteCount());
                        } else {
                            data.put("abx:gf:image_size", inAppMessage.portraitBitmap.getByteCount());
                        }
                    }
                } else {
                    if (inAppMessage.landscapeBitmap != null) {
                        data.put("abx:gf:image_url", inAppMessage.landscapeImagePath);
                        data.put("abx:gf:is_image_downloaded", inAppMessage.isLandscapeAvailable());
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            data.put("abx:gf:image_size", inAppMessage.landscapeBitmap.getAllocationByteCount());
                        } else {
                            data.put("abx:gf:image_size", inAppMessage.landscapeBitmap.getByteCount());
                        }
                    }
                }
                final Event event = new Event("abx", "in_app_message_action",
                        CommonUtils.parseValueWithDataType(data, CommonUtils.FixType.PREFIX), 0, 0);
                notifyObservers(event);
            }
            // The callback receives the dialog only when every step succeeded; any exception above
            // is logged instead and the callback is never called.
            callback.update(dialog);
        } catch (Exception e) {
            AbxLog.e("createInAppMessage: " + Arrays.toString(e.getStackTrace()) + "\n" + e, true);
        }
    }
}
