package com.alibaba.mobileim.conversation;

/**
 * Hears that the server held back a sent message until the sender passes an auth check.
 */
public interface IYWSecurityListener {

    void onNeedAuthCheck(long msgId, String conversationId, String sessionId);
}
