package com.alibaba.mobileim.utility;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;

import java.util.List;

/**
 * Layout decisions of the chat screens.
 */
public class UIUtils {

    /** A message is drawn on the right when the logged-in user (longUserId) wrote it. */
    public static boolean needShowMsgOnRight(YWConversation conversation, YWMessage msg, String longUserId) {
        return msg != null && longUserId != null && longUserId.equals(msg.getAuthorId());
    }

    /** The name shown above another user's message: its author name, else the author's short id. */
    public static String getDisplayName(List<YWMessage> msgs, int index, String longUserId) {
        if (msgs == null || index < 0 || index >= msgs.size()) {
            return null;
        }
        YWMessage msg = msgs.get(index);
        if (msg == null || (longUserId != null && longUserId.equals(msg.getAuthorId()))) {
            return null;
        }
        return TextUtils.isEmpty(msg.getAuthorUserName()) ? AccountUtils.getShortUserID(msg.getAuthorUserId()) : msg.getAuthorUserName();
    }
}
