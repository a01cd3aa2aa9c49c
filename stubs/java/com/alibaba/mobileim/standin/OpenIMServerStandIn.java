// Stand-in for the OpenIM server side of the IM kit (login, message delivery, profiles): it
// answers in-process. Logins succeed, a sent message is kept in the sender's conversation and
// handed to the peer's core when one is open in this process, and profiles come from what the
// app's profile callback and the messages told the kit; a user is online while a core of theirs
// is logged in in this process.
package com.alibaba.mobileim.standin;

import com.alibaba.mobileim.IYWP2PPushListener;
import com.alibaba.mobileim.IYWTribePushListener;
import com.alibaba.mobileim.YWAccount;
import com.alibaba.mobileim.YWIMCore;
import com.alibaba.mobileim.YWLoginParam;
import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.cloud.contact.YWProfileInfo;
import com.alibaba.mobileim.channel.service.WXContextManager;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.utility.AccountInfoTools;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.IYWContactHeadClickListener;
import com.alibaba.mobileim.contact.IYWCrossContactProfileCallback;
import com.alibaba.mobileim.contact.IYWOnlineContact;
import com.alibaba.mobileim.contact.YWAppContactImpl;
import com.alibaba.mobileim.contact.YWContactFactory;
import com.alibaba.mobileim.contact.YWContactManager;
import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.conversation.IYWMessageListener;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationBody;
import com.alibaba.mobileim.conversation.YWConversationCreater;
import com.alibaba.mobileim.conversation.YWConversationDraft;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageBody;
import com.alibaba.mobileim.conversation.YWMessageDegradeInfo;
import com.alibaba.mobileim.conversation.YWMessageLoader;
import com.alibaba.mobileim.conversation.YWMessageSender;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.conversation.YWP2PConversationBody;
import com.alibaba.mobileim.conversation.YWPushInfo;
import com.alibaba.mobileim.gingko.presenter.contact.YWContactManagerImpl;
import com.alibaba.mobileim.lib.presenter.account.Account;
import com.alibaba.mobileim.login.IYWConnectionListener;
import com.alibaba.mobileim.login.IYWLoginService;
import com.alibaba.mobileim.login.YWLoginState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class OpenIMServerStandIn {

    private static final AtomicLong sMsgIds = new AtomicLong(1);
    /** The logged-in cores of this process by app key and user id: where messages are delivered. */
    private static final Map<String, Core> sOnline = new HashMap<String, Core>();

    public static YWMessage newMessage(int subType, YWMessageBody body) {
        return new Msg(sMsgIds.getAndIncrement(), subType, body);
    }

    static String conversationIdOf(String appKey, String userId) {
        return AccountInfoTools.getLongUserId(appKey, userId);
    }

    /** A contact known by id, app key, name and avatar. */
    public static class Person implements IYWContact {
        final String userId;
        final String appKey;
        String showName;
        String avatarPath;

        Person(String userId, String appKey) {
            this.userId = userId;
            this.appKey = appKey;
        }

        public String getUserId() {
            return userId;
        }

        public String getAppKey() {
            return appKey;
        }

        public String getShowName() {
            return showName;
        }

        public String getAvatarPath() {
            return avatarPath;
        }
    }

    public static class Msg extends YWMessage {
        private final long msgId;
        private final int subType;
        private final long timeMillis = System.currentTimeMillis();
        private final Map<String, String> exInfo = new HashMap<String, String>();
        private YWMessageBody body;
        private String conversationId;
        private String authorUserId;
        private String authorAppKey;
        private String authorName;
        private YWMessageType.SendState sendState = YWMessageType.SendState.init;
        private int readStatus;
        private boolean needSave = true;
        private boolean local;
        private YWPushInfo pushInfo;
        private YWMessageDegradeInfo degradeInfo;

        Msg(long msgId, int subType, YWMessageBody body) {
            this.msgId = msgId;
            this.subType = subType;
            this.body = body;
        }

        Msg copyFor(String conversationId) {
            Msg copy = new Msg(msgId, subType, body);
            copy.exInfo.putAll(exInfo);
            copy.conversationId = conversationId;
            copy.authorUserId = authorUserId;
            copy.authorAppKey = authorAppKey;
            copy.authorName = authorName;
            copy.degradeInfo = degradeInfo;
            copy.sendState = YWMessageType.SendState.sended;
            return copy;
        }

        public long getMsgId() {
            return msgId;
        }

        public int getSubType() {
            return subType;
        }

        public long getTime() {
            return timeMillis / 1000;
        }

        public long getTimeInMillisecond() {
            return timeMillis;
        }

        public String getConversationId() {
            return conversationId;
        }

        public String getAuthorId() {
            return authorUserId == null ? null : conversationIdOf(authorAppKey, authorUserId);
        }

        public String getAuthorUserId() {
            return authorUserId;
        }

        public String getAuthorAppkey() {
            return authorAppKey;
        }

        public String getAuthorName() {
            return authorName;
        }

        public String getAuthorUserName() {
            return authorName != null ? authorName : authorUserId;
        }

        public void setMessageAuthor(IYWContact sender) {
            if (sender != null) {
                authorUserId = sender.getUserId();
                authorAppKey = sender.getAppKey();
                authorName = sender.getShowName();
            }
        }

        public String getContent() {
            return body == null ? null : body.getContent();
        }

        public void setContent(String content) {
            if (body == null) {
                body = new YWMessageBody();
            }
            body.setContent(content);
        }

        public YWMessageBody getMessageBody() {
            return body;
        }

        public YWMessageType.SendState getHasSend() {
            return sendState;
        }

        public int getMsgReadStatus() {
            return readStatus;
        }

        public void setMsgReadStatus(int readStatus) {
            this.readStatus = readStatus;
        }

        public int getAtFlag() {
            return 0;
        }

        public boolean getNeedSave() {
            return needSave;
        }

        public void setNeedSave(boolean needSave) {
            this.needSave = needSave;
        }

        public void setIsLocal(boolean isLocal) {
            this.local = isLocal;
        }

        public Map<String, String> getMsgExInfo() {
            return exInfo;
        }

        public void setPushInfo(YWPushInfo pushInfo) {
            this.pushInfo = pushInfo;
        }

        public void addMsgExInfo(String key, String value) {
            exInfo.put(key, value);
        }

        public void setDegradeInfo(YWMessageDegradeInfo degradeInfo) {
            this.degradeInfo = degradeInfo;
        }

        public YWMessageDegradeInfo getDegradeInfo() {
            return degradeInfo;
        }
    }

    /** A one-to-one conversation of a core: its messages in time order, unread count and draft. */
    public static class Conv extends YWConversation implements YWMessageLoader, YWMessageSender {
        private final Core core;
        private final Person peer;
        private final YWP2PConversationBody body;
        private final List<YWMessage> messages = new CopyOnWriteArrayList<YWMessage>();
        private YWConversationDraft draft = new YWConversationDraft();
        private int unread;
        private boolean timeVisible = true;
        private long operationTime = System.currentTimeMillis();

        Conv(Core core, Person peer) {
            this.core = core;
            this.peer = peer;
            this.body = new YWP2PConversationBody(peer);
        }

        public List<YWMessage> getMessages() {
            return Collections.unmodifiableList(messages);
        }

        public String getConversationId() {
            return conversationIdOf(peer.appKey, peer.userId);
        }

        public YWConversationType getConversationType() {
            return YWConversationType.P2P;
        }

        public YWConversationBody getConversationBody() {
            return body;
        }

        public YWMessage getLastestMessage() {
            return messages.isEmpty() ? null : messages.get(messages.size() - 1);
        }

        public String getLatestContent() {
            YWMessage last = getLastestMessage();
            if (last == null || last.getMessageBody() == null) {
                return "";
            }
            YWMessageBody lastBody = last.getMessageBody();
            return lastBody.getSummary() != null ? lastBody.getSummary() : lastBody.getContent();
        }

        public String getLatestMessageAuthorAppKey() {
            YWMessage last = getLastestMessage();
            return last == null ? null : last.getAuthorAppkey();
        }

        public long getLatestTime() {
            YWMessage last = getLastestMessage();
            return last == null ? 0 : last.getTime();
        }

        public long getLatestTimeInMillisecond() {
            YWMessage last = getLastestMessage();
            return last == null ? 0 : last.getTimeInMillisecond();
        }

        public long getLatestOperationTime() {
            return operationTime;
        }

        public int getUnreadCount() {
            return unread;
        }

        public boolean isTop() {
            return false;
        }

        public YWConversationDraft getConversationDraft() {
            return draft;
        }

        public void setConversationDraft(YWConversationDraft draft) {
            this.draft = draft;
        }

        public void saveDraft() {
            operationTime = System.currentTimeMillis();
        }

        public boolean isMessageTimeVisible() {
            return timeVisible;
        }

        public void setMessageTimeVisible(boolean visible) {
            timeVisible = visible;
        }

        public YWMessageLoader getMessageLoader() {
            return this;
        }

        public YWMessageSender getMessageSender() {
            return this;
        }

        public List<YWMessage> loadMessage(int count, IWxCallback callback) {
            List<YWMessage> loaded = new ArrayList<YWMessage>(messages.subList(Math.max(0, messages.size() - count), messages.size()));
            if (callback != null) {
                callback.onSuccess(loaded);
            }
            return loaded;
        }

        public void deleteMessage(YWMessage message) {
            messages.remove(message);
        }

        public void deleteAllMessage() {
            messages.clear();
        }

        /**
         * The message is kept here as sent by the logged-in user (unless it names its author, as
         * local messages do), then handed to the peer's core when that one is logged in.
         */
        public void sendMessage(YWMessage message, long timeout, IWxCallback callback) {
            Msg msg = (Msg) message;
            if (msg.authorUserId == null) {
                msg.authorUserId = core.userId;
                msg.authorAppKey = core.appKey;
            }
            msg.conversationId = getConversationId();
            msg.sendState = YWMessageType.SendState.sending;
            if (core.state != YWLoginState.success) {
                msg.sendState = YWMessageType.SendState.failed;
                messages.add(msg);
                if (callback != null) {
                    callback.onError(-1, "not logged in");
                }
                return;
            }
            messages.add(msg);
            msg.sendState = YWMessageType.SendState.sended;
            if (!msg.local) {
                Core peerCore;
                synchronized (sOnline) {
                    peerCore = sOnline.get(peer.appKey + peer.userId);
                }
                if (peerCore != null && peerCore != core) {
                    peerCore.receive(core.self, msg);
                }
            }
            if (callback != null) {
                callback.onSuccess(msg);
            }
        }

        void receive(Msg msg) {
            messages.add(msg);
            unread++;
            for (IYWMessageListener listener : messageListeners) {
                listener.onItemComing();
            }
        }

        private final List<IYWMessageListener> messageListeners = new CopyOnWriteArrayList<IYWMessageListener>();

        public void reSendMsg(YWMessage message, long timeoutInSeconds, IWxCallback callback) {
            messages.remove(message);
            sendMessage(message, timeoutInSeconds, callback);
        }

        /** The count messages before (queryOlder) or after the local time (seconds), oldest first. */
        public List<YWMessage> loadMessage(int count, long msgLocalTime, boolean queryOlder, IWxCallback callback) {
            List<YWMessage> loaded = new ArrayList<YWMessage>();
            for (YWMessage m : messages) {
                if (queryOlder ? m.getTime() <= msgLocalTime : m.getTime() >= msgLocalTime) {
                    loaded.add(m);
                }
            }
            if (loaded.size() > count) {
                loaded = queryOlder ? loaded.subList(loaded.size() - count, loaded.size()) : loaded.subList(0, count);
            }
            loaded = new ArrayList<YWMessage>(loaded);
            if (callback != null) {
                callback.onSuccess(loaded);
            }
            return loaded;
        }

        /** Every message is loaded here already: the callback gets all of them. */
        public void loadMoreMessage(int count, IWxCallback callback) {
            if (callback != null) {
                callback.onSuccess(new ArrayList<YWMessage>(messages));
            }
        }

        public void loadMoreMessage(IWxCallback callback) {
            loadMoreMessage(messages.size(), callback);
        }

        public List<YWMessage> loadMsgContext(YWMessage msg, int overCount, int downCount, IWxCallback callback) {
            int index = messages.indexOf(msg);
            List<YWMessage> context = index < 0 ? new ArrayList<YWMessage>() : new ArrayList<YWMessage>(
                    messages.subList(Math.max(0, index - overCount), Math.min(messages.size(), index + downCount + 1)));
            if (callback != null) {
                callback.onSuccess(context);
            }
            return context;
        }

        private List<YWMessage> ofSubType(int subType) {
            List<YWMessage> found = new ArrayList<YWMessage>();
            for (YWMessage m : messages) {
                if (m.getSubType() == subType) {
                    found.add(m);
                }
            }
            return found;
        }

        /** The image messages (sub type 1). */
        public void loadAllImageMessage(IWxCallback callback) {
            if (callback != null) {
                callback.onSuccess(ofSubType(1));
            }
        }

        /** The custom messages (sub type 66). */
        public void loadAllCustomMessage(IWxCallback callback, long msgId) {
            if (callback != null) {
                callback.onSuccess(ofSubType(66));
            }
        }

        /** Messages here mention no one (one-to-one chats): the lists are empty. */
        public void loadAtMessages(int count, IWxCallback callback) {
            if (callback != null) {
                callback.onSuccess(new ArrayList<YWMessage>());
            }
        }

        public void loadAtMessages(YWMessage message, int count, IWxCallback callback) {
            loadAtMessages(count, callback);
        }

        public void loadAtMessages(YWMessage message, int start, int count, IWxCallback callback) {
            loadAtMessages(count, callback);
        }

        public void loadLatestMessagesFromDB(int count, long localTime, IWxCallback callback) {
            loadMessage(count, localTime, true, callback);
        }

        /** Messages are kept in memory here, so a changed message is stored already. */
        public void updateMessageTODB(YWMessage message) {
        }

        public void addMessageListener(IYWMessageListener listener) {
            messageListeners.add(listener);
        }

        public void removeMessageListener(IYWMessageListener listener) {
            messageListeners.remove(listener);
        }
    }

    /** The IM core of one account. */
    public static class Core extends YWIMCore implements YWAccount, IYWLoginService, IYWConversationService, YWConversationCreater {
        final String userId;
        final String appKey;
        final Person self;
        volatile YWLoginState state = YWLoginState.idle;
        private final Map<String, Conv> conversations = new HashMap<String, Conv>();
        private final List<IYWConnectionListener> connectionListeners = new CopyOnWriteArrayList<IYWConnectionListener>();
        private final List<IYWP2PPushListener> pushListeners = new CopyOnWriteArrayList<IYWP2PPushListener>();
        private final List<IYWTribePushListener> tribePushListeners = new CopyOnWriteArrayList<IYWTribePushListener>();
        private final Contacts contacts = new Contacts();
        /** The kit's account of this user: made on the first login, with its managers. */
        private volatile Account account;

        public Core(String userId, String appKey) {
            this.userId = userId;
            this.appKey = appKey;
            this.self = new Person(userId, appKey);
        }

        public String getLoginUserId() {
            return userId;
        }

        public String getAppKey() {
            return appKey;
        }

        public YWLoginState getLoginState() {
            return state;
        }

        public IYWLoginService getLoginService() {
            return this;
        }

        public IYWConversationService getConversationService() {
            return this;
        }

        public YWContactManager getContactService() {
            return contacts;
        }

        public YWContactManager getContactManager() {
            return contacts;
        }

        public Account getWxAccount() {
            return account;
        }

        public void addConnectionListener(IYWConnectionListener listener) {
            connectionListeners.add(listener);
        }

        public void removeConnectionListener(IYWConnectionListener listener) {
            connectionListeners.remove(listener);
        }

        public void login(YWLoginParam param, IWxCallback callback) {
            if (param == null || !userId.equals(param.getUserId())) {
                if (callback != null) {
                    callback.onError(-1, "login param does not name this account");
                }
                return;
            }
            if (account == null) {
                account = new Account(new EgoAccount(WXContextManager.getInstance().getWXContext(getLongLoginUserId())),
                        AccountInfoTools.getPrefix(appKey));
                account.setYWAccount(this);
                account.initManager(getUserContext());
            }
            state = YWLoginState.success;
            synchronized (sOnline) {
                sOnline.put(appKey + userId, this);
            }
            if (callback != null) {
                callback.onSuccess(userId);
            }
        }

        public void logout(IWxCallback callback) {
            state = YWLoginState.idle;
            synchronized (sOnline) {
                sOnline.remove(appKey + userId);
            }
            if (callback != null) {
                callback.onSuccess();
            }
        }

        public YWConversationCreater getConversationCreater() {
            return this;
        }

        public synchronized YWConversation createConversationIfNotExist(String peerUserId) {
            return conversationWith(contacts.person(peerUserId, appKey));
        }

        synchronized Conv conversationWith(Person peer) {
            String id = conversationIdOf(peer.appKey, peer.userId);
            Conv conv = conversations.get(id);
            if (conv == null) {
                conv = new Conv(this, peer);
                conversations.put(id, conv);
            }
            return conv;
        }

        /** Latest first. */
        public synchronized List<YWConversation> getConversationList() {
            List<YWConversation> list = new ArrayList<YWConversation>(conversations.values());
            Collections.sort(list, (a, b) -> Long.compare(b.getLatestTimeInMillisecond(), a.getLatestTimeInMillisecond()));
            return list;
        }

        public synchronized YWConversation getConversationByConversationId(String conversationId) {
            return conversations.get(conversationId);
        }

        public synchronized int getAllUnreadCount() {
            int count = 0;
            for (Conv conv : conversations.values()) {
                count += conv.getUnreadCount();
            }
            return count;
        }

        public void markReaded(YWConversation conversation) {
            if (conversation instanceof Conv) {
                ((Conv) conversation).unread = 0;
            }
        }

        public void forwardMsgToContact(IYWContact contact, YWMessage message, IWxCallback callback) {
            if (contact == null || message == null) {
                if (callback != null) {
                    callback.onError(-1, "no contact or message");
                }
                return;
            }
            Msg copy = ((Msg) message).copyFor(null);
            copy.authorUserId = null;
            copy.sendState = YWMessageType.SendState.init;
            conversationWith(contacts.person(contact.getUserId(), contact.getAppKey())).sendMessage(copy, 0, callback);
        }

        public void addP2PPushListener(IYWP2PPushListener listener) {
            pushListeners.add(listener);
        }

        public void removeP2PPushListener(IYWP2PPushListener listener) {
            pushListeners.remove(listener);
        }

        /** Kept; this server has no tribes, so it pushes no tribe messages. */
        public void addTribePushListener(IYWTribePushListener listener) {
            tribePushListeners.add(listener);
        }

        public void removeTribePushListener(IYWTribePushListener listener) {
            tribePushListeners.remove(listener);
        }

        /** The conversations are all here already: the callback gets the latest count of them. */
        public void getRecentConversations(int count, boolean isRefresh, boolean isManual, IWxCallback callback) {
            List<YWConversation> list = getConversationList();
            if (callback != null) {
                callback.onSuccess(new ArrayList<YWConversation>(list.subList(0, Math.min(count, list.size()))));
            }
        }

        /** This server has one-to-one conversations only. */
        public YWConversation getTribeConversation(long tribeId) {
            return null;
        }

        /** This server has one-to-one conversations only. */
        public YWConversation createTribeConversation(long tribeId) {
            return null;
        }

        /** Every conversation here is in the list already, ordered by its latest message. */
        public void updateConversationPositionInCvsList(YWConversation conversation) {
        }

        void receive(Person sender, Msg msg) {
            Person known = contacts.person(sender.userId, sender.appKey);
            if (known.showName == null) {
                known.showName = sender.showName;
            }
            Conv conv = conversationWith(known);
            conv.receive(msg.copyFor(conv.getConversationId()));
            List<YWMessage> arrived = new ArrayList<YWMessage>(conv.getMessages().subList(conv.getMessages().size() - 1, conv.getMessages().size()));
            for (IYWP2PPushListener listener : pushListeners) {
                listener.onPushMessage(known, arrived);
            }
        }

        /** Profiles: the app's callback first, then what the kit knows. */
        class Contacts extends YWContactManagerImpl {
            private final Map<String, Person> people = new HashMap<String, Person>();
            private final Map<String, Integer> msgRecFlags = new HashMap<String, Integer>();
            private IYWContactHeadClickListener headClickListener;
            private IYWCrossContactProfileCallback profileCallback;

            synchronized Person person(String userId, String appKey) {
                Person person = people.get(appKey + userId);
                if (person == null) {
                    person = new Person(userId, appKey);
                    people.put(appKey + userId, person);
                }
                return person;
            }

            public IYWContactHeadClickListener getContactHeadClickListener() {
                return headClickListener;
            }

            public IYWContact getContactProfileInfo(String userId, String appKey) {
                if (profileCallback != null) {
                    IYWContact contact = profileCallback.onFetchContactInfo(userId, appKey);
                    if (contact != null) {
                        return contact;
                    }
                }
                synchronized (this) {
                    return people.get(appKey + userId);
                }
            }

            public void fetchUserProfiles(List<String> userIds, IWxCallback callback) {
                List<YWProfileInfo> profiles = new ArrayList<YWProfileInfo>();
                for (String id : userIds) {
                    IYWContact contact = getContactProfileInfo(id, appKey);
                    YWProfileInfo info = new YWProfileInfo();
                    info.userId = id;
                    if (contact != null) {
                        info.nick = contact.getShowName();
                        info.icon = contact.getAvatarPath();
                    }
                    profiles.add(info);
                }
                if (callback != null) {
                    callback.onSuccess(profiles);
                }
            }

            public void setContactHeadClickListener(IYWContactHeadClickListener listener) {
                headClickListener = listener;
            }

            public void setCrossContactProfileCallback(IYWCrossContactProfileCallback callback) {
                profileCallback = callback;
            }

            public void notifyContactProfileUpdate(String userId, String appKey) {
                IYWContact contact = profileCallback == null ? null : profileCallback.onFetchContactInfo(userId, appKey);
                if (contact != null) {
                    Person person = person(userId, appKey);
                    person.showName = contact.getShowName();
                    person.avatarPath = contact.getAvatarPath();
                }
                super.notifyContactProfileUpdate(userId, appKey);
            }

            /** Online (0) is a user whose core is logged in in this process. */
            public void syncCrossContactsOnlineStatus(List<IYWContact> contacts, IWxCallback callback) {
                Map<YWAppContactImpl, IYWOnlineContact> states = new HashMap<YWAppContactImpl, IYWOnlineContact>();
                for (IYWContact contact : contacts) {
                    final boolean online;
                    synchronized (sOnline) {
                        online = sOnline.containsKey(contact.getAppKey() + contact.getUserId());
                    }
                    states.put(YWContactFactory.createAPPContactImpl(contact.getUserId(), contact.getAppKey()), new IYWOnlineContact() {
                        public int getOnlineStatus() {
                            return online ? 0 : 1;
                        }
                    });
                }
                if (callback != null) {
                    callback.onSuccess(states);
                }
            }

            public synchronized void clearContactInfoCache(String userId, String appKey) {
                Person person = people.get(appKey + userId);
                if (person != null) {
                    person.showName = null;
                    person.avatarPath = null;
                }
            }

            public synchronized int getMsgRecFlagForContact(String userId, String appKey) {
                Integer flag = msgRecFlags.get(appKey + userId);
                return flag == null ? 0 : flag;
            }

            public int getMsgRecFlagForContact(IYWContact contact) {
                return getMsgRecFlagForContact(contact.getUserId(), contact.getAppKey());
            }

            public void setContactMsgRecType(IYWContact contact, int msgRecType, int timeout, IWxCallback callback) {
                synchronized (this) {
                    msgRecFlags.put(contact.getAppKey() + contact.getUserId(), msgRecType);
                }
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        }
    }
}
