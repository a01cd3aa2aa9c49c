/*
 * Extends YWCloudManager with cloud message loads for a conversation. It offers loads by time and
 * count, paging back from a last time, a variant keyed by a list of messages, and fetches around
 * one message's send time. Each call reports through a UI IWxCallback; most also take an
 * AutoCloudChatNotify that hears automatic syncs start and finish.
 */
package com.alibaba.mobileim.lib.presenter.cloud;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.cloud.YWCloudManager;
import com.alibaba.mobileim.conversation.YWMessage;

import java.util.List;

/**
 * Loads a conversation's messages from the cloud: the latest ones, older ones, the context of one
 * message, and the account's cloud state.
 */
public interface ICloudMessageManager extends YWCloudManager {

    void cancelLoadMessage(String sessionId, Object extra, AutoCloudChatNotify notify, IWxCallback callback);

    void getCloudState(IWxCallback callback);

    void getCloudMessages(IWxCallback uiCallBack, AutoCloudChatNotify notify, long time, int count);

    void loadMoreCloudMessages(IWxCallback uiCallBack, AutoCloudChatNotify notify, long lastTime, int count);

    /**
     * This getCloudMessages overload works from a list of YWMessage and a latestTime, where the
     * other works from a single time and count.
     */
    void getCloudMessages(IWxCallback uiCallBack, AutoCloudChatNotify notify, List<YWMessage> messageList,
            boolean needAttacement, String aposevidence, boolean reverse, boolean spareAc,
            boolean spareMasterWw, boolean spareMasterAc, long latestTime);

    void getCloudMsgContextMsgs(IWxCallback uiCallBack, boolean fetchForward, int backRange, long msgSendTime,
            String msgSendUerId, long filterTime, int messageCount);

    /**
     * recycleManager and cancelLoadMessage are the only calls here that end or cancel work rather
     * than load it.
     */
    void recycleManager();

    void onlySyncMsgAndSave(long queryTime, long minCloudMessageTime, int count, IWxCallback uiCallBack);
}
