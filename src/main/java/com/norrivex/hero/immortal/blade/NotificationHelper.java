/*
 * Shows one notification whose title and text come from static fields that setRewardMessage sets,
 * so that call must come first. create builds a PendingIntent that opens MyGame as a new task,
 * which clears the old one. It makes sure the channel exists and then posts the notification under
 * id 0, so each new notification replaces the one before it.
 */
package com.norrivex.hero.immortal.blade;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

public class NotificationHelper {
    /**
     * The builder and the channel both use this id, so the posted notification lands on the
     * channel created here.
     */
    public static final String CHANNEL_ID = "5700";
    public static final String CHANNEL_NAME = "CH1";
    public static final String CHANNEL_DESCRIPTION = "HI";
    public static Notification notification;
    /**
     * Static and set by the constructor, so each new instance replaces the value for all users of
     * the class.
     */
    public static String[] args;
    public static String rewardTitle, rewardText;

    public NotificationHelper (String[] Args) {
        args = Args;
    }

    public static void create(Context context) {
        Intent notificationIntent = new Intent(context, MyGame.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent contentIntent;

        // Android 12 (API 31) and later require a PendingIntent to state its mutability, so
        // FLAG_IMMUTABLE is added there; FLAG_UPDATE_CURRENT reuses the request-code-0 intent and
        // updates it.
        if ( Build.VERSION.SDK_INT>=31 ) {
            contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_UPDATE_CURRENT);
        }
        else {
            contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.icon2)
                .setContentTitle(rewardTitle)
                .setContentText(rewardText)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .build();

        // Creating a channel whose id already exists does not add a second channel, so calling
        // this on every create is harmless.
        createNotificationChannel(context);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.notify(0, notification);
    }

    public static void createNotificationChannel(Context context){
        // Notification channels exist only from Android 8.0 (API 26); older versions post without
        // one.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(CHANNEL_DESCRIPTION);

            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * The values persist across calls and are read when create builds the notification.
     */
    public static void setRewardMessage(String Title, String Text) {
        rewardTitle = Title;
        rewardText = Text;
    }

}
