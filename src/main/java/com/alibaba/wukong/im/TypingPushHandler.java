/*
 * Handles pushes on the "typing" topic by passing the ExtensionList payload to
 * ConversationNotifier, then acknowledging.
 */
package com.alibaba.wukong.im;

import com.alibaba.wukong.base.AckUtils;
import com.selrovel.idl.client.push.ReceiverMessageHandler;

public class TypingPushHandler extends ReceiverMessageHandler {
    public TypingPushHandler() {
        super("typing", ExtensionList.class);
    }

    public void handleTyping(ExtensionList typing, AckCallback ack) {
        // Unlike the device-status handler, a null payload is still dispatched and acknowledged.
        ConversationNotifier.dispatchTyping(typing);

        AckUtils.ackSuccess(ack);
    }

    @Override
    public void onReceived(Object data, AckCallback ack) {
        handleTyping((ExtensionList) data, ack);
    }
}
