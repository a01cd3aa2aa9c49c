package com.alibaba.wukong.im;

import com.alibaba.wukong.Callback;
import com.alibaba.wukong.CallbackUtils;
import com.alibaba.wukong.base.RPCBaseRequestHandler;
import com.alibaba.wukong.idl.im.client.IDLConversationService;
import com.alibaba.wukong.utils.Utils;
import com.selrovel.idl.client.ServiceFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A conversation as the conversation store keeps it (one row of "tbconversation"). Reads return
 * the stored fields; operations go to the server through ConversationApi/MessageRpc and are then
 * applied to the store, and callbacks are delivered on the main thread.
 */
public class ConversationImpl implements Conversation {
    private static final long serialVersionUID = 1L;

    String conversationKey;
    long tagBits;
    int conversationType;
    String displayTitle;
    transient Message latestMsg;
    long lastMessageId;
    String iconUrl;
    int unreadCount;
    String draftText;
    ConversationStatus conversationStatus = ConversationStatus.NORMAL;
    int totalMemberCount;
    Map<String, String> extensionMap;
    Map<String, String> privateExtensionMap;
    long createdTime;
    long lastModifyTime;
    boolean notificationEnabled = true;
    Map<String, String> localExtraMap;
    long topTime;
    long extraTime;
    int extraCount;
    int localFlags;
    boolean hasAtMe;

    /**
     * Builds a conversation from the server's ChatItem; null without chat info.
     */
    public static ConversationImpl fromSessionInfo(ChatItem item, long openId) {
        if (item == null || item.chat == null) {
            return null;
        }
        ChatInfo chat = item.chat;
        ConversationImpl conv = new ConversationImpl();
        conv.conversationKey = chat.conversationId;
        conv.conversationType = Utils.intValue(chat.type);
        conv.conversationStatus = ConversationStatus.fromValue(Utils.intValue(chat.status));
        conv.displayTitle = chat.title;
        conv.iconUrl = chat.icon;
        conv.extensionMap = chat.extension;
        conv.privateExtensionMap = chat.properties;
        conv.createdTime = Utils.longValue(chat.createdAt);
        conv.lastModifyTime = Utils.longValue(chat.lastModified);
        conv.tagBits = Utils.longValue(chat.sequence);
        conv.notificationEnabled = Utils.intValue(chat.mute) == 0;
        conv.topTime = Utils.intValue(chat.top);
        conv.totalMemberCount = chat.openIds == null ? 0 : chat.openIds.size();
        if (item.members != null && !item.members.isEmpty()) {
            MessageEnvelope last = item.members.get(item.members.size() - 1);
            MessageImpl message = MessageConverter.toMessage(last, openId, conv);
            if (message != null) {
                conv.latestMsg = message;
                conv.lastMessageId = message.messageId;
            }
        }
        return conv;
    }

    /**
     * True for a conversation shown in the list (status NORMAL).
     */
    public static boolean isActive(ConversationImpl conversation) {
        return conversation != null && conversation.conversationStatus == ConversationStatus.NORMAL;
    }

    public static boolean isHiddenOrOffline(ConversationImpl conversation) {
        return conversation != null && (conversation.conversationStatus == ConversationStatus.HIDE
                || conversation.conversationStatus == ConversationStatus.OFFLINE);
    }

    /**
     * True when the user is out of the conversation (quit, kicked out, or it was disbanded), so
     * nothing can be sent to it.
     */
    public static boolean isJoined(Conversation conversation) {
        ConversationStatus status = conversation.status();
        return status == ConversationStatus.QUIT || status == ConversationStatus.KICKOUT
                || status == ConversationStatus.DISBAND;
    }

    /**
     * A conversation with a tag keeps its deleted messages marked instead of removing them.
     */
    public boolean hasSpecialTag() {
        return tagBits != 0;
    }

    @Override
    public String conversationId() {
        return conversationKey;
    }

    @Override
    public String title() {
        return displayTitle;
    }

    @Override
    public int type() {
        return conversationType;
    }

    /**
     * The other member of a one-to-one chat ("a:b"), 0 for any other conversation.
     */
    @Override
    public long getPeerId() {
        if (conversationType != ConversationType.CHAT || conversationKey == null) {
            return 0;
        }
        String[] ids = conversationKey.split(":");
        if (ids.length != 2) {
            return 0;
        }
        long me = ImContext.getInstance().getOpenId();
        long first = Utils.toLong(ids[0]);
        return first == me ? Utils.toLong(ids[1]) : first;
    }

    @Override
    public String extension(String key) {
        return extensionMap == null ? null : extensionMap.get(key);
    }

    @Override
    public String privateExtension(String key) {
        return privateExtensionMap == null ? null : privateExtensionMap.get(key);
    }

    @Override
    public int unreadMessageCount() {
        return unreadCount;
    }

    @Override
    public ConversationStatus status() {
        return conversationStatus;
    }

    @Override
    public long createdAt() {
        return createdTime;
    }

    @Override
    public boolean isNotificationEnabled() {
        return notificationEnabled;
    }

    @Override
    public boolean hasAtMeMessage() {
        return hasAtMe;
    }

    @Override
    public long getTop() {
        return topTime;
    }

    @Override
    public long tag() {
        return tagBits;
    }

    @Override
    public void updateLocalExtras(Map<String, String> extras) {
        Map<String, String> merged = localExtraMap == null ? new HashMap<String, String>()
                : new HashMap<String, String>(localExtraMap);
        if (extras != null) {
            merged.putAll(extras);
        }
        localExtraMap = merged;
        store().updateLocalExtras(conversationKey, merged);
    }

    @Override
    public String localExtra(String key) {
        return localExtraMap == null ? null : localExtraMap.get(key);
    }

    @Override
    public String draftMessage() {
        return draftText;
    }

    @Override
    public void updateDraftMessage(String draft) {
        draftText = draft;
        store().updateDraft(conversationKey, draft);
    }

    @Override
    public int totalMembers() {
        return totalMemberCount;
    }

    @Override
    public Message latestMessage() {
        return latestMsg;
    }

    @Override
    public long getLastModify() {
        return lastModifyTime;
    }

    @Override
    public void updateNotification(final boolean off, final Callback<Void> callback) {
        ServiceFactory.get(IDLConversationService.class).updateNotificationOff(conversationKey, off ? 1 : 0,
                new RPCBaseRequestHandler<Void>(new Then<Void>(callback) {
                    @Override
                    void apply(Void result) {
                        store().updateNotification(conversationKey, !off);
                    }
                }) {
                });
    }

    @Override
    public void updateExtension(final Map<String, String> extension, Callback<Void> callback) {
        ServiceHub.getInstance().getConversationApi().updateExtByKeys(conversationKey, extension, new Then<Void>(callback) {
            @Override
            void apply(Void result) {
                Map<String, String> merged = extensionMap == null ? new HashMap<String, String>()
                        : new HashMap<String, String>(extensionMap);
                if (extension != null) {
                    merged.putAll(extension);
                }
                store().updateExt(conversationKey, merged);
            }
        });
    }

    @Override
    public void updatePrivateExtension(final Map<String, String> extension, Callback<Void> callback) {
        ServiceHub.getInstance().getConversationApi().updateMemberExtension(conversationKey, extension, new Then<Void>(callback) {
            @Override
            void apply(Void result) {
                privateExtensionMap = extension;
                android.content.ContentValues values = new android.content.ContentValues();
                values.put("privateExt", Utils.toJsonString(extension));
                store().updateByCid(conversationKey, values);
                ConversationNotifier.notifyPrivateExtensionChanged(ConversationImpl.this);
            }
        });
    }

    @Override
    public void stayOnTop(boolean top, Callback<Long> callback) {
        ServiceHub.getInstance().getConversationApi().setTop(conversationKey, top, new Then<Long>(callback) {
            @Override
            void apply(Long result) {
                store().updateTop(conversationKey, Utils.longValue(result));
            }
        });
    }

    @Override
    public void disband(Callback<Void> callback) {
        ServiceHub.getInstance().getConversationApi().disband(conversationKey, new Then<Void>(callback) {
            @Override
            void apply(Void result) {
                store().updateStatus(conversationKey, ConversationStatus.DISBAND);
            }
        });
    }

    @Override
    public void quit(Message silentMessage, Callback<Void> callback) {
        MessageSendModel info = silentMessage == null ? null : MessageConverter.convertMessage((MessageImpl) silentMessage);
        ServiceHub.getInstance().getConversationApi().quit(conversationKey, Boolean.FALSE, info, new Then<Void>(callback) {
            @Override
            void apply(Void result) {
                store().updateStatus(conversationKey, ConversationStatus.QUIT);
            }
        });
    }

    @Override
    public void clear(Callback<Void> callback) {
        ServiceHub.getInstance().getConversationApi().clearConversation(conversationKey, new Then<Void>(callback) {
            @Override
            void apply(Void result) {
                ServiceHub.getInstance().getMessageCache().clearMessages(conversationKey);
                ConversationNotifier.notifyClearMessage(ConversationImpl.this);
            }
        });
    }

    @Override
    public void remove() {
        ConversationServiceImpl.getInstance().removeConversations(null, conversationKey);
    }

    @Override
    public void resetUnreadCount() {
        ConversationServiceImpl.getInstance().resetUnreadCount(conversationKey);
    }

    @Override
    public void sync() {
        ServiceHub.getInstance().getConversationApi().getById(conversationKey, new Callback<ConversationImpl>() {
            @Override
            public void onSuccess(ConversationImpl result) {
                store().merge(result);
            }

            @Override
            public void onException(String code, String reason) {
            }

            @Override
            public void onProgress(ConversationImpl data, int progress) {
            }
        });
    }

    @Override
    public void listPreviousLocalMessages(Message message, int contentTypes, int type, long tag, Callback<List<Message>> callback) {
        listLocal(message, false, callback);
    }

    @Override
    public void listNextLocalMessages(Message message, int contentTypes, int type, long tag, Callback<List<Message>> callback) {
        listLocal(message, true, callback);
    }

    private void listLocal(final Message message, final boolean forward, final Callback<List<Message>> callback) {
        ImContext.getInstance().getReadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                List<MessageImpl> list = ServiceHub.getInstance().getMessageCache()
                        .loadMessagesFromDb(conversationKey, (MessageImpl) message, Integer.MAX_VALUE, forward);
                CallbackUtils.onSuccess(callback, toMessages(list));
            }
        });
    }

    @Override
    public void getLocalMessageCount(final Message message, int type, long tag, boolean inTag, final Callback<Integer> callback) {
        ImContext.getInstance().getReadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                int count = ServiceHub.getInstance().getMessageCache()
                        .countMessages(conversationKey, (MessageImpl) message, null, 0, false);
                CallbackUtils.onSuccess(callback, count);
            }
        });
    }

    @Override
    public void getMessage(final long msgId, final Callback<Message> callback) {
        ImContext.getInstance().getRpcExecutor().execute(new Runnable() {
            @Override
            public void run() {
                MessageImpl local = ServiceHub.getInstance().getMessageCache().getMessage(conversationKey, msgId);
                if (local != null) {
                    CallbackUtils.onSuccess(callback, (Message) local);
                    return;
                }
                ServiceHub.getInstance().getMessageRpc().getMessageById(msgId, conversationKey, new Then<MessageImpl>(null) {
                    @Override
                    public void onSuccess(MessageImpl result) {
                        CallbackUtils.onSuccess(callback, (Message) result);
                    }

                    @Override
                    public void onException(String code, String reason) {
                        CallbackUtils.onException(callback, code, reason);
                    }
                });
            }
        });
    }

    @Override
    public void listPreviousMessages(Message message, int count, Callback<List<Message>> callback) {
        listMessages((MessageImpl) message, count, false, callback);
    }

    @Override
    public void listNextMessages(Message message, int count, Callback<List<Message>> callback) {
        listMessages((MessageImpl) message, count, true, callback);
    }

    /**
     * Stored messages when the store holds a full page next to the cursor; otherwise the page is
     * asked from the server and merged into the store. A failed request falls back to what the
     * store holds.
     */
    private void listMessages(final MessageImpl cursor, final int count, final boolean forward,
                              final Callback<List<Message>> callback) {
        ImContext.getInstance().getRpcExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final List<MessageImpl> local = ServiceHub.getInstance().getMessageCache()
                        .loadMessagesFromDb(conversationKey, cursor, count, forward);
                if (local != null && local.size() >= count) {
                    CallbackUtils.onSuccess(callback, toMessages(local));
                    return;
                }
                ServiceHub.getInstance().getMessageRpc().listMessages(conversationKey, cursor, forward, count,
                        new Then<List<MessageImpl>>(null) {
                            @Override
                            public void onSuccess(List<MessageImpl> result) {
                                List<MessageImpl> merged = result == null || result.isEmpty() ? result
                                        : ServiceHub.getInstance().getMessageCache()
                                        .mergeMessages(conversationKey, cursor, result, !forward);
                                CallbackUtils.onSuccess(callback, toMessages(merged != null ? merged : result));
                            }

                            @Override
                            public void onException(String code, String reason) {
                                if (local != null) {
                                    CallbackUtils.onSuccess(callback, toMessages(local));
                                } else {
                                    CallbackUtils.onException(callback, code, reason);
                                }
                            }
                        });
            }
        });
    }

    @Override
    public void updateTitle(final String title, Message message, Callback<Void> callback) {
        MessageSendModel info = message == null ? null : MessageConverter.convertMessage((MessageImpl) message);
        ServiceHub.getInstance().getConversationApi().updateTitle(conversationKey, title, info, new Then<Void>(callback) {
            @Override
            void apply(Void result) {
                store().updateTitle(conversationKey, title);
            }
        });
    }

    @Override
    public void sendTypingEvent(TypingCommand command, TypingType type) {
        ServiceHub.getInstance().getConversationApi().sendTyping(conversationKey, command, type, null);
    }

    /**
     * Pinned conversations first (latest pin first), then by last change, newest first.
     */
    @Override
    public int compareTo(Conversation other) {
        if (getTop() != other.getTop()) {
            return getTop() > other.getTop() ? -1 : 1;
        }
        long a = getLastModify();
        long b = other.getLastModify();
        return a == b ? 0 : (a > b ? -1 : 1);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ConversationImpl && android.text.TextUtils.equals(conversationKey, ((ConversationImpl) o).conversationKey);
    }

    @Override
    public int hashCode() {
        return conversationKey == null ? 0 : conversationKey.hashCode();
    }

    private static ConversationCache store() {
        return ServiceHub.getInstance().getConversationStore();
    }

    private static List<Message> toMessages(List<MessageImpl> list) {
        List<Message> result = new ArrayList<Message>();
        if (list != null) {
            result.addAll(list);
        }
        return result;
    }

    /**
     * Applies a server result to the store, then reports it to the caller on the main thread.
     */
    private abstract static class Then<T> implements Callback<T> {
        private final Callback<T> callback;

        Then(Callback<T> callback) {
            this.callback = callback;
        }

        void apply(T result) {
        }

        @Override
        public void onSuccess(T result) {
            apply(result);
            CallbackUtils.onSuccess(callback, result);
        }

        @Override
        public void onException(String code, String reason) {
            CallbackUtils.onException(callback, code, reason);
        }

        @Override
        public void onProgress(T data, int progress) {
        }
    }
}
