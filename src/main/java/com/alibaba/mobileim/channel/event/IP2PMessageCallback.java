/*
 * Declares the listener for one-to-one pushes: message lists for one or several conversations,
 * contact-sync messages, typing status, read times, and filter, security and auth-check verdicts
 * on single messages.
 */
package com.alibaba.mobileim.channel.event;

import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.channel.message.IReadedNotify;

import java.util.List;
import java.util.Map;

/**
 * Told of one-to-one messages pushed by the server, their read states and the server's checks on
 * them.
 */
public interface IP2PMessageCallback {

    boolean onPushMessage(String conversationId, List<IMsg> msgItems, boolean isDingDong);

    /**
     * Carries message lists for several map keys in one call, where onPushMessage carries one
     * conversation's list.
     */
    boolean onPushMessages(Map<String, List<IMsg>> pushMsg, boolean isDingDong);

    void onPushSyncContactMsg(String account, IMsg msgItem, boolean isDingDong);

    void onInputStatus(byte status, String sendId);

    void onReadTime(String conversationId, int time);

    /**
     * Plural form of onReadTime: a list of read notices plus the isDingDong flag that onReadTime
     * lacks.
     */
    void onReadTimes(List<IReadedNotify> notifies, boolean isDingDong);

    void onMsgReallyReaded(List<IMsg> msgs, String conversationId);

    /**
     * This and the next two verdicts name the message by global id and sender; only onMsgSecurity
     * also passes tips as a list and a source message type.
     */
    void onMsgFilter(long globalId, String senderId);

    void onMsgSecurity(long globalId, String senderId, List<String> tips, int srcMsgType);

    void onNeedAuthCheck(long globalId, String senderId, String tips);

    void onConversationAccountChanged(String account);
}
