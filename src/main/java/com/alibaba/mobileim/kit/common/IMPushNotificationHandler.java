package com.alibaba.mobileim.kit.common;

import android.app.NotificationManager;
import android.content.Context;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.utility.UserContext;

import java.util.HashMap;
import java.util.Map;

/**
 * The status bar notification of new messages of one account; one handler per account.
 */
public class IMPushNotificationHandler {

    private static final Map<String, IMPushNotificationHandler> sHandlers = new HashMap<String, IMPushNotificationHandler>();

    private final UserContext mUserContext;

    private IMPushNotificationHandler(UserContext userContext) {
        mUserContext = userContext;
    }

    public static synchronized IMPushNotificationHandler getInstance(UserContext userContext) {
        String key = userContext.getLongUserId();
        IMPushNotificationHandler handler = sHandlers.get(key);
        if (handler == null) {
            handler = new IMPushNotificationHandler(userContext);
            sHandlers.put(key, handler);
        }
        return handler;
    }

    /**
     * The id the account's message notification is shown under.
     */
    public int getNotificationId() {
        return mUserContext.getLongUserId().hashCode();
    }

    /**
     * Removes the account's message notification from the status bar.
     */
    public void cancelNotification() {
        Context context = IMChannel.getApplication();
        if (context == null) {
            return;
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.cancel(getNotificationId());
        }
    }
}
