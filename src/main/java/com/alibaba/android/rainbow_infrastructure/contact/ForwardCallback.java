/*
 * Receives the IM engine's result for forwarding messages to one target, given by targetId and the
 * tribe flag. A success is handed to ForwardSuccessRunnable on the owner's main-thread handler.
 * onException and onProgress do nothing, so a failed forward causes no listener call.
 */
package com.alibaba.android.rainbow_infrastructure.contact;

import com.alibaba.wukong.Callback;
import com.alibaba.wukong.im.Message;

import java.util.List;

class ForwardCallback implements Callback<List<Message>> {
    final IMPaaSMessageService owner;
    final long targetId;
    final boolean tribe;

    ForwardCallback(IMPaaSMessageService owner, long targetId, boolean tribe) {
        this.owner = owner;
        this.targetId = targetId;
        this.tribe = tribe;
    }

    @Override
    public void onSuccess(List<Message> messages) {
        owner.handler.post(new ForwardSuccessRunnable(this, messages));
    }

    @Override
    public void onException(String s, String s1) {

    }

    @Override
    public void onProgress(List<Message> messages, int i) {

    }
}
