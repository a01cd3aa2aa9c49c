/*
 * Turns the engine's forwarded copies into RBMessages on the main thread and files each one under
 * the forward target. Each copy updates the recent store and is delivered to the listener as if it
 * had been received; the whole batch is then reported through onForwardSuccess. A null or empty
 * list does nothing, and the final callback is skipped too.
 */
package com.alibaba.android.rainbow_infrastructure.contact;

import com.alibaba.android.rainbow_infrastructure.im.convert.RBMessageConverter;
import com.alibaba.android.rainbow_infrastructure.im.bean.RBMessage;
import com.alibaba.wukong.im.Message;

import java.util.ArrayList;
import java.util.List;

class ForwardSuccessRunnable implements Runnable{
    final ForwardCallback callback;
    final List messages;

    ForwardSuccessRunnable(ForwardCallback callback, List messages) {
        this.callback = callback;
        this.messages = messages;
    }

    @Override
    public void run() {
        if (messages != null && messages.size() != 0) {
            List<RBMessage> rbMessageList = new ArrayList<>();
            for (int i = 0; i < messages.size(); i++) {
                Message message = (Message) messages.get(i);
                RBMessage rbMessage = RBMessageConverter.transformMessage(message);
                // Tribe copies get the numeric tribe id. Single-chat copies get the target as a
                // string, and because deliverMessage is called with true, that string becomes the
                // contact's open id.
                if (rbMessage.isTribe()) {
                    rbMessage.setTribeId(callback.targetId);
                } else {
                    rbMessage.setTargetId(Long.toString(callback.targetId));
                }
                // 2 is the same value the owner calls statusSent.
                rbMessage.setHasSend(2);
                callback.owner.recentStore.refreshForwardMessage(rbMessage);
                rbMessageList.add(rbMessage);
                callback.owner.deliverMessage(rbMessage, message, true);
            }
            if (callback.owner.listener != null) {
                callback.owner.listener.onForwardSuccess(callback.tribe, String.valueOf(callback.targetId), rbMessageList);
            }
        }
    }
}
