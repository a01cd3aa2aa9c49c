package com.alibaba.mobileim.lib.presenter.cloud;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.lib.model.message.Message;

import java.util.List;

/**
 * Hears when an automatic sync of a conversation's cloud messages starts and when it ends with
 * its result code and the messages it brought.
 */
public interface AutoCloudChatNotify {

    void onStartAutoSync(IWxCallback callback);

    void onFinishSync(String conversationId, int code, List<Message> messages, IWxCallback callback);
}
