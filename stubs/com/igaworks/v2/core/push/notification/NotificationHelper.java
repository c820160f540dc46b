// Stand-in for com.igaworks.v2.core.push.notification.NotificationHelper (the AdBrix Remastered
// SDK): shows and cancels the push notifications through Android's NotificationManager. With
// useApplicationTag the notification is tagged with the app's package name.
package com.igaworks.v2.core.push.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.igaworks.v2.core.AdBrixRm;

public class NotificationHelper {
    public static final String CHANNEL_ID = "abx_push";

    private static NotificationManager manager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static Notification.Builder builder(Context context, String title, String text) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager(context).createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        int icon = context.getApplicationInfo().icon;
        return builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.sym_def_app_icon)
                .setContentTitle(title).setContentText(text).setAutoCancel(true);
    }

    private static void show(Context context, int id, Notification notification, boolean useApplicationTag) {
        if (useApplicationTag) {
            manager(context).notify(context.getPackageName(), id, notification);
        } else {
            manager(context).notify(id, notification);
        }
    }

    public static void cancelNotification(Context context, int id) {
        manager(context).cancel(id);
        manager(context).cancel(context.getPackageName(), id);
    }

    public static void showBigTextNotification(Context context, AdBrixRm.BigTextPushProperties props, boolean useApplicationTag) {
        Notification n = builder(context, props.title, props.contentText)
                .setStyle(new Notification.BigTextStyle().bigText(props.bigText)).build();
        show(context, props.eventId, n, useApplicationTag);
    }

    public static void showBigPictureNotification(Context context, AdBrixRm.BigPicturePushProperties props, boolean useApplicationTag) {
        Notification n = builder(context, props.title, props.contentText)
                .setStyle(new Notification.BigPictureStyle().bigPicture(props.bigPicture)).build();
        show(context, props.eventId, n, useApplicationTag);
    }
}
