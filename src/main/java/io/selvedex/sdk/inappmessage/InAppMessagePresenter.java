/*
 * Builds and shows a full-screen modal dialog for an in-app message in one of three styles (image
 * and text, image only, text only). It fills in the text, buttons, close button and image, and
 * reports impression and click events to registered observers. createMessage moves to the UI
 * thread and calls createInAppMessage, which inflates the layout, fills it through the static bind
 * helpers, sizes it with adjustModalSize and shows it. When the bitmap for the current orientation
 * is not loaded yet, bindImage starts a CountDownTimer that polls the DAO off the UI thread and
 * rebinds once an image arrives. The single countDownTimer field is shared by image binding, click
 * handling and dismissal, and the session flag in SdkFlags decides whether a new dialog may be
 * created.
 */
package io.selvedex.sdk.inappmessage;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.CountDownTimer;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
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
import java.util.HashMap;
import java.util.List;

public final class InAppMessagePresenter implements InAppMessageFactory {

    /**
     * Receivers of every analytics Event built here. notifyObservers calls them in list order, and
     * the constructor seeds the list with the AbxController singleton.
     */
    public List<IObserver<Event>> observers = new ArrayList<>();
    /**
     * Provides image info through loadImageInfo and the executor used for polling. It is also
     * passed to every ButtonClickListener.
     */
    public InAppMessageDao manager;
    /**
     * The one image-polling timer for this presenter. Assigning a new timer overwrites the
     * reference without cancelling the old one, so every stop path cancels it and then sets it to
     * null. Null means no polling is active.
     */
    public CountDownTimer countDownTimer;

    public InAppMessagePresenter(InAppMessageDao manager) {
        // Registering the controller first means it receives impression and click events before
        // any observer added later to the public list.
        AbxController controller = AbxController.getInstance();
        observers.add(controller);

        this.manager = manager;
    }

    /**
     * Returns the pixel height a TextView needs when wrapped to at most 85% of the default display
     * width, with no limit on height. On a 1080 px wide screen the width cap is (int)(1080 × 0.85)
     * = 918 px, and the text takes as many lines as it needs within that.
     */
    public static int measureTextHeight(TextView v) {
        Display display = ((WindowManager) v.getContext()
            .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        Point screenSize = new Point();
        display.getSize(screenSize);

        v.measure(
            View.MeasureSpec.makeMeasureSpec(
                (int) (screenSize.x * 0.85),
                View.MeasureSpec.AT_MOST
            ),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        return v.getMeasuredHeight();
    }

    /**
     * Cancelling the dialog ends the message the same way as dismissal does. The DialogInterface
     * argument is not used.
     */
    private void onDialogCancel(IObserver<LoadingDialog> observer, DialogInterface di) {
        dismissMessage(observer);
    }

    @Override
    public final void createMessage(
        final Activity activity, final InAppMessage message,
        final IObserver<LoadingDialog> observer) {
        // The dialog and its views are created on the main thread, so the work is posted to the
        // activity's UI thread. The caller may be on any thread and receives the dialog later
        // through observer.update.
        activity.runOnUiThread(() -> createInAppMessage(activity, observer, message));
    }

    /**
     * Runs on every dismissal, including the one triggered by onCloseClicked, so the timer and
     * session flag are reset however the dialog closes.
     */
    private void onDialogDismiss(IObserver<LoadingDialog> observer, DialogInterface di) {
        dismissMessage(observer);
    }

    /**
     * Sizes the modal container relative to the screen. In portrait the width is fixed at 85% of
     * the screen width; in landscape the height is fixed at 85% of the screen height. The other
     * side depends on the message style and, for image-only landscape messages, on the bitmap's
     * aspect ratio. For image-only portrait messages only the width is set, so the height comes
     * from the inflated layout.
     */
    public static void adjustModalSize(
        View modalLayoutView, boolean isPortrait,
        Activity activity, InAppMessage message) {
        RelativeLayout rl = modalLayoutView.findViewById(R.id.com_selvedex_inappmessage_modal);

        if (isPortrait) {
            int width = (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.85);
            rl.getLayoutParams().width = width;
            if (MessageType.IMAGE_AND_TEXT.value.equals(message.bgStyle)
                || MessageType.TEXT.value.equals(message.bgStyle)) {
                // Text styles start as a square, for example 918 × 918 px on a 1080 px wide
                // screen.
                rl.getLayoutParams().height = width;

                TextView header =
                    modalLayoutView.findViewById(R.id.com_selvedex_inappmessage_modal_header_text);
                TextView body =
                    modalLayoutView.findViewById(R.id.com_selvedex_inappmessage_modal_message_text);

                int headerHeight = 0;
                int messageHeight = 0;
                // If either text view is missing from the layout, the catch leaves both heights at
                // 0 and the modal stays square.
                try {
                    headerHeight = measureTextHeight(header);
                    messageHeight = measureTextHeight(body);
                } catch (NullPointerException ex) {
                    AbxLog.d("InAppMessage setText : " + ex, true);
                }
                int totalHeight = headerHeight + messageHeight;

                // Tall text stretches the modal to 1.5 × width. With width 918, a TEXT message
                // grows once its text exceeds 642.6 px and an IMAGE_AND_TEXT message once it
                // exceeds 550.8 px. Either way the height becomes (int)(918 × 1.5) = 1377 px.
                if (totalHeight > width * 0.7 && MessageType.TEXT.value.equals(message.bgStyle)) {
                    rl.getLayoutParams().height = (int) (width * 1.5);
                } else if (totalHeight > width * 0.6 && MessageType.IMAGE_AND_TEXT.value
                    .equals(message.bgStyle)) {
                    rl.getLayoutParams().height = (int) (width * 1.5);
                }
            }
        } else {
            // In landscape the height is the fixed side, for example (int)(720 × 0.85) = 612 px on
            // a 720 px tall screen.
            int height = (int) (activity.getResources().getDisplayMetrics().heightPixels * 0.85);
            rl.getLayoutParams().height = height;
            if (MessageType.IMAGE_AND_TEXT.value.equals(message.bgStyle)
                || MessageType.TEXT.value.equals(message.bgStyle)) {
                rl.getLayoutParams().width = height;

            } else if (message.landscapeBitmap != null) {
                // Keeps the image's aspect ratio: a 1600 × 900 bitmap with height 612 gives (1600
                // / 900) × 612 ≈ 1088 px width. The float cast keeps integer division from
                // truncating the ratio to 1.
                rl.getLayoutParams().width =
                    (int) (((float) message.landscapeBitmap.getWidth() / message.landscapeBitmap
                        .getHeight()) * height);
            } else {
                // Before the landscape bitmap has loaded, the modal is square. loadTimerImage
                // calls this method again once the bitmap arrives, so the width is recomputed.
                rl.getLayoutParams().width = height;
            }
        }
    }

    /**
     * Reports a click on the modal's image as an in_app_message_action event, using the
     * message-level action id. It then stops any image polling when the action type is one of the
     * four types that close the message.
     */
    private void trackCloseAction(InAppMessage layoutModel) {
        HashMap<String, Object> dict = new HashMap<>();
        dict.put("abx:gf:action_id", layoutModel.getActionId());
        dict.put("abx:gf:event_type", EventType.CLICK.value);
        dict.put("abx:gf:campaign_id", layoutModel.layout);

        // Image clicks, button clicks and impressions all use the same event name and structure.
        // The abx:gf:event_type entry tells them apart.
        notifyObservers(
            new Event("abx", "in_app_message_action",
                CommonUtils.parseValueWithDataType(dict, CommonUtils.FixType.PREFIX),
                0L, 0L));
        if (ActionType.CLOSE.value.equals(layoutModel.getActionType())
            || ActionType.WEBLINK_AND_CLOSE.value.equals(layoutModel.getActionType())
            || ActionType.DEEPLINK_AND_CLOSE.value.equals(layoutModel.getActionType())
            || ActionType.DONT_SHOW_ME_TODAY_AND_CLOSE.value
            .equals(layoutModel.getActionType())) {
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
        }
    }

    /**
     * Fills the header and body text and their colours, applies the message's alignment to both,
     * and colours the text-and-button area. Color.parseColor throws IllegalArgumentException for a
     * malformed colour string; createInAppMessage's catch then logs it and no dialog is shown.
     */
    public static void bindTextContent(
        View modalView, InAppMessage layoutModel) {
        RelativeLayout textAndButtonLayout = modalView
            .findViewById(R.id.com_adbirx_inappmessage_modal_text_and_button_layout);
        TextView header =
            modalView.findViewById(R.id.com_selvedex_inappmessage_modal_header_text);
        TextView body =
            modalView.findViewById(R.id.com_selvedex_inappmessage_modal_message_text);

        header.setText(layoutModel.title);
        header.setVisibility(View.VISIBLE);
        header.setTextColor(Color.parseColor(layoutModel.titleColor));

        body.setText(layoutModel.body);
        body.setVisibility(View.VISIBLE);
        body.setTextColor(Color.parseColor(layoutModel.bodyColor));

        // An alignment other than the three known values leaves the gravity from the layout file
        // in place.
        if (TextAlignment.CENTER.value.equals(layoutModel.align)) {
            header.setGravity(Gravity.CENTER);
            body.setGravity(Gravity.CENTER);
        } else if (TextAlignment.RIGHT.value.equals(layoutModel.align)) {
            header.setGravity(Gravity.RIGHT);
            body.setGravity(Gravity.RIGHT);
        } else if (TextAlignment.LEFT.value.equals(layoutModel.align)) {
            header.setGravity(Gravity.LEFT);
            body.setGravity(Gravity.LEFT);
        }

        textAndButtonLayout.setBackgroundColor(Color.parseColor(layoutModel.closeButtonColor));
    }

    /**
     * Hides both the single-button and dual-button rows. Used when a message has no buttons or an
     * unsupported button count.
     */
    public static void hideButtonLayouts(View modalView) {
        LinearLayout layoutSingle =
            modalView.findViewById(R.id.com_selvedex_inappmessage_modal_button_layout_single);
        LinearLayout layoutDual =
            modalView.findViewById(R.id.com_selvedex_inappmessage_modal_button_layout_dual);

        layoutSingle.setVisibility(View.GONE);
        layoutDual.setVisibility(View.GONE);
    }

    /**
     * Styles one button from the message's fields at the given index (0 for the single or first
     * button, 1 for the second). It attaches a ButtonClickListener carrying the button's action
     * id, type and argument, the dialog and the DAO, plus a callback into handleButtonClick for
     * the same index.
     */
    private void bindButton(
        LoadingDialog dialog, Button button, InAppMessage message, int index) {
        button.setText(message.getButtonText(index));
        button.setTextColor(Color.parseColor(message.getButtonTextColor(index)));

        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        // Draws a 5 px border in the configured border colour around a rectangle filled with the
        // button's background colour.
        drawable.setStroke(5, Color.parseColor(message.getButtonBorderColor(index)));
        drawable.setColor(Color.parseColor(message.getButtonBgColor(index)));

        // setBackground exists only from API 16 (JELLY_BEAN); older devices need the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            button.setBackgroundDrawable(drawable);
        } else {
            button.setBackground(drawable);
        }

        button.setOnClickListener(
            new ButtonClickListener(message.layout, message.getButtonClickActionId(index),
                message.getButtonClickActionType(index), message.getButtonClickActionArg(index),
                dialog, () -> handleButtonClick(message, index), manager));
    }

    /**
     * Reports the click with the selected button's action id, and stops image polling when that
     * button's action type closes the message. It mirrors trackCloseAction but reads the
     * per-button action fields.
     */
    private void handleButtonClick(InAppMessage layoutModel, int selectedButtonIndex) {
        HashMap<String, Object> dict = new HashMap<>();
        dict.put("abx:gf:event_type", EventType.CLICK.value);
        dict.put("abx:gf:action_id",
            layoutModel.getButtonClickActionId(selectedButtonIndex));
        dict.put("abx:gf:campaign_id", layoutModel.layout);
        notifyObservers(
            new Event("abx", "in_app_message_action",
                CommonUtils.parseValueWithDataType(dict, CommonUtils.FixType.PREFIX),
                0L, 0L));
        if (ActionType.CLOSE.value.equals(layoutModel.getButtonClickActionType(selectedButtonIndex))
            || ActionType.WEBLINK_AND_CLOSE.value
            .equals(layoutModel.getButtonClickActionType(selectedButtonIndex))
            || ActionType.DEEPLINK_AND_CLOSE.value
            .equals(layoutModel.getButtonClickActionType(selectedButtonIndex))
            || ActionType.DONT_SHOW_ME_TODAY_AND_CLOSE.value
            .equals(layoutModel.getButtonClickActionType(selectedButtonIndex))) {
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
        }
    }

    /**
     * Dismissing a showing dialog also fires the dismiss listener, so dismissMessage runs from
     * both paths. The timer null check makes the second run stop nothing, and the observer
     * receives update(null) each time.
     */
    private void onCloseClicked(LoadingDialog dialog, IObserver<LoadingDialog> observer,
        View view) {
        if (dialog != null) {
            dialog.dismiss();
        }
        dismissMessage(observer);
    }

    /**
     * Delivers each event synchronously, on the calling thread, to every registered observer in
     * list order.
     */
    private void notifyObservers(Event event) {
        for (IObserver<Event> observer : observers) {
            observer.update(event);
        }
    }

    /**
     * Shows the bitmap for the current orientation if the message already has it. Otherwise it
     * shows a progress bar and starts a 9-second timer that polls for the image; if none arrives,
     * it switches to a default image that can be tapped to retry. The timer calls this method
     * again once an image loads, so it is re-entered with the same view.
     */
    public final void bindImage(
        View view, boolean isPortrait, InAppMessage layoutModel, LoadingDialog dialog,
        Activity activity) {
        Bitmap bitmap;
        if (isPortrait) {
            bitmap = layoutModel.portraitBitmap;
        } else {
            bitmap = layoutModel.landscapeBitmap;
        }

        ImageView modalImageView = view
            .findViewById(R.id.com_selvedex_inappmessage_modal_imageview);
        ProgressBar progressBar = view
            .findViewById(R.id.com_adbirx_inappmessage_modal_progressbar);
        ImageView defaultImage = view
            .findViewById(R.id.com_selvedex_inappmessage_modal_default_imageview);
        LinearLayout defaultImageLayout = view
            .findViewById(R.id.com_selvedex_inappmessage_modal_default_imageview_layout);
        FrameLayout progressbarLayout = view
            .findViewById(R.id.com_adbirx_inappmessage_modal_progressbar_layout);

        // A missing bitmap means the image is still being fetched, so only the progress bar is
        // visible while polling runs.
        if (bitmap == null) {
            progressbarLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            modalImageView.setVisibility(View.GONE);
            defaultImageLayout.setVisibility(View.GONE);

            // Polls for the image while it is still downloading, then falls back to the default image
            countDownTimer =
                new CountDownTimer(9000L, 3000L) {
                    // Runs on the DAO's executor thread and queries the DAO for this campaign and
                    // orientation. When data comes back it switches to the UI thread to copy the
                    // bitmap, image URL and download flag into that orientation's fields. It also
                    // updates the click action from the stored JSON, resizes the modal and rebinds
                    // the image. The outer null check skips the query once a click, a successful
                    // load or dismissal has cleared the timer.
                    private void loadTimerImage(
                        InAppMessage layoutModel, boolean isPortrait, View view, Activity activity,
                        LoadingDialog dialog) {
                        if (countDownTimer != null) {
                            HashMap<String, Object> imgData = manager.loadImageInfo(
                                layoutModel.layout, isPortrait ? "portrait" : "landscape", true);
                            if (imgData != null) {
                                activity.runOnUiThread(() -> {
                                if (isPortrait) {
                                    layoutModel.portraitBitmap =
                                        (Bitmap) imgData.get(ImageDataKey.IMAGE_BITMAP.key);
                                    layoutModel.portraitImagePath =
                                        (String) imgData.get(ImageDataKey.IMAGE_URL.key);
                                    layoutModel.portraitAvailable =
                                        (Boolean) imgData.get(ImageDataKey.IS_DOWNLOADED.key);
                                } else {
                                    layoutModel.landscapeBitmap =
                                        (Bitmap) imgData.get(ImageDataKey.IMAGE_BITMAP.key);
                                    layoutModel.landscapeImagePath =
                                        (String) imgData.get(ImageDataKey.IMAGE_URL.key);
                                    layoutModel.landscapeAvailable =
                                        (Boolean) imgData.get(ImageDataKey.IS_DOWNLOADED.key);
                                }
                                layoutModel.setJson((String) imgData.get(ImageDataKey.CLICK_ACTION.key));

                                // Resizes the modal once the bitmap is loaded because the
                                // landscape width depends on the newly loaded bitmap's aspect
                                // ratio.
                                adjustModalSize(view, isPortrait, activity, layoutModel);
                                // When the stored bitmap is non-null, bindImage takes its loaded
                                // branch, which cancels and clears the timer before showing the
                                // image.
                                applyImage(view, isPortrait, layoutModel, dialog, activity);
                                // Stops polling in case rebinding left a timer in the field, so no
                                // further ticks query the DAO.
                                if (countDownTimer != null) {
                                    countDownTimer.cancel();
                                    countDownTimer = null;
                                }
                                });
                            }
                        }
                    }

                    private void applyImage(
                        View view, boolean isPortrait, InAppMessage layoutModel, LoadingDialog dialog,
                        Activity activity) {
                        bindImage(view, isPortrait, layoutModel, dialog, activity);
                    }

                    // CountDownTimer calls onTick once when started and then about every 3 seconds
                    // within the 9-second span, so the DAO is queried a few times. Each query runs
                    // only while the dialog is still showing, and it is submitted to
                    // manager.executor so the lookup runs off the UI thread.
                    @Override
                    public final void onTick(long millisUntilFinished) {
                        if (dialog != null && dialog.isShowing()) {
                            manager.executor.submit(
                                () -> {
                                    loadTimerImage(layoutModel, isPortrait, view, activity, dialog);
                                });
                        }

                    }

                    // After 9 seconds without an image, and only if the dialog is still showing,
                    // replaces the progress bar with the default image and turns that image into a
                    // retry button.
                    @Override
                    public final void onFinish() {
                        if (dialog != null && dialog.isShowing()) {
                            activity.runOnUiThread(
                                () -> {
                                    defaultImageLayout.setVisibility(View.VISIBLE);
                                    progressbarLayout.setVisibility(View.GONE);
                                    progressBar.setVisibility(View.GONE);
                                    modalImageView.setVisibility(View.GONE);
                                });

                            // Tapping the default image calls bindImage again. If the model
                            // received its bitmap in the meantime it is shown; otherwise the
                            // progress bar returns and a new 9-second polling round starts,
                            // replacing this timer in the field.
                            defaultImage.setOnClickListener(v -> {
                                onDefaultImageClick(activity, view, isPortrait, layoutModel, dialog, v);
                            });
                        }
                        // Cancels this timer object itself; the field is cleared only by the other
                        // stop paths.
                        cancel();
                    }

                    private void onDefaultImageClick(
                        Activity activity, View view, boolean isPortrait,
                        InAppMessage layoutModel, LoadingDialog dialog, View v) {
                        // bindImage changes views and may construct a new CountDownTimer, which
                        // needs a looper thread, so the work is posted to the UI thread.
                        activity.runOnUiThread(() -> {
                            bindImageFromTimer(view, isPortrait, layoutModel, dialog, activity);
                        });
                    }

                    private void bindImageFromTimer(
                        View view, boolean isPortrait, InAppMessage layoutModel,
                        LoadingDialog dialog, Activity activity) {
                        bindImage(view, isPortrait, layoutModel, dialog, activity);
                    }
                };

            countDownTimer.start();
        } else {
            // The image is present, so any polling still running for this view is no longer
            // needed. Cancelling here is what ends polling when loadTimerImage rebinds.
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }

            modalImageView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            progressbarLayout.setVisibility(View.GONE);
            defaultImageLayout.setVisibility(View.GONE);
            // CENTER_CROP scales the bitmap to fill the image area that adjustModalSize chose and
            // trims any overflow rather than leaving empty bands.
            modalImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            modalImageView.setImageBitmap(bitmap);
            // The image is clickable only when the message defines its own action. The listener's
            // callback reports the click through trackCloseAction.
            if (layoutModel.getActionId() != null) {
                modalImageView
                    .setOnClickListener(
                        new ButtonClickListener(
                            layoutModel.layout, layoutModel.getActionId(),
                            layoutModel.getActionType(),
                            layoutModel.getActionArg(), dialog,
                            () -> trackCloseAction(layoutModel), manager));
            }
        }
    }

    /**
     * Common teardown for cancel, dismiss and the close button. It clears the shared session flag
     * so createInAppMessage's guard allows the next message, stops any image polling, and passes
     * null to tell the caller's observer there is no dialog. The previous flag value returned by
     * getAndSet is ignored.
     */
    private void dismissMessage(IObserver<LoadingDialog> observer) {
        SdkFlags.SdkFlagsHolder.getInstance().sessionTracking.getAndSet(false);
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        if (observer != null) {
            observer.update(null);
        }
    }

    /**
     * Builds the modal dialog for the given message, shows it and reports the impression.
     */
    private void createInAppMessage(
        Activity activity, IObserver<LoadingDialog> observer, InAppMessage layoutModel) {
        // While the shared session flag is true, no second dialog is built. Within this class the
        // flag is only ever cleared, in dismissMessage.
        if (SdkFlags.SdkFlagsHolder.getInstance().sessionTracking.get()) {
            AbxLog.d("InAppMessage already shown", true);
            return;
        }

        try {
            // A fullscreen translucent theme lets the modal layout draw its own overlay colour
            // over the activity.
            LoadingDialog dialog = new LoadingDialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            // Outside touches are ignored; cancel and dismiss both go to dismissMessage through
            // the listeners below.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(di -> onDialogCancel(observer, di));
            dialog.setOnDismissListener(di -> onDialogDismiss(observer, di));

            boolean isPortrait;
            // Any orientation other than portrait, including undefined, is handled as landscape.
            if (activity.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT) {
                isPortrait = true;
            } else {
                isPortrait = false;
            }

            View modalLayout;

            // 이미지, 텍스트형
            if (MessageType.IMAGE_AND_TEXT.value.equals(layoutModel.bgStyle)) {
                modalLayout =
                    activity.getLayoutInflater()
                        .inflate(R.layout.layout_modal_message_image_and_text, null);
                // The timer that bindImage may start only queries while dialog.isShowing(), so
                // polling has an effect only after show() below has run.
                bindImage(modalLayout, isPortrait, layoutModel, dialog, activity);
                bindTextContent(modalLayout, layoutModel);
            } else if (MessageType.IMAGE.value.equals(layoutModel.bgStyle)) {
                // 이미지형
                modalLayout = activity.getLayoutInflater()
                    .inflate(R.layout.layout_modal_message_image, null);

                bindImage(modalLayout, isPortrait, layoutModel, dialog, activity);

            } else if (MessageType.TEXT.value.equals(layoutModel.bgStyle)) {
                // 텍스트형
                modalLayout =
                    activity.getLayoutInflater()
                        .inflate(R.layout.layout_modal_message_text, null);

                bindTextContent(modalLayout, layoutModel);
            } else {
                // An unknown or null bgStyle returns before the dialog is shown, so no impression
                // is reported and the observer is not called. This also guarantees bgStyle is
                // non-null in the impression code below.
                AbxLog.d("createInAppMessage: unknown modal layout type", true);
                return;
            }

            dialog.setContentView(modalLayout);

            RelativeLayout bg = modalLayout.findViewById(R.id.com_selvedex_inappmessage_modal_container);
            // The container behind the modal takes the overlay colour, covering the rest of the
            // fullscreen dialog.
            bg.setBackgroundColor(Color.parseColor(layoutModel.bgOverlayColor));

            // buttonCount chooses which row is visible: 0 hides both, 1 shows the single row, 2
            // shows the dual row. Any other value hides both and logs an error, and the message is
            // still shown.
            switch (layoutModel.buttonCount) {
                case 0:
                    hideButtonLayouts(modalLayout);
                    break;
                case 1:
                    LinearLayout buttonSingleLayout = modalLayout.findViewById(
                        R.id.com_selvedex_inappmessage_modal_button_layout_single);
                    LinearLayout buttonDualLayout = modalLayout.findViewById(
                        R.id.com_selvedex_inappmessage_modal_button_layout_dual);

                    buttonSingleLayout.setVisibility(View.VISIBLE);
                    buttonDualLayout.setVisibility(View.GONE);

                    Button singleButton =
                        modalLayout
                            .findViewById(R.id.com_selvedex_inappmessage_modal_button_single);

                    bindButton(dialog, singleButton, layoutModel, 0);

                    break;
                case 2:
                    LinearLayout buttonSingleLayout2 = modalLayout.findViewById(
                        R.id.com_selvedex_inappmessage_modal_button_layout_single);
                    LinearLayout buttonDualLayout2 = modalLayout.findViewById(
                        R.id.com_selvedex_inappmessage_modal_button_layout_dual);

                    buttonSingleLayout2.setVisibility(View.GONE);
                    buttonDualLayout2.setVisibility(View.VISIBLE);

                    Button firstButton =
                        modalLayout
                            .findViewById(R.id.com_selvedex_inappmessage_modal_button_dual_first);
                    Button secondButton =
                        modalLayout
                            .findViewById(R.id.com_selvedex_inappmessage_modal_button_dual_second);

                    bindButton(dialog, firstButton, layoutModel, 0);
                    bindButton(dialog, secondButton, layoutModel, 1);

                    break;
                default:
                    hideButtonLayouts(modalLayout);

                    AbxLog.e("CreateInAppMessage : Invalid button number!", true);
                    break;
            }

            ImageButton closeBtn =
                modalLayout
                    .findViewById(R.id.com_selvedex_inappmessage_modal_close_button);
            closeBtn.setOnClickListener(
                v -> onCloseClicked(dialog, observer, v));

            // Both the close icon and its border are tinted with SRC_IN, which keeps the
            // drawable's shape and replaces its colour. API 29 (Q) and later use a
            // BlendModeColorFilter, older versions the PorterDuff mode.
            int closeBtnColor = Color.parseColor(layoutModel.closeButtonBgColor);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                closeBtn.setColorFilter(closeBtnColor, PorterDuff.Mode.SRC_IN);
            } else {
                closeBtn.setColorFilter(
                    new BlendModeColorFilter(closeBtnColor, BlendMode.SRC_IN));
            }

            // The border ring around the close button is loaded from a drawable resource, tinted
            // with closeButtonTextColor and set as the button's background.
            int borderColor = Color.parseColor(layoutModel.closeButtonTextColor);
            Drawable border =
                modalLayout.getResources()
                    .getDrawable(R.drawable.ic_com_selvedex_inappmessage_cancel_button_border);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                border.setColorFilter(borderColor, PorterDuff.Mode.SRC_IN);
            } else {
                border.setColorFilter(new BlendModeColorFilter(borderColor, BlendMode.SRC_IN));
            }
            closeBtn.setBackgroundDrawable(border);

            // Sizing runs after content binding because the height rule for text styles measures
            // the filled header and body.
            adjustModalSize(modalLayout, isPortrait, activity, layoutModel);
            dialog.show();

            // The impression is reported only if show() actually made the dialog visible.
            if (dialog.isShowing()) {
                HashMap<String, Object> dict = new HashMap<>();
                dict.put("abx:gf:event_type", EventType.IMPRESSION.value);
                dict.put("abx:gf:campaign_id", layoutModel.layout);

                // Image details are added only for image styles, and only when the bitmap for the
                // current orientation was already loaded. A message still downloading its image
                // reports its impression without them.
                if (!layoutModel.bgStyle.equals(MessageType.TEXT.value)) {
                    if (isPortrait && layoutModel.portraitBitmap != null) {
                        dict.put("abx:gf:image_url", layoutModel.portraitImagePath);
                        dict.put("abx:gf:is_image_downloaded", layoutModel.isPortraitAvailable());
                        // getAllocationByteCount (API 19, KITKAT) reports the memory allocated for
                        // the bitmap, which can exceed getByteCount when the bitmap reuses a
                        // larger buffer.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            dict.put("abx:gf:image_size",
                                layoutModel.portraitBitmap.getAllocationByteCount());
                        } else {
                            dict.put("abx:gf:image_size",
                                layoutModel.portraitBitmap.getByteCount());
                        }

                    } else if (!isPortrait && layoutModel.landscapeBitmap != null) {
                        dict.put("abx:gf:image_url", layoutModel.landscapeImagePath);
                        dict.put("abx:gf:is_image_downloaded", layoutModel.isLandscapeAvailable());
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            dict.put("abx:gf:image_size",
                                layoutModel.landscapeBitmap.getAllocationByteCount());
                        } else {
                            dict.put("abx:gf:image_size",
                                layoutModel.landscapeBitmap.getByteCount());
                        }
                    }
                }

                notifyObservers(
                    new Event("abx", "in_app_message_action",
                        CommonUtils.parseValueWithDataType(dict, CommonUtils.FixType.PREFIX),
                        0L, 0L));
            }

            // The caller's observer receives the dialog even if it is not showing; dismissMessage
            // later sends null to the same observer.
            observer.update(dialog);
        } catch (Exception ex) {
            AbxLog.e("CreateInAppMessage : exception\n " + ex, true);
        }
    }

}
