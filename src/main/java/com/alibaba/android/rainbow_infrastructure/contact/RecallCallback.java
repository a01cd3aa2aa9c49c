/*
 * Receives the outcome of a recallMessage call started by withdrawMessage or withdrawTribeMessage.
 * It posts the outcome to the owner's main-thread handler as RecallSuccessRunnable or
 * RecallErrorRunnable, keeping the raw message and its RBMessage together, and ignores progress.
 */
package com.alibaba.android.rainbow_infrastructure.contact;

import com.alibaba.android.rainbow_infrastructure.im.bean.RBMessage;
import com.alibaba.wukong.Callback;
import com.alibaba.wukong.im.Message;

class RecallCallback implements Callback<Void> {
    final IMPaaSMessageService owner;
    final Message message;
    final RBMessage rbMessage;

    RecallCallback(IMPaaSMessageService owner, Message message, RBMessage rbMessage) {
        this.owner = owner;
        this.message = message;
        this.rbMessage = rbMessage;
    }

    @Override
    public void onException(final String s, final String s1) {
        owner.handler.post(new RecallErrorRunnable(this, s, s1));
    }

    @Override
    public void onSuccess(Void aVoid) {
        owner.handler.post(new RecallSuccessRunnable(this));
    }

    @Override
    public void onProgress(Void aVoid, int i) {

    }
}
