/*
 * Returns a conversation as a plain Object, or a String error code and message.
 */
package com.alibaba.android.rainbow_infrastructure.message.callback;

/**
 * 会话获取回调
 */
public interface ConversationCallback {

    void getConversationSuccess(Object conversation);

    void getConversationFailed(String errorCode, String errorMsg);
}
