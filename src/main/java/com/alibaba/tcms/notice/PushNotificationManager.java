/*
 * Builds and posts one notification per push message; tapping it sends a broadcast back into this
 * app carrying the message.
 */
package com.alibaba.tcms.notice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Shows a push message as a notification; tapping it broadcasts the click to PushMessageReceiver.
 */
public class PushNotificationManager {

    private static PushNotificationManager instance;

    private final Context context;

    private PushNotificationManager(Context context) {
        // Keeps the application context, so the singleton holds no activity; the first caller's
        // context is the one kept.
        this.context = context.getApplicationContext();
    }

    public static synchronized PushNotificationManager getInstance(Context context) {
        if (instance == null) {
            instance = new PushNotificationManager(context);
        }
        return instance;
    }

    public void runNotification(PushMessage message) {
        if (message == null) {
            return;
        }
        Intent click = new Intent("com.alibaba.xpush.notification_click");
        // Limits the click broadcast to this app's own receivers.
        click.setPackage(context.getPackageName());
        click.putExtra("extra_message", message);
        // notifyId as the request code gives each id its own PendingIntent; UPDATE_CURRENT
        // refreshes the extras of one reused for the same id.
        PendingIntent pending = PendingIntent.getBroadcast(context, message.notifyId, click,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Icon order is smallIconId, then ticketIconId, then the system chat icon, so 0 and 0 give
        // stat_notify_chat.
        int icon = message.smallIconId != 0 ? message.smallIconId : message.ticketIconId;
        Notification notification = new Notification.Builder(context)
                .setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat)
                .setContentTitle(message.title)
                .setContentText(message.content)
                .setContentIntent(pending)
                .setAutoCancel(true)
                .build();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            // The same notifyId replaces a notification already shown.
            nm.notify(message.notifyId, notification);
        }
    }
}
