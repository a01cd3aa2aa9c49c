package com.alibaba.mobileim.lib.presenter.conversation;

import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.IYWConversationUnreadChangeListener;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationDraft;
import com.alibaba.mobileim.conversation.YWMessage;

import java.util.List;

/**
 * The kit's side of a conversation: its id, name and icon, the input state sent to the peer,
 * the listeners of its unread count, the messages that mention (@) the user and their read
 * acks, the read state of its messages on the server, and its drafts; the conversation list
 * hears when a conversation adds or removes itself.
 */
public interface IConversation {

    String getConversationId();

    String getIcon();

    String getShowName();

    String getLatestMessageAuthorId();

    String getLatestEServiceContactId();

    void sendInputStatus(WXType.WXInpuState state);

    void addUnreadCountChangeListener(IUnreadCountChangeListener listener);

    void removeUnreadCountChangeListeners(IUnreadCountChangeListener listener);

    void addUnreadChangeListener(IYWConversationUnreadChangeListener listener);

    void removeUnreadChangeListener(IYWConversationUnreadChangeListener listener);

    void resetMessage(YWMessage msg);

    void asyncUpdateMsgToDB(YWMessage msg);

    boolean hasUnreadAtMsg();

    YWMessage getLatestUnreadAtMsg();

    void sendAtMsgReadAck(YWMessage msg, IWxCallback callback);

    void sendAtMsgReadAckBatch(List<YWMessage> msgs, IWxCallback callback);

    void getAtMsgReadUnReadCount(List<YWMessage> messages, IWxCallback callback);

    void getAtMsgReadUnReadCount(YWMessage message, IWxCallback callback);

    void getAtMsgReadUnreadList(YWMessage message, IWxCallback callback);

    void getAtMsgReadUnreadTribeMemberList(YWMessage message, IWxCallback callback);

    List<YWMessage> getAtMsgInConversation(String longUserId, int direction);

    List<YWMessage> getUnreadAtMsgInConversation(String longUserId);

    void updateAtMsgInConversationRead(String longUserId);

    void updateAtMsgRead(YWMessage message, String longUserId);

    void updateAtMsgsRead(List<YWMessage> messages, String longUserId);

    void setMsgReadedStatusToServer(YWMessage msg, IWxCallback callback);

    void setMsgReadedStatusToServer(List<YWMessage> msgs, IWxCallback callback);

    void getMsgReadedStatusFromServer(YWMessage msg, IWxCallback callback);

    void getMsgReadedStatusFromServer(List<YWMessage> msgs, IWxCallback callback);

    void updateMessageReadStatus(YWConversation conversation, long msgId);

    void addFailedInternalMessageLocally(YWConversation conversation, YWMessage message);

    YWConversationDraft createDraft();

    YWConversationDraft createDraft(String content, long localMsgId);

    interface IConversationListListener {

        void onSelfAdded(IConversation conversation);

        void onSelfRemoved(IConversation conversation);
    }
}
