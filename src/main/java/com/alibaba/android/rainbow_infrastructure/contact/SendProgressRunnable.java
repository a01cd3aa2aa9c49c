/*
 * Logs one progress step of an outgoing message and passes it to onSendProgress on the main
 * thread. That method updates the still-pending RBMessage and tells the listener.
 */
package com.alibaba.android.rainbow_infrastructure.contact;

import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.wukong.im.Message;

class SendProgressRunnable implements Runnable{
    final SendCallback callback;
    final Message message;
    final int progress;
    SendProgressRunnable(SendCallback callback, Message message, int progress) {
        this.callback = callback;
        this.message = message;
        this.progress = progress;
    }

    @Override
    public void run() {
        LogUtils.i("IMPaaSMsg", "getSendWxCallback onProgress " + message.messageId() + ", localId " + message.localId() + ", progress " + progress);
        callback.owner.onSendProgress(message, progress);
    }
}
