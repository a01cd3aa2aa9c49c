/*
 * Reports a send for one RBMessage as int progress, success, or an int code with error text;
 * forwarded batches report success as a list.
 */
package com.alibaba.android.rainbow_infrastructure.message.callback;

import com.alibaba.android.rainbow_infrastructure.im.bean.RBMessage;

import java.util.List;

public interface MessageSendCallback {
    void onSuccess(RBMessage message);

    void onForwardSuccess(List<RBMessage> messages);

    void onProgress(RBMessage message, int progress);

    void onError(RBMessage message, int code, String error);
}
