package com.alibaba.mobileim.lib.presenter.cloud;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.YWConversation;

import java.util.List;

/**
 * Loads the latest messages of the account's conversations from the cloud. The load callback
 * gets (time, Map of conversation id to its messages, query type); the insert callback hears when
 * the batch was written to the local store.
 */
public interface ICloudConversationManager {

    void setInsertBatchMsgsToDBCallback(IWxCallback callback);

    void loadRecentMessage(int count, List<YWConversation> conversations, IWxCallback callback);
}
