package com.alibaba.mobileim.lib.presenter.message;

import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.YWMessage;

/**
 * The kit's message presenter.
 */
public class MessagePresenter implements IMessagePresenter {

    /** Error code when the server has no service to take the message. */
    private static final int ERROR_NO_SERVICE = -1;

    /**
     * The response to an auto reply goes to the server's auto-reply service; the in-process server
     * stand-in has none, so the send fails.
     */
    @Override
    public void sendAutoReplyRsp(EgoAccount account, YWMessage message, long timeout, IWxCallback callback) {
        if (callback != null) {
            callback.onError(ERROR_NO_SERVICE, "no auto-reply service");
        }
    }
}
