/*
 * Declares the full IM contract: setup and login, drafts, recent conversations, history, unread
 * counts, single-chat and tribe sending, forwarding, tribe management, and deletion, retry and
 * withdrawal. Conversations and tribes are passed as Object, so an implementation must cast them
 * to its own SDK types. Results come back three ways: sends return an RBMessage at once, lookups
 * such as getConversation, getContact and getTribe report through this package's callback
 * interfaces, and other events go to the IMMessageListener given to registerListener. Single-chat
 * and tribe operations come in separate pairs, keyed by a String conversationId or a long tribeId.
 */
package com.alibaba.android.rainbow_infrastructure.message.callback;

import android.app.Application;

import androidx.annotation.NonNull;

import com.alibaba.android.rainbow_infrastructure.im.bean.MessageContentBean;
import com.alibaba.android.rainbow_infrastructure.im.bean.RBMessage;
import com.alibaba.android.rainbow_infrastructure.im.bean.TribeMemberForAt;
import com.alibaba.android.rainbow_infrastructure.realm.bean.ChatSessionBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 一切IM操作的定义接口
 */
public interface IMService {

    void init(Application application, int type);

    void login(String userId, String password, String appKey);

    void logined();

    boolean isLogined();

    boolean isRecentConversationInited();

    void logout();

    /**
     * Drafts are read from a conversation Object but saved and cleared by conversationId; the
     * tribe draft methods below do the same with a long tribeId.
     */
    String getDraftContent(Object conversation);

    void saveDraft(String conversationId, String content, long time);

    void clearDraft(String conversationId);

    String getTribeDraftContent(Object conversation);

    void saveTribeDraft(long tribeId, String content, long time);

    void clearTribeDraft(long tribeId);

    void queryRecentMessage();

    List<ChatSessionBean> getRecentConversations();

    List<MessageContentBean> getRecentMessage();

    RBMessage getLastMessage(Object conversation);

    RBMessage getLastTribeMessage(Object conversation);

    long getUserID();

    long getLoginedOpenID();

    void getConversation(long openId, boolean create, ConversationCallback callback);

    /**
     * Returns nothing, so results can only come back through a listener or callback; the overload
     * without count leaves the size to the implementation.
     */
    void queryConversationHistory(String conversationId, int count);

    void queryConversationHistory(String conversationId);

    /**
     * Takes no id, so which history it extends depends on state the implementation kept from an
     * earlier query.
     */
    void loadMoreConversationHistroy();

    void markAllReadedWithConversation(Object conversation);

    void forwardOtherMsg(long targetId, List<Object> messages);

    void forwardMsg(long targetId, Object message);

    void forwardMsgs(long targetId, ArrayList<Object> messages);

    int getConversationUnreadCount(@NonNull Object conversation);

    int getTribeUnreadCount(@NonNull Object conversation);

    int getAllUnreadMsgCount();

    boolean checkHasUnreadAtMsgs(Object conversation, long time);

    void forwardMessageToTribe(long tribeId, Object message);

    void forwardMessagesToTribe(long tribeId, ArrayList<Object> messages);

    /**
     * Tribe sends take sizes and dimensions as ints and return the built RBMessage; unlike
     * single-chat sends, they carry no extInfo map, except sendTribeShareMsg.
     */
    RBMessage sendTribeGifMsg(long tribeId, String path, String url, int width, int height, int size);

    RBMessage sendTribeAudioMsg(long tribeId, String path, int duration, int size);

    RBMessage sendTribeImgMsg(long tribeId, String path, int width, int height, int size);

    /**
     * Contact callbacks come as an add and remove pair, while registerListener has no matching
     * remove in this interface.
     */
    void addContactCallback(ContactCallback callback);

    void removeContactCallback(ContactCallback callback);

    void removeConversation(Object conversation);

    void queryTribeHistory(long tribeId, int count);

    void queryTribeHistory(long tribeId);

    void loadMoreTribeHistory();

    void markTribeAllReaded(long tribeId);

    void deleteTribeConversation(long tribeId);

    boolean hasNewTribeMsgAfterTime(Object conversation, long time);

    void clearContactInfoCache(String userId);

    void registerListener(IMMessageListener listener);

    void getContact(@NonNull List<Long> userIds, @NonNull ContactQueryCallback callback);

    void deleteTribeMessage(@NonNull RBMessage message);

    void deleteTribeAllMessage(long tribeId);

    void getTribeMembers(long tribeId, @NonNull TribeQueryCallback callback);

    boolean isOfficalTribe(long tribeId);

    boolean isLanLanFansTribe(long tribeId);

    RBMessage sendTribeLocalMsg(long tribeId, String content);

    RBMessage sendTribeShareMsg(long tribeId, Map<String, String> extInfo);

    RBMessage sendTribeTextMsg(long tribeId, String text);

    RBMessage sendTribeVideoMsg(long tribeId, String videoPath, String thumbPath, int duration, int width, int height, int size);

    /**
     * Single-chat sends address a non-null List of receiver ids and accept an extInfo map for
     * extra fields.
     */
    RBMessage sendAudioMsg(@NonNull List<Long> receivers, String path, int duration, int size, Map<String, String> extInfo);

    RBMessage sendGifMsg(@NonNull List<Long> receivers, String path, String url, int width, int height, int size, Map<String, String> extInfo);

    RBMessage sendImgMsg(@NonNull List<Long> receivers, String path, int width, int height, int size, Map<String, String> extInfo);

    RBMessage sendVideoMsg(@NonNull List<Long> receivers, String videoPath, String thumbPath, int duration, int width, int height, int size, Map<String, String> extInfo);

    RBMessage sendTextMsg(@NonNull List<Long> receivers, String text, Map<String, String> extInfo);

    RBMessage sendShareMsg(@NonNull List<Long> receivers, Map<String, String> extInfo);

    /**
     * Mentions are passed as TribeMemberForAt entries; the at-all variant takes only the text.
     */
    RBMessage sendTribeAtMsg(long tribeId, String text, List<TribeMemberForAt> members);

    RBMessage sendTribeAtAllMsg(long tribeId, String text);

    /**
     * Tribe changes that take a TribeOperationCallback report through its matching method, while
     * modifyTribeCheckMode and updateNotification return no result.
     */
    void createTribe(String name, String icon, String notice, List<Long> members, TribeOperationCallback callback);

    void inviteToJoinTribe(@NonNull List<Long> userIds, long tribeId, TribeOperationCallback callback);

    void modifyTribeCheckMode(long tribeId, String checkMode);

    void updateTribeTitle(Object tribe, String title, TribeOperationCallback callback);

    void expelMember(long tribeId, String userId, String nick, TribeOperationCallback callback);

    void updateNotification(long tribeId, boolean enabled);

    /**
     * The status comes back as a single boolean through QueryCompletedCallback.
     */
    void queryNotificationStatus(long tribeId, QueryCompletedCallback callback);

    /**
     * Retry and withdraw each have single-chat and tribe variants that take a non-null RBMessage.
     */
    void retryMessage(@NonNull RBMessage message);

    void retryTribeMessage(@NonNull RBMessage message);

    /**
     * Unlike the other single-chat sends, this one names a single receiver id rather than a list.
     */
    RBMessage sendLocalMsg(long receiverId, String content, Map<String, String> extInfo);

    void deleteContactAllMessage(String conversationId);

    void deleteConversationItem(String conversationId);

    void deleteMessage(@NonNull RBMessage message);

    void withdrawMessage(@NonNull RBMessage message);

    void withdrawTribeMessage(@NonNull RBMessage message);

    void markConversationAllReaded(@NonNull String conversationId);

    void setMsgReallyReadedState(@NonNull RBMessage message);

    void addTribe(long tribeId, TribeOperationCallback callback);

    void getTribe(long tribeId, @NonNull TribeQueryCallback callback);

    /**
     * Unlike most queries here, this returns its RBMessage list directly rather than through a
     * callback.
     */
    List<RBMessage> queryUnreadAtMsgFromTribe(long tribeId, String userId, int count);

}
