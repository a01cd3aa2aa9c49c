/*
 * Reports a history load per conversation id: int progress, then either the RBMessage list or an
 * int code with error text.
 */
package com.alibaba.android.rainbow_infrastructure.message.callback;

import com.alibaba.android.rainbow_infrastructure.im.bean.RBMessage;

import java.util.List;

public interface ConversationHistoryCallback {
    void onProgress(String conversationId, int progress);

    void onSuccess(String conversationId, List<RBMessage> messages);

    void onError(String conversationId, int code, String error);
}
