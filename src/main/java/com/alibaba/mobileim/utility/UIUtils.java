package com.alibaba.mobileim.utility;

import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;

/**
 * Layout decisions of the chat screens.
 */
public class UIUtils {

    /** A message is drawn on the right when the logged-in user (longUserId) wrote it. */
    public static boolean needShowMsgOnRight(YWConversation conversation, YWMessage msg, String longUserId) {
        return msg != null && longUserId != null && longUserId.equals(msg.getAuthorId());
    }
}
