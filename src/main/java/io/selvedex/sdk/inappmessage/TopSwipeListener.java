/*
 * Ends a slide-up message on gestures and is attached in the factory's top placement. A left or
 * right swipe cancels the dialog and calls the factory's dismiss. A tap first runs the supplied
 * click action and then does the same.
 */
package io.selvedex.sdk.inappmessage;

import io.selvedex.sdk.component.IObserver;

public final class TopSwipeListener extends SwipeTouchListener {
    private final LoadingDialog dialog;
    private final IObserver observer;
    private final Runnable action;
    private final SlideUpMessageFactory factory;

    public TopSwipeListener(SlideUpMessageFactory factory, LoadingDialog dialog, IObserver observer, Runnable action) {
        super();

        this.factory = factory;
        this.dialog = dialog;
        this.observer = observer;
        this.action = action;
    }

    @Override
    public void onSwipeLeft() {
        if (dialog != null) {
            dialog.cancel();
        }

        factory.dismiss(observer);
    }

    @Override
    public void onSwipeRight() {
        if (dialog != null) {
            dialog.cancel();
        }

        factory.dismiss(observer);
    }

    @Override
    public void onClick() {
        super.onClick();

        // The click action runs before the cancel, so its click event and any link launch happen
        // while the dialog is still up.
        if (action != null) {
            action.run();
        }

        if (dialog != null) {
            dialog.cancel();
        }

        factory.dismiss(observer);
    }
}
