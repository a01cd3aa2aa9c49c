package com.alibaba.mobileim.conversation;

/**
 * Sees each message of a conversation before it is sent (and may hand back another message to
 * send in its place) and hears how its sending ended.
 */
public interface IYWMessageLifeCycleListener {

    YWMessage onMessageLifeBeforeSend(YWConversation conversation, YWMessage message);

    void onMessageLifeFinishSend(YWConversation conversation, YWMessage message, YWMessageType.SendState sendState);
}
