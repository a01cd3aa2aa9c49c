/*
 * Completes a successful send on the main thread: onSendSuccess first, then forwardMsg for each
 * further single-chat target.
 */
package com.alibaba.android.rainbow_infrastructure.contact;

import com.alibaba.wukong.im.Message;

class SendSuccessRunnable implements  Runnable {

    final SendCallback callback;
    final Message message;
    SendSuccessRunnable(SendCallback callback, Message message) {
        this.callback = callback;
        this.message = message;
    }

    @Override
    public void run() {
        callback.owner.logIm("getSendWxCallback onSuccess localId " + message.localId() + ", id " + message.messageId());
        callback.owner.onSendSuccess(message);
        if (callback.targetIds != null) {
            // Index 0 was the send's own target, so the loop starts at 1. Targets [11, 22, 33]
            // give forwardMsg calls to 22 and 33, made only after the send to 11 succeeded.
            for (int i = 1; i < callback.targetIds.length; i++) {
                callback.owner.forwardMsg(callback.targetIds[i], message);
            }
        }
    }
}
