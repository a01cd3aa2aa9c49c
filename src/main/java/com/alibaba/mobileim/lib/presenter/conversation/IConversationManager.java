/*
 * Adds to YWConversationManager the kit's own operations on an account's conversations: lookups
 * and removals by conversation object, list or id, read marking, keeping conversations on top, and
 * loads whose results arrive through an IWxCallback instead of a return value. Most listener kinds
 * come as add and remove pairs. The message life cycle and blacklist listeners instead come as a
 * set and get pair, which hold a single listener each.
 */
package com.alibaba.mobileim.lib.presenter.conversation;

import com.alibaba.mobileim.IYWMiscMsgListener;
import com.alibaba.mobileim.IYWPushListener;
import com.alibaba.mobileim.IYWTribePushListener;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.conversation.IYWConversationListener;
import com.alibaba.mobileim.conversation.IYWConversationUnreadChangeListener;
import com.alibaba.mobileim.conversation.IYWMessageLifeCycleListener;
import com.alibaba.mobileim.conversation.IYWSendMessageToContactInBlackListListener;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationManager;
import com.alibaba.mobileim.conversation.YWCustomConversationUpdateModel;
import com.alibaba.mobileim.lib.model.conversation.ConversationModel;
import com.alibaba.mobileim.xplugin.tribe.interfacex.IXTribeConversationManager;

import java.util.List;
import java.util.Set;

/**
 * The kit's conversation manager of an account: the conversation list (loaded, merged, removed,
 * marked read, kept on top), temp and custom conversations, and the listeners of pushes, unread
 * counts and message life.
 */
public interface IConversationManager extends YWConversationManager {

    /**
     * Takes a virtual ccode instead of a conversation id and returns the AMP child tribe
     * conversations found for it.
     */
    List<YWConversation> loadAMPChildTribeConversationFromVirtualCcode(String virtualCcode);

    List<YWConversation> getChildAmpTrileConversationList(String conversationId);

    void removeAmpConversation(YWConversation conversation);

    /**
     * Asynchronous: the outcome reaches the callback, not a return value.
     */
    void loadMoreConversations(IWxCallback callback);

    void removeConversation(YWConversation conversation);

    void removeConversation(List<YWConversation> conversations);

    /**
     * Removes by id; the other overloads take the conversation itself or a list of them.
     */
    void removeConversation(String conversationId);

    void removeAllConversation();

    YWConversation getConversation(String conversationId);

    long getConversationReadTimeStamp(IMsg msg, String conversationId);

    void setTop(YWConversation conversation, boolean top, IWxCallback callback);

    void addListener(IYWConversationListener listener);

    void removeListener(IYWConversationListener listener);

    void markAllReaded();

    void markAllRead(List<YWConversation> conversations);

    void markAllRead(YWConversation conversation);

    int getTotalUnreadMsgCount();

    void loadRecentConversationMessages(int count, IWxCallback callback);

    YWConversation createTempConversation(String conversationId, int conversationType);

    void addConversationListener(IYWPushListener listener);

    void removeConversationListener(IYWPushListener listener);

    void addTribePushListener(IYWTribePushListener listener);

    void removeTribePushListener(IYWTribePushListener listener);

    /**
     * count bounds how many conversations are asked for, isRefresh and isManual are passed along
     * as flags, and the result arrives through the callback.
     */
    void getRecentConversations(int count, boolean isRefresh, boolean isManual, IWxCallback callback);

    /**
     * The boolean tells whether the update was taken; the custom view variant below takes the same
     * update model.
     */
    boolean updateCustomConversation(YWCustomConversationUpdateModel customConversation);

    boolean updateCustomViewConversation(YWCustomConversationUpdateModel customViewConversation);

    void getLatestConversationMessages(IWxCallback callback);

    void addTotalUnreadChangeListener(IYWConversationUnreadChangeListener listener);

    void removeTotalUnreadChangeListener(IYWConversationUnreadChangeListener listener);

    /**
     * Being a Set, the returned collection holds each listener at most once.
     */
    Set<IYWConversationUnreadChangeListener> getTotalConversationUnreadChangeListeners();

    /**
     * One listener at a time through set and get, unlike the listener kinds with add and remove.
     */
    void setMessageLifeCycleListener(IYWMessageLifeCycleListener listener);

    IYWMessageLifeCycleListener getMessageLifeCycleListener();

    void setSendMessageToContactInBlackListListener(IYWSendMessageToContactInBlackListListener listener);

    IYWSendMessageToContactInBlackListListener getSendMessageToContactInBlackListListener();

    void addMiscMsgListener(IYWMiscMsgListener listener);

    void removeMiscMsgListener(IYWMiscMsgListener listener);

    IXTribeConversationManager getIXTribeConversationMgr();

    /**
     * Registers a listener whose onFinished is heard once a batch of cloud messages is written to
     * the local store.
     */
    void addBatchCloudMessageListener(IBatchCloudMessageListener listener);

    void removeBatchCloudMessageListener(IBatchCloudMessageListener listener);

    /**
     * Takes ConversationModel objects, the model the Conversation subclasses are built from,
     * instead of YWConversation instances.
     */
    void mergeConversations(List<ConversationModel> list);
}
