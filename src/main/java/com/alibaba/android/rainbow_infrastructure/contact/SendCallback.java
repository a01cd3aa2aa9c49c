/*
 * Receives the send events for one outgoing message and posts each to the owner's main-thread
 * handler as an error, success or progress runnable. targetIds holds all targets of a single-chat
 * send, but only the first received this send; SendSuccessRunnable forwards to the rest.
 */
package com.alibaba.android.rainbow_infrastructure.contact;

import com.alibaba.wukong.Callback;
import com.alibaba.wukong.im.Message;

class SendCallback implements Callback<Message> {
    final IMPaaSMessageService owner;

    final Long[] targetIds;
    final Message message;

    SendCallback(IMPaaSMessageService owner, Long[] targetIds, Message message) {
        this.owner = owner;
        this.targetIds = targetIds;
        this.message = message;
    }

    @Override
    public void onException(String s, String s1) {
        owner.handler.post(new SendErrorRunnable(this, s, s1));
    }

    @Override
    public void onSuccess(final Message message) {
        // A null success result is dropped, so the message stays in the owner's pending list.
        if(message == null) {
            return;
        }
        owner.handler.post(new SendSuccessRunnable(this, message));
    }

    @Override
    public void onProgress(final Message message, final int i) {
        owner.handler.post(new SendProgressRunnable(this, message, i));
    }
}
