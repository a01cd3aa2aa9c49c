package com.alibaba.mobileim.utility;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.channel.util.AccountUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Sorts the messages the channel pushes: transparent messages (custom messages flagged
 * "cstmMsgTrans" = 1, handed to the app and never shown), those that count as unread, and the
 * shop's system messages (no author) of the latest push.
 */
public class IMMessageUtil {

    private static final String TRANSPARENT_FLAG = "cstmMsgTrans";

    private static List<IMsg> sShopSystemMessages = new ArrayList<IMsg>();

    public static boolean isTransParentMessage(IMsg msg) {
        if (msg == null) {
            return false;
        }
        Map<String, String> exInfo = msg.getMsgExInfo();
        return exInfo != null && "1".equals(exInfo.get(TRANSPARENT_FLAG));
    }

    /** Whether the message counts as unread: shown, newer than the read time, not sent by the account. */
    public static boolean isNotify(IMsg msg, long readTime, String longLoginUserId) {
        if (msg == null || isTransParentMessage(msg)) {
            return false;
        }
        if (AccountUtils.getShortUserID(longLoginUserId) != null
                && TextUtils.equals(AccountUtils.getShortUserID(msg.getAuthorId()), AccountUtils.getShortUserID(longLoginUserId))) {
            return false;
        }
        return msg.getTime() > readTime;
    }

    /** The pushed messages, all of them in order; their system messages are kept for getShopSystemMessages. */
    public static synchronized List<IMsg> getPushMessages(List<IMsg> msgItems) {
        List<IMsg> messages = new ArrayList<IMsg>();
        List<IMsg> systemMessages = new ArrayList<IMsg>();
        if (msgItems != null) {
            for (IMsg msg : msgItems) {
                messages.add(msg);
                if (TextUtils.isEmpty(msg.getAuthorId())) {
                    systemMessages.add(msg);
                }
            }
        }
        sShopSystemMessages = systemMessages;
        return messages;
    }

    public static synchronized List<IMsg> getShopSystemMessages() {
        return sShopSystemMessages;
    }
}
