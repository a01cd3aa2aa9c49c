package com.alibaba.mobileim.lib.presenter.message;

import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.YWMessage;

/**
 * Sends the messages the kit answers with by itself (the response to an auto reply); its
 * listener hears that a message list got a new item or that items changed.
 */
public interface IMessagePresenter {

    void sendAutoReplyRsp(EgoAccount account, YWMessage message, long timeout, IWxCallback callback);

    interface IMessageListener {

        boolean onItemUpdated();

        boolean onItemComing();

        boolean onItemChanged();
    }
}
