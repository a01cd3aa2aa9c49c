/*
 * Keeps one in-memory list of summaries built from IM engine conversations, guarded by the
 * instance lock. queryRecentMsg replaces the whole list and hands the matching sessions to the
 * contact callbacks. The refresh entry points rebuild a single conversation's entry, and
 * deleteConversation removes one; each change re-sorts by send time where needed and calls
 * notifyRefresh. notifyRefresh snapshots the count and the list, then posts them to the main
 * thread. Callers may run on any thread, so every read of the list goes through a synchronized
 * method. Profile data for one-to-one chats comes from Realm, looked up by the peer's open id.
 */
package com.alibaba.android.rainbow_infrastructure.recent_message;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.android.rainbow_infrastructure.im.bean.MessageContentBean;
import com.alibaba.android.rainbow_infrastructure.im.bean.RBMessage;
import com.alibaba.android.rainbow_infrastructure.im.convert.RBMessageConverter;
import com.alibaba.android.rainbow_infrastructure.message.callback.ContactCallback;
import com.alibaba.android.rainbow_infrastructure.message.callback.RecentMessageCallback;
import com.alibaba.android.rainbow_infrastructure.realm.RealmManager;
import com.alibaba.android.rainbow_infrastructure.realm.bean.ChatSessionBean;
import com.alibaba.android.rainbow_infrastructure.realm.bean.UserInfo;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.wukong.Callback;
import com.alibaba.wukong.im.Conversation;
import com.alibaba.wukong.im.ConversationService;
import com.alibaba.wukong.im.IMEngine;
import com.alibaba.wukong.im.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import io.realm.Realm;

/**
 * The recent-conversation list of the logged-in user: one MessageContentBean per conversation
 * (latest message, unread count, draft), newest first, rebuilt from the IM engine's conversations
 * and kept up to date by the IM service as messages come and go. Every change is reported to the
 * listener on the main thread with the total unread count.
 */
public class RecentMessageManager {
    private static final String TAG = "RecentMessageManager";
    /**
     * Conversation type the engine uses for tribes (group chats).
     */
    private static final int TYPE_TRIBE = 2;
    /**
     * Tribes shown with the official and the fans badge. The ids of these tribes are not known to
     * this code, so no tribe is counted as one.
     */
    private static final Set<Long> OFFICIAL_TRIBES = new HashSet<>();
    private static final Set<Long> FANS_TRIBES = new HashSet<>();

    /**
     * Created lazily by getInstance under the class lock, so there is one manager per process.
     */
    private static RecentMessageManager instance;

    /**
     * Listener calls go through this handler, so onRefresh runs on the main thread whichever
     * thread changed the list.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Newest first after each change. refreshConversation replaces any entry with the same
     * conversation id rather than adding a second one.
     */
    private final List<MessageContentBean> messages = new ArrayList<>();
    /**
     * Copy-on-write, so callbacks can be added or removed while a notification loop iterates
     * without a ConcurrentModificationException.
     */
    private final List<ContactCallback> contactCallbacks = new CopyOnWriteArrayList<>();
    private RecentMessageCallback listener;
    /**
     * IM open id of the current user, 0 after logout; toBean passes it as a string to
     * getAtMsgType.
     */
    private long openId;
    /**
     * Volatile because it is written inside the listConversations callback and by logout, and read
     * through isInited from any thread.
     */
    private volatile boolean inited;

    private RecentMessageManager() {
    }

    public static synchronized RecentMessageManager getInstance() {
        if (instance == null) {
            instance = new RecentMessageManager();
        }
        return instance;
    }

    public static boolean isOfficalTribe(long tribeId) {
        return OFFICIAL_TRIBES.contains(tribeId);
    }

    public static boolean isLanLanFansTribe(long tribeId) {
        return FANS_TRIBES.contains(tribeId);
    }

    /**
     * Starts the list for the user with this IM open id and loads it from the engine.
     */
    public void init(Application application, long openId) {
        // openId must be set before querying, because toBean reads it for every conversation it
        // builds.
        this.openId = openId;
        queryRecentMsg();
    }

    public boolean isInited() {
        return inited;
    }

    public void logout() {
        // The flag drops first, then the list is emptied under the lock, so the listener receives
        // an empty list with count 0.
        inited = false;
        openId = 0;
        synchronized (this) {
            messages.clear();
        }
        notifyRefresh();
    }

    public void setListener(RecentMessageCallback listener) {
        this.listener = listener;
    }

    public void addContactChangeCallback(ContactCallback callback) {
        // A callback already present is not added again, so it still gets one call per event.
        if (callback != null && !contactCallbacks.contains(callback)) {
            contactCallbacks.add(callback);
        }
    }

    public void removeContactChangeCallback(ContactCallback callback) {
        contactCallbacks.remove(callback);
    }

    /**
     * Reloads every conversation from the engine; the list is inited once this has answered.
     */
    public void queryRecentMsg() {
        // On success the list is replaced wholesale, so conversations missing from the answer
        // disappear from it.
        IMEngine.getIMService(ConversationService.class).listConversations(new Callback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversations) {
                // Beans and sessions are built outside the lock, since building one reads Realm
                // for each one-to-one chat.
                List<MessageContentBean> beans = new ArrayList<>();
                List<ChatSessionBean> sessions = new ArrayList<>();
                if (conversations != null) {
                    for (Conversation conversation : conversations) {
                        beans.add(toBean(conversation));
                        sessions.add(toSession(conversation));
                    }
                }
                synchronized (RecentMessageManager.this) {
                    messages.clear();
                    messages.addAll(beans);
                    sortMessages();
                }
                // Set after the list is filled, so a caller that sees isInited true finds the
                // loaded list.
                inited = true;
                for (ContactCallback callback : contactCallbacks) {
                    callback.onContactsCreate(sessions);
                }
                notifyRefresh();
            }

            @Override
            public void onException(String code, String reason) {
                LogUtils.e(TAG, "queryRecentMsg failed: " + code + " " + reason);
                // A failed load still counts as inited; the previous list is kept (empty on a
                // first load) and the listener is still notified.
                inited = true;
                notifyRefresh();
            }

            @Override
            public void onProgress(List<Conversation> conversations, int progress) {
            }
        }, 0, 0);
    }

    public synchronized List<MessageContentBean> getMessages() {
        // Returns a copy, so callers can iterate or keep it while the list changes.
        return new ArrayList<>(messages);
    }

    public synchronized List<ChatSessionBean> getConversations() {
        List<ChatSessionBean> sessions = new ArrayList<>();
        for (MessageContentBean bean : messages) {
            Object conversation = bean.getConversation();
            if (conversation instanceof Conversation) {
                // Sessions are rebuilt from the stored Conversation, so nick and avatar reflect
                // Realm now rather than when the entry was made.
                sessions.add(toSession((Conversation) conversation));
            }
        }
        return sessions;
    }

    /**
     * Unread messages over all conversations whose notification is on.
     */
    public synchronized int getUnreadChatCount() {
        // For example, entries with 3 unread (notification on) and 5 unread (notification off)
        // give 3.
        int count = 0;
        for (MessageContentBean bean : messages) {
            if (bean.isNotificationEnabled()) {
                count += bean.getUnreadCount();
            }
        }
        return count;
    }

    /**
     * A message was received or sent: its conversation moves to the top with the message shown.
     */
    public void addMessage(RBMessage message) {
        if (message == null) {
            return;
        }
        // Only the message's conversation is rebuilt. A message without an engine Conversation
        // leaves the list alone but still reaches the callbacks.
        refreshConversation(message.getConversation());
        for (ContactCallback callback : contactCallbacks) {
            callback.onNewMessageAdd(message);
        }
    }

    public void refreshForwardMessage(RBMessage message) {
        if (message != null) {
            refreshConversation(message.getConversation());
        }
    }

    /**
     * Rebuilding the conversation lets the shown latest message become whatever the engine now
     * reports.
     */
    public void deleteMessage(RBMessage message) {
        if (message != null) {
            refreshConversation(message.getConversation());
        }
    }

    public void refreshMessageWhenSendSuccess(Message message) {
        if (message != null) {
            refreshConversation(message.conversation());
        }
    }

    public void refreshMessageWhenSendFailed(Message message) {
        if (message != null) {
            refreshConversation(message.conversation());
        }
    }

    public void refreshMessageWhenDraft(Conversation conversation) {
        refreshConversation(conversation);
    }

    public void onTitleChange(Conversation conversation) {
        refreshConversation(conversation);
    }

    public void handleMarkAllReaded(Conversation conversation) {
        refreshConversation(conversation);
    }

    /**
     * Drops the conversation from the list; notify false leaves the listener untold.
     */
    public void deleteConversation(Conversation conversation, boolean notify) {
        if (conversation == null) {
            return;
        }
        synchronized (this) {
            // Matched by conversation id rather than by object, so another Conversation instance
            // for the same chat still removes the entry.
            int index = indexOf(conversation.conversationId());
            if (index >= 0) {
                messages.remove(index);
            }
        }
        if (notify) {
            notifyRefresh();
        }
    }

    private void refreshConversation(Object conversation) {
        // Accepts Object so RBMessage conversations can pass straight in; anything that is not an
        // engine Conversation, null included, is ignored.
        if (!(conversation instanceof Conversation)) {
            return;
        }
        // Built before taking the lock because it may read Realm.
        MessageContentBean bean = toBean((Conversation) conversation);
        synchronized (this) {
            int index = indexOf(bean.getConversationId());
            // Remove-then-add keeps one entry per conversation; the sort then places it by send
            // time, at the top when it is the newest.
            if (index >= 0) {
                messages.remove(index);
            }
            messages.add(bean);
            sortMessages();
        }
        notifyRefresh();
    }

    private int indexOf(String conversationId) {
        for (int i = 0; i < messages.size(); i++) {
            if (TextUtils.equals(messages.get(i).getConversationId(), conversationId)) {
                return i;
            }
        }
        return -1;
    }

    private void sortMessages() {
        // Descending by send time, so 20 sorts before 10. Collections.sort is stable, so entries
        // with equal times keep their current order.
        Collections.sort(messages, (a, b) -> Long.compare(b.getSendTime(), a.getSendTime()));
    }

    private void notifyRefresh() {
        // Count and copy are each taken now under the lock, so the posted call delivers values
        // from this moment even if the list changes before it runs.
        final int count = getUnreadChatCount();
        final List<MessageContentBean> list = getMessages();
        mainHandler.post(() -> {
            // listener is read when the posted task runs, so a listener set or cleared in between
            // decides who hears this refresh.
            if (listener != null) {
                listener.onRefresh(count, list);
            }
        });
    }

    private MessageContentBean toBean(Conversation conversation) {
        MessageContentBean bean = new MessageContentBean();
        // Tribes are told apart by the engine's conversation type alone.
        boolean tribe = conversation.type() == TYPE_TRIBE;
        bean.setConversation(conversation);
        bean.setConversationId(conversation.conversationId());
        bean.setConversationType(RBMessageConverter.getConversationType(conversation));
        bean.setCvsStatus(RBMessageConverter.getConversationStatus(conversation));
        bean.setTribeMsg(tribe);
        bean.setNotificationEnabled(conversation.isNotificationEnabled());
        bean.setUnreadCount(conversation.unreadMessageCount());
        // Last-modified time is only a fallback; the latest message's time replaces it below when
        // there is one.
        bean.setSendTime(conversation.getLastModify());
        if (tribe) {
            // The conversation id is parsed as the tribe id; a non-numeric id gives 0.
            bean.setTribeId(parseLong(conversation.conversationId()));
            bean.setUserName(conversation.title());
            bean.setAvatarPath(RBMessageConverter.transformTribe(conversation).getTribeIcon());
        } else {
            long peer = conversation.getPeerId();
            bean.setOpenId(peer);
            // Looked up in Realm by the peer's open id. When the peer is unknown, user id, name
            // and avatar stay unset here and may be filled from the peer's last message below.
            UserInfo user = findUser(peer);
            if (user != null) {
                bean.setUserId(String.valueOf(user.getUid()));
                bean.setUserName(user.getName());
                bean.setAvatarPath(user.getAvatar());
            }
        }
        Message latest = conversation.latestMessage();
        if (latest != null) {
            RBMessage rb = RBMessageConverter.transformMessage(latest, tribe,
                    RBMessageConverter.transformSendState(latest.status(), latest));
            bean.setContent(rb.getContent());
            bean.setSubType(rb.getSubType());
            bean.setMsgId(rb.getMsgId());
            bean.setMsgLocalId(rb.getLocalId());
            bean.setSendState(rb.getHasSend());
            bean.setSendTime(rb.getTime());
            // Only a message whose senderId equals the peer id fills these. A non-empty author id
            // always overrides, while name and avatar fill only what Realm left empty.
            if (!tribe && latest.senderId() == conversation.getPeerId()) {
                // The peer's own message carries the peer's app id, name and avatar.
                if (!TextUtils.isEmpty(rb.getAuthorUserId())) {
                    bean.setUserId(rb.getAuthorUserId());
                }
                if (TextUtils.isEmpty(bean.getUserName())) {
                    bean.setUserName(rb.getAuthorUserName());
                }
                if (TextUtils.isEmpty(bean.getAvatarPath())) {
                    bean.setAvatarPath(rb.getAuthorAvater());
                }
            }
        }
        // A non-empty draft overrides the latest message text: content becomes the draft and the
        // draft flag is set, while the send time still comes from the message.
        String draft = conversation.draftMessage();
        if (!TextUtils.isEmpty(draft)) {
            bean.setDraft(true);
            bean.setContent(draft);
        }
        // The current user's open id goes in as a decimal string, e.g. 12345 becomes "12345", and
        // 0 after logout becomes "0".
        bean.setAtMsgType(RBMessageConverter.getAtMsgType(conversation, String.valueOf(openId)));
        return bean;
    }

    private ChatSessionBean toSession(Conversation conversation) {
        ChatSessionBean session = new ChatSessionBean();
        boolean tribe = conversation.type() == TYPE_TRIBE;
        session.setTribe(tribe);
        // Tribes use the parsed tribe id and open id 0; one-to-one chats use the peer id for both.
        session.setId(tribe ? parseLong(conversation.conversationId()) : conversation.getPeerId());
        session.setOpenId(tribe ? 0 : conversation.getPeerId());
        session.setSenderTime(conversation.getLastModify());
        Message latest = conversation.latestMessage();
        if (latest != null) {
            session.setLastMsgId(latest.messageId());
        }
        if (tribe) {
            session.setNickName(conversation.title());
        } else {
            UserInfo user = findUser(conversation.getPeerId());
            if (user != null) {
                session.setNickName(user.getName());
                session.setAvatar(user.getAvatar());
            }
        }
        return session;
    }

    /**
     * The stored profile of the user with this IM open id, detached from Realm; null if unknown.
     */
    private UserInfo findUser(long impaasId) {
        // A Realm is opened for each lookup and closed in finally, so no Realm instance outlives
        // the call.
        Realm realm = null;
        try {
            realm = RealmManager.getInstance().getRealm();
            if (realm == null) {
                return null;
            }
            UserInfo user = realm.where(UserInfo.class).equalTo("impaasId", impaasId).findFirst();
            // copyFromRealm detaches the result, so it stays usable after the Realm is closed
            // below and on other threads.
            return user == null ? null : realm.copyFromRealm(user);
        } catch (Exception e) {
            LogUtils.e(TAG, "findUser " + impaasId + " failed: " + e);
            return null;
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    /**
     * Null, non-numeric input and values outside the range of long all give 0.
     */
    private static long parseLong(String value) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
