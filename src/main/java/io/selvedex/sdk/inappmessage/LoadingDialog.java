package io.selvedex.sdk.inappmessage;

import android.app.Dialog;
import android.content.Context;

/**
 * The dialog an in-app message is shown in.
 */
public final class LoadingDialog extends Dialog {
    public LoadingDialog(Context context) {
        super(context);
    }

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
    }
}
