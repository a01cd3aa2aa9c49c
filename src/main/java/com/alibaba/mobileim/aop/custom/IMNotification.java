package com.alibaba.mobileim.aop.custom;

import android.content.Intent;

import com.alibaba.mobileim.aop.BaseAdvice;
import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.utility.IMSmilyCache;

/**
 * Advice for the status-bar notification of arriving messages. The defaults leave the kit's own
 * notification as it is: not quiet, no own text, intent, icon, title or sound.
 */
public class IMNotification extends BaseAdvice {

    public IMNotification(Pointcut pointcut) {
        super(pointcut);
    }

    /** Whether the message comes without sound or vibration. */
    public boolean needQuiet(YWConversation conversation, YWMessage message) {
        return false;
    }

    /** The text shown for the message, or null for the kit's own. */
    public CharSequence getNotificationTips(YWConversation conversation, YWMessage message, int totalUnreadCount, IMSmilyCache smilyCache) {
        return null;
    }

    /** What a tap on the notification starts, or null for the chat screen. */
    public Intent getCustomNotificationIntent(YWConversation conversation, YWMessage message, int totalUnreadCount) {
        return null;
    }

    /** The small icon, or 0 for the kit's own. */
    public int getNotificationIconResID() {
        return 0;
    }

    /** The title, or null for the kit's own. */
    public String getAppName() {
        return null;
    }

    /** The sound, or 0 for the default one. */
    public int getNotificationSoundResId() {
        return 0;
    }
}
