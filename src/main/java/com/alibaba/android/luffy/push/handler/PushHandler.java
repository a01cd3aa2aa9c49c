/*
 * Posts a system notification for one push and decides what tapping it opens. consume checks the
 * setting for this handler's type, fills the builder from the aps alert, and then posts at once
 * with the launcher icon or after Fresco loads the extras' picture. Both paths end in doNotify2,
 * which adds sound, vibration and the tap intent from getIntent, the hook that subclasses
 * override. The notification id and request code come from the base code plus a per-instance
 * counter.
 */
package com.alibaba.android.luffy.push.handler;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.home.MainActivity;
import com.alibaba.android.luffy.biz.web.WebActivity;
import com.alibaba.android.luffy.push.NotificationService;
import com.alibaba.android.luffy.push.model.NotificationBean;
import com.alibaba.android.luffy.push.model.PushDataBean;
import com.alibaba.android.luffy.push.model.PushExtras;
import com.alibaba.android.luffy.tools.FrescoUtils;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.PreferenceUtils;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;

import javax.annotation.Nullable;

public class PushHandler {

    public static final Intent defaultIntent = new Intent();

    static {
        defaultIntent.setClass(RBApplication.getInstance(), MainActivity.class);
        defaultIntent.putExtra("extra_push_main_view_item", 0);
    }

    /**
     * Start of this instance's id range. The n-th notification it posts uses baseRequestCode + n,
     * so a base of 1000 gives 1000, 1001, 1002.
     */
    private final int baseRequestCode;
    /**
     * Category passed to NotificationService.isNotificationNecessary; it is 0 unless a subclass
     * passes another value.
     */
    private final int notificationType;
    /**
     * Incremented on each doNotify2 call and never reset, so ids keep growing for the lifetime of
     * the handler.
     */
    private int notificationSeq;

    public PushHandler(int baseRequestCode) {
        this(baseRequestCode, 0);
    }

    public PushHandler(int baseRequestCode, int notificationType) {
        this.baseRequestCode = baseRequestCode;
        this.notificationType = notificationType;
    }

    /**
     * Posts from the Fresco subscriber callback. Both a null bitmap and a failed load fall back to
     * the launcher icon, so the notification is posted on either callback.
     */
    private void decodePicThenNotify2(String picUrl, final Notification.Builder builder, final PushDataBean dataBean, final Context context) {
        LogUtils.w("PushConsumer", "decodePicThenNotify():[" +
                dataBean.getMessageId() + ", " + dataBean.exts.getTopic() + "]");
        BaseBitmapDataSubscriber subscriber = new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(@Nullable Bitmap bitmap) {
                Bitmap decodeBitmap = null;
                if (bitmap == null) {
                    decodeBitmap = decodeResourceBitmap(context, R.drawable.ic_launcher);
                } else {
                    decodeBitmap = bitmap;
                }
                doNotify2(decodeBitmap, builder, dataBean, context);
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                Bitmap decodeBitmap = decodeResourceBitmap(context, R.drawable.ic_launcher);
                doNotify2(decodeBitmap, builder, dataBean, context);
            }
        };
        FrescoUtils.loadToBitmap(picUrl, subscriber);
    }

    private static Bitmap decodeResourceBitmap(Context context, int id) {
        return BitmapFactory.decodeResource(context.getResources(), id);
    }

    /**
     * Replaces the launcher small icon that consume set with the status-bar icon and sets the
     * large icon. Sound and vibration are applied only when the aps sound is "default"; with
     * vibration turned off in preferences, which default to on, a {0} pattern replaces the shared
     * one.
     */
    private void doNotify2(Bitmap bitmap, Notification.Builder builder, PushDataBean dataBean, Context context) {
        LogUtils.w("PushConsumer", "doNotify():[" + dataBean.getMessageId() + ", " + (dataBean.exts == null ? null : dataBean.exts.getTopic()) + "]");

        NotificationBean aps = dataBean.getAps();
        String sound = aps.getSound();

        builder.setSmallIcon(R.drawable.ic_statusbar)
                .setLargeIcon(bitmap);
        String key = "notification_vibrate";

        boolean vibrate = PreferenceUtils.getInstance().getBoolean(key, true);
        if ("default".equals(sound)) {
            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            if (vibrate) {
                builder.setVibrate(NotificationService.VIBRATION_PATTERN);
            } else {
                long[] vibrationPattern = {0};
                builder.setVibrate(vibrationPattern);
            }
        }

        // The message id is added after the subclass builds its intent, so every handler's intent
        // carries it whenever it is non-empty.
        Intent intent = getIntent(dataBean);
        // The post-increment gives each notification its own id and request code. A repeated id
        // would replace the earlier notification, and a repeated request code with an equal intent
        // would, under FLAG_UPDATE_CURRENT, overwrite its extras.
        int errorId = getBaseRequestCode() + (notificationSeq++);

        if (!TextUtils.isEmpty(dataBean.messageId)) {
            intent.putExtra("extra_agoo_push_message_id", dataBean.messageId);
        }

        builder.setContentIntent(PendingIntent.getActivity(context, errorId,
                intent, PendingIntent.FLAG_UPDATE_CURRENT));

        Notification notification = builder.build();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.notify(errorId, notification);
        }
    }


    private int getBaseRequestCode() {
        return baseRequestCode;
    }

    /**
     * Returns without posting when the setting says no notification is needed, or when aps or its
     * alert is null. An empty title becomes the app name, and the body serves as both text and
     * ticker.
     */
    public void consume(PushDataBean dataBean) {
        if (!NotificationService.isNotificationNecessary(this.notificationType)) {
            return;
        }
        NotificationBean aps = dataBean.getAps();
        if (aps == null) {
            return;
        }
        NotificationBean.NotificationContents alert = aps.getAlert();
        if (alert == null) {
            return;
        }
        String content = alert.getBody();
        String title = alert.getTitle();

        PushExtras exts = dataBean.exts;
        String picUrl = (exts == null) ? null : exts.getPic();
        Context context = RBApplication.getInstance();
        Notification.Builder builder = null;

        // Android O and later require a channel id on the builder; older versions use the
        // context-only constructor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new Notification.Builder(context, "push_notification_id");
        } else {
            builder = new Notification.Builder(context);
        }

        builder.setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(TextUtils.isEmpty(title) ? context.getResources().getString(R.string.app_name) : title)
                .setContentText(content)
                .setTicker(content)
                .setOngoing(false)
                .setAutoCancel(true);
        if (TextUtils.isEmpty(picUrl)) {
            doNotify2(decodeResourceBitmap(context, R.drawable.ic_launcher), builder, dataBean, context);
        } else {
            decodePicThenNotify2(picUrl, builder, dataBean, context);
        }
    }

    /**
     * An intent parsed from the route URL by WebActivity.parseUrlIntent, or the home default when
     * the bean, its extras or the URL is null, or when parsing yields null.
     */
    public Intent getIntent(PushDataBean dataBean) {
        // callers add extras to the result, so the shared default is copied
        if (dataBean == null || dataBean.exts == null || dataBean.exts.getRouteURL() == null) {
            return new Intent(defaultIntent);
        }
        Intent intent = WebActivity.parseUrlIntent(Uri.parse(dataBean.exts.getRouteURL()));
        if (intent == null) {
            return new Intent(defaultIntent);
        } else {
            return intent;
        }
    }
}
