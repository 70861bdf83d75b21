/*
 * Posts a simple notification that opens an activity when tapped. On Android O and later the
 * notification must belong to a channel, so the "weather" channel is created at low importance
 * before building. Earlier versions use the builder without a channel.
 */
package com.zalrotra.utilities;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.zalrotra.arabdigitalclockweather.R;

public final class NotificationUtils {
    private static final String CHANNEL_ID = "weather";

    public static void showNotification(Context context, Class activity, int icon, String title, String text) {
        // Always uses id 1, so calls through this overload replace each other's notification.
        showNotification(context, 1, activity, icon, title, text);
    }

    /**
     * Posts (or replaces) notification id; tapping it opens the activity.
     */
    public static void showNotification(Context context, int id, Class activity, int icon, String title, String text) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists keeps that single channel, so it can be
            // called on every notification.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.notification_channel), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        Intent intent = new Intent(context, activity);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        builder.setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        manager.notify(id, builder.build());
    }
}
