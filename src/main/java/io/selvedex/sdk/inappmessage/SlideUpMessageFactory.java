/*
 * Builds a slide-up in-app message as a LoadingDialog pinned to the top or bottom of the screen
 * and sends impression and click events to its observers. createMessage inflates the layout and
 * posts showDialog to the UI thread. showDialog fills in the text, colors and the image for the
 * current orientation, attaches a swipe listener, shows the dialog and hands it to the caller's
 * observer. A missing bitmap makes applyImage run a countdown that reloads it on the loader's
 * executor, with a default image as fallback. The shared timer is stopped by a loaded image, by
 * closing clicks and by dismiss.
 */
package io.selvedex.sdk.inappmessage;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.selvedex.sdk.R;
import io.selvedex.sdk.config.SdkFlags;
import io.selvedex.sdk.component.ActionNotifier;
import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.component.IObserver;
import io.selvedex.sdk.configuration.AbxController;
import io.selvedex.sdk.domain.model.Event;
import io.selvedex.sdk.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Factory for creating slide-up style in-app messages.
 */



public final class SlideUpMessageFactory implements InAppMessageFactory {

    public final String alignment = "top";

    /**
     * Pending image-retry countdown; null means none is running. loadImage checks it before each
     * reload, so nulling it stops further redraws.
     */
    public CountDownTimer timer;
    /**
     * Supplies the background executor and loadImageInfo used to fetch a missing bitmap, and is
     * also passed to the image's ButtonClickListener.
     */
    public InAppMessageDao imageLoader;

    public List<IObserver<Event>> observers;

    /**
     * The list always starts with the AbxController singleton, so every impression and click Event
     * built here reaches it.
     */
    public SlideUpMessageFactory(InAppMessageDao imageLoader) {

        observers = new ArrayList<>();
        AbxController ctrlInstance = AbxController.getInstance();
        observers.add(ctrlInstance);

        this.imageLoader =  imageLoader;
    }

    private void notifyObservers(Event eventEntity) {
        for (IObserver o : observers) {
            o.update(eventEntity);
        }
    }

    /**
     * Only inflation happens on the caller's thread; all dialog and window work in showDialog is
     * posted to the UI thread.
     */
    @Override
    public final void createMessage(final Activity activity, final InAppMessage inAppMessage, final IObserver<LoadingDialog> observer) {

        final View v = activity.getLayoutInflater().inflate(R.layout.layout_slideup_message, null);

        activity.runOnUiThread(() -> showDialog(activity, v, observer, inAppMessage));
    }

    private void showDialog(Activity activity, View v, IObserver observer, InAppMessage inAppMessage) {
        // A set sessionTracking flag makes this call show nothing; dismiss is what clears the
        // flag.
        if (SdkFlags.SdkFlagsHolder.getInstance().sessionTracking.get()) {
            AbxLog.d("InAppMessage already shown" , true);
            return;
        }

        // NullPointerException (e.g. a missing view id or a null window) and
        // IllegalArgumentException (e.g. a malformed color) are caught; the message is then
        // logged and silently skipped.
        try {
            final LoadingDialog modalDialog = new LoadingDialog(activity);
            modalDialog.setContentView(v);
            modalDialog.setCanceledOnTouchOutside(false);
            // Cancelling a dialog also dismisses it, so one close fires both listeners and
            // dismiss(observer) runs more than once; a repeat only sends null again.
            modalDialog.setOnCancelListener(dialogInterface -> SlideUpMessageFactory.this.onCancel(observer, dialogInterface));
            modalDialog.setOnDismissListener(dialogInterface -> SlideUpMessageFactory.this.onDismiss(observer, dialogInterface));

            // Orientation is read once here, and it decides both which bitmap is drawn and which
            // image fields go into the impression.
            boolean isPortrait = false;
            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                isPortrait = true;
            }

            applyImage(v, isPortrait, inAppMessage, modalDialog, activity);

            // Window tap action: CLOSE dismisses and logs a click, the three link types log a
            // click and launch the URL, and any other type only logs. The swipe listener cancels
            // the dialog after running it, so link taps also close the message.
            Runnable onButtonClick = () -> AbxLog.d("StickyBanner : unknown button action", true);
            if (ActionType.CLOSE.value.equals(inAppMessage.getClickActionType())) {
                onButtonClick = () -> closeAndTrack(modalDialog, inAppMessage);
            } else if (ActionType.DEEPLINK_AND_CLOSE.value.equals(inAppMessage.getClickActionType()) || ActionType.WEBLINK.value.equals(inAppMessage.getClickActionType()) || ActionType.WEBLINK_AND_CLOSE.value.equals(inAppMessage.getClickActionType())) {
                onButtonClick = () -> openLink(inAppMessage, v);
            } else {
                AbxLog.d("StickyBannerMessageViewFactory: unknown button action '" + inAppMessage.getClickActionType() + "'", true);
            }

            TextView slideUpContent = (TextView) v.findViewById(R.id.com_selvedex_inappmessage_slideup_textview);
            slideUpContent.setText(inAppMessage.body);
            // Color.parseColor throws on a malformed or null color; the catch below handles it.
            slideUpContent.setTextColor(Color.parseColor(inAppMessage.bodyColor));

            // setTextAlignment exists only from API 17; older devices, and any align value other
            // than the three known ones, keep the layout's default.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (TextAlignment.CENTER.value.equals(inAppMessage.align)) {
                    slideUpContent.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                } else if (TextAlignment.RIGHT.value.equals(inAppMessage.align)) {
                    slideUpContent.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
                } else if (TextAlignment.LEFT.value.equals(inAppMessage.align)) {
                    slideUpContent.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
                }
            }

            LinearLayout slideUpFrame = (LinearLayout) v.findViewById(R.id.com_selvedex_inappmessage_slideup_frame);
            // The frame takes closeButtonColor, which, like bodyColor, must parse or the whole
            // message is dropped by the catch.
            slideUpFrame.setBackgroundColor(Color.parseColor(inAppMessage.closeButtonColor));

            // optString gives an empty string when align is absent, so only an explicit "top" pins
            // the dialog to the top; any other value gets the bottom placement.
            if ("top".equals(inAppMessage.extraJson.optString("align"))) {
                final Window window = modalDialog.getWindow();
                window.getAttributes().windowAnimations = R.style.TopSlideUpAnimation;
                window.getDecorView().setOnTouchListener(new TopSwipeListener(SlideUpMessageFactory.this, modalDialog, observer, onButtonClick));
                final WindowManager.LayoutParams params = window.getAttributes();
                params.gravity = Gravity.TOP;
                // Clearing FLAG_DIM_BEHIND leaves the activity undimmed, and FLAG_NOT_TOUCH_MODAL
                // lets touches outside the banner reach the activity underneath.
                params.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            } else {
                final Window window = modalDialog.getWindow();
                window.getAttributes().windowAnimations = R.style.BottomSlideUpAnimation;
                window.getDecorView().setOnTouchListener(new BottomSwipeListener(SlideUpMessageFactory.this, modalDialog, observer, onButtonClick));
                final WindowManager.LayoutParams params = window.getAttributes();
                params.gravity = Gravity.BOTTOM;
                params.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            }

            modalDialog.show();

            // If show() did not leave the dialog on screen, no impression is sent and the caller's
            // observer never gets the dialog.
            if (!modalDialog.isShowing()) {
                return;
            }

            HashMap<String, Object> dataList = new HashMap<>();

            dataList.put("abx:gf:event_type", EventType.IMPRESSION.value);
            dataList.put("abx:gf:campaign_id", inAppMessage.layout);

            // Image fields are added only when this orientation's bitmap is already loaded; an
            // impression sent while the image is still being fetched carries just the event type
            // and campaign id.
            if (isPortrait) {
                if (inAppMessage.portraitBitmap != null) {
                    dataList.put("abx:gf:image_url", inAppMessage.portraitImagePath);
                    dataList.put("abx:gf:is_image_downloaded", inAppMessage.isPortraitAvailable());

                    // getAllocationByteCount needs API 19; below that, getByteCount reports the
                    // pixel data size instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        dataList.put("abx:gf:image_size", inAppMessage.portraitBitmap.getAllocationByteCount());
                    } else {
                        dataList.put("abx:gf:image_size", inAppMessage.portraitBitmap.getByteCount());
                    }
                }
            } else {
                if (inAppMessage.landscapeBitmap != null) {
                    dataList.put("abx:gf:image_url", inAppMessage.landscapeImagePath);
                    dataList.put("abx:gf:is_image_downloaded", inAppMessage.isLandscapeAvailable());

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        dataList.put("abx:gf:image_size", inAppMessage.landscapeBitmap.getAllocationByteCount());
                    } else {
                        dataList.put("abx:gf:image_size", inAppMessage.landscapeBitmap.getByteCount());
                    }
                }
            }

            notifyObservers(
                    new Event("abx", "in_app_message_action", CommonUtils.parseValueWithDataType(dataList, CommonUtils.FixType.PREFIX), 0L, 0L));

            // The caller's observer gets the shown dialog here; dismiss later sends it null when
            // the message ends.
            observer.update(modalDialog);
        } catch (NullPointerException | IllegalArgumentException e) {
            AbxLog.d("CreateInAppMessage : nullPointerException\n " + e, true);
        }
    }

    /**
     * Handles a CLOSE window tap. It dismisses first, so the dismiss listener resets the shared
     * state. It then logs a click with the click action id and passes the action to
     * ActionNotifier.
     */
    private void closeAndTrack(final LoadingDialog dialog, InAppMessage inAppMessage) {
        dialog.dismiss();

        HashMap<String, Object> dataList = new HashMap<>();

        dataList.put("abx:gf:event_type", EventType.CLICK.value);
        dataList.put("abx:gf:campaign_id", inAppMessage.layout);
        dataList.put("abx:gf:action_id", inAppMessage.getClickActionId());

        notifyObservers(
                new Event("abx", "in_app_message_action", CommonUtils.parseValueWithDataType(dataList, CommonUtils.FixType.PREFIX), 0L, 0L));

        ActionNotifier.InstanceHolder.getInstance().notifyAction(inAppMessage.getClickActionId(), inAppMessage.getClickActionType(), inAppMessage.getClickActionArg(), true);
    }

    /**
     * Handles link window taps. The click event goes out before the launch, so it is recorded even
     * when no app can open the URL. ActionNotifier is told either way.
     */
    private void openLink(InAppMessage inAppMessage, final View v) {
        final String actionUrl = inAppMessage.getClickActionArg();
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(actionUrl));

        HashMap<String, Object> dataList = new HashMap<>();

        dataList.put("abx:gf:event_type", EventType.CLICK.value);
        dataList.put("abx:gf:campaign_id", inAppMessage.layout);
        dataList.put("abx:gf:action_id", inAppMessage.getClickActionId());

        notifyObservers(
                new Event("abx", "in_app_message_action", CommonUtils.parseValueWithDataType(dataList, CommonUtils.FixType.PREFIX), 0L, 0L));

        try {
            v.getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AbxLog.d("ModalMessageViewFactory: ActivityNotFoundException, button action url was " + actionUrl, true);
        }

        ActionNotifier.InstanceHolder.getInstance().notifyAction(inAppMessage.getClickActionId(), inAppMessage.getClickActionType(), inAppMessage.getClickActionArg(), true);
    }

    /**
     * Draws this orientation's bitmap, or starts the retry countdown when there is none. The
     * countdown calls back into this method once an image arrives or the default image is tapped.
     */
    private void applyImage(final View v, boolean isPortrait, InAppMessage inAppMessage, final LoadingDialog dialog, Activity activity) {
        Bitmap bitmap;
        if (isPortrait) {
            bitmap = inAppMessage.portraitBitmap;
        } else {
            bitmap = inAppMessage.landscapeBitmap;
        }

        final ImageView imageView = v.findViewById(R.id.com_selvedex_inappmessage_slideup_imageview);
        final FrameLayout progressLayout = v.findViewById(R.id.com_adbirx_inappmessage_slideup_progressbar_layout);
        final FrameLayout defaultImageLayout = v.findViewById(R.id.com_selvedex_inappmessage_slideup_default_imageview_layout);

        if (bitmap == null) {
            progressLayout.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
            defaultImageLayout.setVisibility(View.GONE);

            // Retries loading the image every 3 seconds, then shows the default image when time runs out.
            timer = new CountDownTimer(9000, 3000) {
                // Ticks about every 3 seconds within the 9-second window. Each tick queues one
                // reload on the loader's executor, but only while the dialog is showing.
                @Override
                public void onTick(long millisUntilFinished) {
                    if(dialog != null && dialog.isShowing()) {
                        imageLoader.executor.submit(() -> loadImage(inAppMessage, isPortrait, activity, v, dialog));
                    }
                }

                private void loadImage(InAppMessage inAppMessage, boolean isPortrait, Activity activity, View v, LoadingDialog dialog) {
                    // Runs on the executor thread. A null timer means the image already arrived or
                    // the message was closed, so the load is skipped.
                    if (timer == null) {
                        return;
                    }

                    String orientation;
                    if (isPortrait) {
                        orientation = "portrait";
                    } else {
                        orientation = "landscape";
                    }

                    // A null result leaves the message untouched, and the next tick tries again.
                    HashMap<String, Object> imageInfo = imageLoader.loadImageInfo(inAppMessage.layout, orientation, true);

                    if (imageInfo != null) {
                        if (isPortrait) {
                            inAppMessage.portraitBitmap = (Bitmap) imageInfo.get(InAppMessageFactory.ImageDataKey.IMAGE_BITMAP.key);
                            inAppMessage.portraitImagePath = (String) imageInfo.get(InAppMessageFactory.ImageDataKey.IMAGE_URL.key);
                            inAppMessage.portraitAvailable = (Boolean) imageInfo.get(InAppMessageFactory.ImageDataKey.IS_DOWNLOADED.key);
                        } else {
                            inAppMessage.landscapeBitmap = (Bitmap) imageInfo.get(InAppMessageFactory.ImageDataKey.IMAGE_BITMAP.key);
                            inAppMessage.landscapeImagePath = (String) imageInfo.get(InAppMessageFactory.ImageDataKey.IMAGE_URL.key);
                            inAppMessage.landscapeAvailable = (Boolean) imageInfo.get(InAppMessageFactory.ImageDataKey.IS_DOWNLOADED.key);
                        }

                        // The loaded record also carries the click action string, which is handed
                        // to setJson along with the image data.
                        inAppMessage.setJson((String) imageInfo.get(InAppMessageFactory.ImageDataKey.CLICK_ACTION.key));

                        // Back on the UI thread, the countdown is stopped before redrawing.
                        // applyImage then shows the bitmap, or starts a fresh countdown if the
                        // stored bitmap is still null.
                        activity.runOnUiThread(() -> {
                            if (timer != null) {
                                timer.cancel();
                                timer = null;
                            }
                            applyImageOnUi(v, isPortrait, inAppMessage, dialog, activity);
                        });
                    }
                }


                private void applyImageOnUi(View v, boolean isPortrait, InAppMessage inAppMessage, LoadingDialog dialog, Activity activity) {
                    applyImageFromTimer(SlideUpMessageFactory.this, v, isPortrait, inAppMessage, dialog, activity);
                }

                @Override
                public void onFinish() {
                    // After 9 seconds without an image, a still-showing dialog swaps the spinner
                    // for the default image. Tapping it reruns applyImage.
                    if (dialog != null && dialog.isShowing()) {
                        activity.runOnUiThread(() -> {
                            defaultImageLayout.setVisibility(View.VISIBLE);
                            progressLayout.setVisibility(View.GONE);
                            imageView.setVisibility(View.GONE);
                        });

                        defaultImageLayout.setOnClickListener(view -> showFallbackOnClick(activity, v, isPortrait, inAppMessage, dialog, view));
                    }

                    // cancel() leaves the timer field non-null, so a load already queued on the
                    // executor still passes its null check and can apply its result.
                    cancel();
                }

                private void showFallbackOnClick(Activity activity, View v, boolean isPortrait, InAppMessage inAppMessage, LoadingDialog dialog, View view) {
                    activity.runOnUiThread(() -> applyImageOnClick(v, isPortrait, inAppMessage, dialog, activity));
                }

                private void applyImageOnClick(View v, boolean isPortrait, InAppMessage inAppMessage, LoadingDialog dialog, Activity activity) {
                    applyImageFromTimer(SlideUpMessageFactory.this, v, isPortrait, inAppMessage, dialog, activity);
                }
            };
            timer.start();
        } else {
            // A bitmap is present, so any retry countdown is stopped and nulled to keep later
            // loads from redrawing.
            if (timer != null) {
                timer.cancel();
                timer = null;
            }

            progressLayout.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            defaultImageLayout.setVisibility(View.GONE);

            imageView.setImageBitmap(bitmap);

            // The image uses its own getAction values, not the click action used for window taps.
            // It is wired only when an action id exists; otherwise image taps do nothing.
            if (inAppMessage.getActionId() != null) {
                imageView.setOnClickListener(new ButtonClickListener(inAppMessage.layout, inAppMessage.getActionId(), inAppMessage.getActionType(), inAppMessage.getActionArg(), dialog, () -> handleCloseAction(inAppMessage), imageLoader));
            }
        }
    }

    /**
     * Called back by ButtonClickListener for the image's action. It logs a click, and for the four
     * closing action types it also stops the retry countdown.
     */
    private void handleCloseAction(InAppMessage inAppMessage) {
        HashMap<String, Object> dataList = new HashMap<>();
        dataList.put("abx:gf:action_id", inAppMessage.getActionId());
        dataList.put("abx:gf:event_type", EventType.CLICK.value);
        dataList.put("abx:gf:campaign_id", inAppMessage.layout);

        notifyObservers(
                new Event("abx", "in_app_message_action", CommonUtils.parseValueWithDataType(dataList, CommonUtils.FixType.PREFIX), 0L, 0L));

        if (ActionType.CLOSE.value.equals(inAppMessage.getActionType()) || ActionType.WEBLINK_AND_CLOSE.value.equals(inAppMessage.getActionType()) || ActionType.DEEPLINK_AND_CLOSE.value.equals(inAppMessage.getActionType()) || ActionType.DONT_SHOW_ME_TODAY_AND_CLOSE.value.equals(inAppMessage.getActionType())) {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }
    }

    /**
     * Cancel and dismiss both end in dismiss(observer), so the shared state resets however the
     * dialog closes.
     */
    private void onCancel(IObserver observer, DialogInterface dialogInterface) {
        dismiss(observer);
    }

    private void onDismiss(IObserver observer, DialogInterface dialogInterface) {
        dismiss(observer);
    }

    /**
     * Public so the swipe listeners can call it. Each call clears sessionTracking, stops and nulls
     * the timer, and sends null to a non-null observer.
     */
    public final void dismiss(IObserver<LoadingDialog> observer) {
        SdkFlags.SdkFlagsHolder.getInstance().sessionTracking.getAndSet(false);
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (observer != null) {
            observer.update(null);
        }
    }

    /**
     * Lets the anonymous countdown reach the outer applyImage through an explicit factory
     * reference.
     */
    private static void applyImageFromTimer(SlideUpMessageFactory factory, View v, boolean isPortrait, InAppMessage inAppMessage, LoadingDialog dialog, Activity activity) {
        factory.applyImage(v, isPortrait, inAppMessage, dialog, activity);
    }
}
