/*
 * Keeps the locally stored messages of each conversation in step with conversation state and
 * listeners, and puts per-conversation locking around every database change. After checking its
 * arguments, each method that takes a conversation id gets a lock from a static map shared by all
 * instances. Writers hold the write lock and most readers hold the read lock; write paths that
 * call other locking methods re-enter it. After a DAO write succeeds, most write methods update
 * the MessageImpl they were given, notify message listeners when the conversation is active, and
 * refresh or save the conversation's latest message through the conversation store. Flag bits 2
 * and 4 serve as cursor marks: loads stop at them, merges place them on a border message and
 * deletes move them to a neighbour. bulkInsertWithFlag is the only writer that runs without a
 * lock.
 */
package com.alibaba.wukong.im;

import android.content.ContentValues;
import android.text.TextUtils;

import com.alibaba.wukong.analytics.TraceLogger;
import com.alibaba.wukong.utils.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class MessageCache {
    /**
     * Holds one lock per conversation id, shared by every MessageCache instance because the map is
     * static. Entries are removed only by clear(), which drops all of them at once.
     */
    private static final ConcurrentHashMap<String, ConversationLock> conversationLocks = new ConcurrentHashMap<String, ConversationLock>();

    /**
     * Holder for a reentrant read/write lock. Because the write lock is reentrant, a method
     * holding it can call another locking method of this class, as deleteMessage does through
     * markNeighborCursor and updateFlag.
     */
    static class ConversationLock {
        protected final ReadWriteLock rwLock = new ReentrantReadWriteLock();

        private ConversationLock() {
        }
    }

    /**
     * Instance DAO used for instance calls; several other calls in this class go through static
     * MessageDao methods instead.
     */
    private MessageDao messageDao = new MessageDao();

    // 将cursor标志转移到相邻的消息上
    private void markNeighborCursor(String cid, MessageImpl msg) {
        // Moves a cursor mark off a message that is being deleted. Bit 2 is handed to the next
        // message in direction 1 and bit 4 to the one in direction -1. A message with neither bit
        // returns early, and bit 2 takes precedence when both are set.
        if (msg == null) {
            return;
        }
        int direct = -1;
        int marker = 4;
        if ((msg.flags & 2) != 0) {
            direct = 1;
            marker = 2;
        } else if ((msg.flags & 4) == 0) {
            return;
        }

        // With flags 2, the first search uses direction 1 and marker 2. If no message lies that
        // way, the second search goes in direction -1 and the marker flips to 4, so the mark lands
        // on whichever side still has a message.
        MessageImpl neighbor = messageDao.findAdjacentMessage(cid, msg, direct, null, false, msg.conversation);
        if (neighbor == null) {
            direct = -direct;
            if (direct == 1) {
                marker = 2;
            } else {
                marker = 4;
            }

            neighbor = messageDao.findAdjacentMessage(cid, msg, direct, null, false, msg.conversation);
        }

        // updateFlag replaces the neighbour's whole flags value with the marker, so any other bits
        // it held are cleared. It takes the conversation write lock again, which succeeds because
        // callers already hold it and the lock is reentrant.
        if (neighbor != null) {
            updateFlag(cid, neighbor, marker);
        }
    }

    private ConversationLock getConversationLock(String cid) {
        // The fast path allocates nothing. On a miss, two threads may each build a lock, but
        // putIfAbsent keeps only the first and the other thread adopts it, so every caller for a
        // cid shares one instance.
        ConversationLock lock = conversationLocks.get(cid);
        if (lock == null) {
            lock = new ConversationLock();
            ConversationLock prevLock = conversationLocks.putIfAbsent(cid, lock);
            if (prevLock != null) {
                lock = prevLock;
            }
        }
        return lock;
    }

    /**
     * Writes one message under the write lock and, when increased is true, updates the
     * conversation's visibility and unread count and fires message listeners. Returns false for an
     * empty cid, a null message or a failed write.
     */
    public boolean insertMessage(String conversationId, MessageImpl message, boolean increased) throws ImException {
        if (TextUtils.isEmpty(conversationId) || message == null) {
            TraceLogger.e("[Message] [Cache] insert, param err, cid=" + conversationId);
            return false;
        }

        ConversationLock lock = getConversationLock(conversationId);
        long ret = -1;
        try {
            lock.rwLock.writeLock().lock();
            try {
                ret = messageDao.insertMessage(conversationId, message);
            } catch (ImException exp) {
                TraceLogger.e("[Message] [Cache] insert msg to db err ", exp);
                // The caught exception is only logged; callers receive a new ImException with a
                // fixed message.
                throw new ImException("save msg exp");
            }

            // A zero result fails at once, while a negative result gets exactly one retry. Any
            // positive result counts as inserted.
            if (ret == 0) {
                TraceLogger.e("[Message] [Cache] insert db err " + ret);
                return false;
            } else if (ret < 0) {
                ret = messageDao.insertMessage(conversationId, message);
                if (ret <= 0) {
                    TraceLogger.e("[Message] [Cache] retry insert db err " + ret);
                    return false;
                }
            }

            ConversationImpl conversation = message.conversation;
            // Conversation effects need both the message's conversation object and increased; with
            // increased false the row is stored without them.
            if (conversation != null && increased) {
                // A hidden or offline conversation is set back to NORMAL for any message type
                // except SILENT. Listeners hear about the conversation only when ensureStatus
                // reports that it took effect.
                if (ConversationImpl.isHiddenOrOffline(conversation)
                    && message.messageType() != Message.MessageType.SILENT) {
                    if (ServiceHub.getInstance().getConversationStore().ensureStatus(conversationId,
                                                                                     Conversation.ConversationStatus.NORMAL)) {
                        ConversationNotifier.notifyConversationAdded(conversation);
                    }
                }
                // The unread count rises by exactly one for each message that MessageConverter
                // says needs notification. The message-added event fires for every message in an
                // active conversation.
                if (ConversationImpl.isActive(conversation)) {
                    if (MessageConverter.needsNotification(message)) {
                        ServiceHub.getInstance().getConversationStore().addUnreadCount(conversationId, 1);
                    }
                    MessageNotifier.notifyMessageAdded(message);
                } else {
                    TraceLogger.i("[Message] [Cache] conv status invisible");
                }
            }
            TraceLogger.i("[Message] [Cache] insert msg succ %s  cid=%s", message.messageId, conversationId);
        } finally {
            lock.rwLock.writeLock().unlock();
        }
        return true;
    }

    /**
     * 新插入一个消息 <br/>
     *
     * @param conversationId cid
     */
    public boolean addMessage(String conversationId, MessageImpl message) throws ImException {
        // Passes increased=true, so the conversation state and listeners are updated as well as
        // the row.
        return insertMessage(conversationId, message, true);
    }

    /**
     * Deletes one message row, marks the caller's object DELETED, notifies listeners and
     * recomputes the conversation's latest message. For conversations without the special tag it
     * also shifts the message's cursor mark to a neighbour. Returns false for bad input or when no
     * row was deleted.
     */
    public boolean deleteMessage(String conversationId, MessageImpl message) {
        if (TextUtils.isEmpty(conversationId) || message == null) {
            TraceLogger.e("[Message] [Cache] del, param err, cid=" + conversationId);
            return false;
        }

        ConversationLock lock = getConversationLock(conversationId);
        try {
            TraceLogger.i("[Message] [Cache] delete msg %s cid=%s", message.messageId, conversationId);
            lock.rwLock.writeLock().lock();
            ConversationImpl conversation = ServiceHub.getInstance().getConversationStore().getConversation(
                conversationId);

            // A missing conversation counts as having no special tag. The same value goes to the
            // DAO and decides whether cursor marks are moved.
            boolean hasSpecialTag = (conversation != null && conversation.hasSpecialTag());
            int ret = messageDao.deleteMessage(conversationId, message.messageId, hasSpecialTag);
            if (ret == 0) {
                TraceLogger.e("[Message] [Cache] msg del err " + ret);
                return false;
            }

            // Set only after a row was deleted, so a false return leaves the caller's object
            // unchanged.
            message.status = Message.MessageStatus.DELETED;
            MessageNotifier.notifyMessageRemoved(message);
            List<Long> ids = new ArrayList<Long>();
            ids.add(message.messageId);

            // Runs after the row is gone, so when the deleted message was the latest one, the new
            // lookup sees the table without it.
            refreshLatestMessage(conversationId, ids);

            if (!hasSpecialTag) {
                // Uses the flags held on the caller's object, not a fresh read, to decide which
                // mark to move.
                markNeighborCursor(conversationId, message);
            }

        } finally {
            lock.rwLock.writeLock().unlock();
        }
        return true;
    }

    /**
     * Drops every per-conversation lock entry, which is shared by all instances. The next call for
     * any cid creates a new lock object.
     */
    public void clear() {
        conversationLocks.clear();
    }

    /**
     * 批量插入消息
     */
    public boolean bulkInsertWithFlag(Map<String, MessageImpl> data) {
        // Null or empty input counts as success. This writer takes no conversation lock and sends
        // no notification. A DAO exception is logged and swallowed, leaving count at 0 so that the
        // method returns false.
        if (data == null || data.isEmpty()) {
            TraceLogger.i("[Message] [Cache] param empty");
            return true;
        }

        TraceLogger.i("[Message] [Cache] bulkInsertWithFlag size=%d", data.size());
        int count = 0;
        try {
            count = messageDao.replaceMessagesFromMap(data);
        } catch (ImException exp) {
            TraceLogger.e("[Message] [Cache] bulkInsertWithFlag db err ", exp);
        }

        if (count <= 0) {
            return false;
        }

        return true;
    }

    /**
     * Reads the rows with the given ids under the read lock. Returns null for an empty cid or a
     * null or empty id list.
     */
    List<MessageImpl> getMessagesByIds(String cid, List<Long> ids) {
        if (TextUtils.isEmpty(cid) || ids == null || ids.isEmpty()) {
            return null;
        }

        ConversationLock lock = getConversationLock(cid);
        try {
            lock.rwLock.readLock().lock();
            ConversationImpl conversation = ServiceHub.getInstance().getConversationStore().getConversation(cid);
            return messageDao.queryMessagesByIds(conversation, ids);
        } finally {
            lock.rwLock.readLock().unlock();
        }
    }

    /**
     * Deletes the messages created before the given time, as a server clear up to that time asks.
     */
    public void clearMessages(String conversationId, long before) {
        // Deletes through the DAO under the write lock and only logs the count. Unlike the
        // overload below, it sends no notification and leaves the stored latest message as it is.
        if (TextUtils.isEmpty(conversationId)) {
            return;
        }

        ConversationLock lock = getConversationLock(conversationId);
        try {
            lock.rwLock.writeLock().lock();
            int deleteCount = messageDao.deleteMessagesBefore(conversationId, before);
            TraceLogger.i("[Message] [Cache] clear msgs %s before %d ret=%d", conversationId, before, deleteCount);
        } finally {
            lock.rwLock.writeLock().unlock();
        }
    }

    /**
     * Deletes every row of the conversation, then tells listeners and stores a null latest
     * message.
     */
    public void clearMessages(String conversationId) {
        if (TextUtils.isEmpty(conversationId)) {
            return;
        }

        ConversationLock lock = getConversationLock(conversationId);
        try {
            lock.rwLock.writeLock().lock();
            // reset all messages
            int deleteCount = messageDao.deleteAllMessages(conversationId);

            // The check is >= 0, so a conversation that already had no rows is still notified and
            // has its latest message reset. Only a negative DAO result skips this.
            if (deleteCount >= 0) {
                ConversationImpl conversation = ServiceHub.getInstance().getConversationStore().getConversation(
                    conversationId);
                ConversationNotifier.notifyClearMessage(conversation);
                ServiceHub.getInstance().getConversationStore().saveLatestMessage(conversationId, null, true, true);
            }
            TraceLogger.i("[Message] [Cache] clear msgs %s ret=%d", conversationId, deleteCount);
        } finally {
            lock.rwLock.writeLock().unlock();
        }

    }

    /**
     * Removes messages by id and returns them as they were read before deletion, so callers get
     * full objects rather than ids. Returns null for bad input, when none of the ids exist, or
     * when the delete touched no row.
     */
    public ArrayList<Message> removeMessages(String cid, List<Long> ids) {
        if (TextUtils.isEmpty(cid) || ids == null || ids.isEmpty()) {
            TraceLogger.w("[Message] [Cache] rm, param err, cid=" + cid);
            return null;
        }
        ConversationLock lock = getConversationLock(cid);
        try {
            lock.rwLock.writeLock().lock();

            ConversationImpl conversation = ServiceHub.getInstance().getConversationStore().getConversation(cid);
            // Queried before the delete because the rows, and their cursor flags, cannot be read
            // afterwards.
            List<MessageImpl> messages = messageDao.queryMessagesByIds(conversation, ids);
            if (messages == null || messages.isEmpty()) {
                TraceLogger.e("[Message] [Cache] msgs not exist");
                return null;
            }

            boolean hasSpecialTag = conversation.hasSpecialTag();
            int affectedRows = messageDao.deleteMessagesByIds(cid, ids, hasSpecialTag);
            if (affectedRows <= 0) {
                TraceLogger.e("[Message] [Cache] msgs del err " + affectedRows);
                return null;
            }

            TraceLogger.i("[Message] [Cache] rm msgs, sz=%d", messages.size());

            ArrayList<Message> removedMessages = new ArrayList<Message>(messages);
            // Each removed message may move its own mark; the loop follows the order in which the
            // DAO returned the rows.
            if (!hasSpecialTag) {
                for (MessageImpl message : messages) {
                    markNeighborCursor(cid, message);
                }
            }
            MessageNotifier.notifyMessagesRemoved(removedMessages);

            // Comes last so the latest-message lookup sees the table without any removed row.
            refreshLatestMessage(cid, ids);

            return removedMessages;
        } finally {
            lock.rwLock.writeLock().unlock();
        }
    }

    /**
     * Sets the view status column of the listed rows, and returns false for bad input or when no
     * row changed. In-memory MessageImpl objects are not touched and no listener is called.
     */
    public boolean markViewed(String cid, List<Long> ids) {
        if (TextUtils.isEmpty(cid) || ids == null || ids.isEmpty()) {
            return false;
        }
        ConversationLock lock = getConversationLock(cid);

        int affectedRows = 0;
        try {
            lock.rwLock.writeLock().lock();

            ContentValues values = new ContentValues();
            values.put("viewStatus", MessageImpl.MessageViewType.VIEW.typeValue());

            affectedRows = messageDao.updateMessagesValues(cid, ids, values);
            if (affectedRows == 0) {
                return false;
            }
        } finally {
            lock.rwLock.writeLock().unlock();
        }

        return true;
    }

    /**
     * Pushes a changed message into the conversation store only when it is the conversation's
     * current latest message, matched by id; any other message is ignored. The update methods call
     * it after a field change so that the store's latest-message copy carries the new value.
     */
    private void updateLatestMessage(String cid, MessageImpl newMessage) {
        if (TextUtils.isEmpty(cid)) {
            return;
        }

        if (newMessage == null) {
            return;
        }

        ConversationImpl conversation = ServiceHub.getInstance().getConversationStore().getConversation(cid);
        if (conversation != null) {
            MessageImpl oldMessage = (MessageImpl) conversation.latestMessage();
            if (oldMessage != null && oldMessage.messageId == newMessage.messageId) {
                // update latest message
                ServiceHub.getInstance().getConversationStore().updateLatestMessage(cid, newMessage);
            }
        }
    }

    /**
     * Marks messages as recalled both in the database and on the objects read back, notifies
     * listeners for active conversations, and replaces the latest message when it is among them.
     * Returns null on bad input, when no row exists, or when the update touched nothing.
     */
    public ArrayList<Message> recallMessages(String cid, List<Long> ids) {
        if (TextUtils.isEmpty(cid) || ids == null || ids.isEmpty()) {
            TraceLogger.w("[Message] [Cache] recall, param err, cid=" + cid);
            return null;
        }
        ConversationLock lock = getConversationLock(cid);
        try {
            lock.rwLock.writeLock().lock();

            ConversationImpl conversation = ServiceHub.getInstance().getConversationStore().getConversation(cid);
            List<MessageImpl> messages = messageDao.queryMessagesByIds(conversation, ids);
            if (messages == null || messages.isEmpty()) {
                TraceLogger.e("[Message] [Cache] msgs not exist");
                return null;
            }

            ContentValues values = new ContentValues();
            values.put("recall", 1);
            int affectedRows = messageDao.updateMessagesValues(cid, ids, values);
            if (affectedRows <= 0) {
                TraceLogger.e("[Message] [Cache] msgs bulkUpdate err " + affectedRows);
                return null;
            }

            // The latest message is read once, before the loop. A null conversation gives null,
            // and equals never matches null, so no latest-message update happens in that case.
            MessageImpl latestMessage = conversation == null ? null : (MessageImpl) conversation.latestMessage();
            MessageImpl recalledLatestMessage = null;

            ArrayList<Message> recalledMessages = new ArrayList<Message>();

            for (MessageImpl message : messages) {
                // Each object gets recallStatus 1, matching the value written to the recall column
                // above.
                message.recallStatus = 1;
                recalledMessages.add(message);

                // Only the first matching message is kept, and the match relies on
                // MessageImpl.equals.
                if (recalledLatestMessage == null && message.equals(latestMessage)) {
                    recalledLatestMessage = message;
                }
            }
            TraceLogger.i("[Message] [Cache] up msgs, sz=%d", messages.size());

            // The rows are already updated even when listeners are skipped for an inactive
            // conversation, and the latest-message update below still runs.
            if (ConversationImpl.isActive(conversation)) {
                MessageNotifier.notifyMessagesRecalled(recalledMessages);
            }

            if (recalledLatestMessage != null) {
                ServiceHub.getInstance().getConversationStore().updateLatestMessage(cid, recalledLatestMessage);
            }

            return recalledMessages;
        } finally {
            lock.rwLock.writeLock().unlock();
        }
    }

    /**
     * A mid of 0 is treated as no message. The lookup runs under the read lock through the static
     * DAO finder.
     */
    public MessageImpl getMessage(String cid, long mid) {
        if (TextUtils.isEmpty(cid) || mid == 0) {
            return null;
        }

        ConversationLock lock = getConversationLock(cid);
        try {
            lock.rwLock.readLock().lock();
            ConversationImpl conversation = ServiceHub.getInstance().getConversationStore().getConversation(cid);

            return MessageDao.findMessageById(cid, mid, conversation);
        } finally {
            lock.rwLock.readLock().unlock();
        }
    }

    /**
     * Same pattern as markViewed, but it writes the read status column; returns false when nothing
     * changed.
     */
    public boolean markRead(String cid, List<Long> ids) {
        if (TextUtils.isEmpty(cid) || ids == null || ids.isEmpty()) {
            return false;
        }
        ConversationLock lock = getConversationLock(cid);
        int affectedRows = 0;
        try {
            lock.rwLock.writeLock().lock();

            ContentValues values = new ContentValues();
            values.put("isRead", Message.ReadStatus.READ.typeValue());

            affectedRows = messageDao.updateMessagesValues(cid, ids, values);
            if (affectedRows == 0) {
                return false;
            }
        } finally {
            lock.rwLock.writeLock().unlock();
        }

        return true;
    }

    /**
     * Stores the new unread and receiver counts on the message and promotes an OFFLINE or SENDING
     * message to SENT with sentAt set to now, then writes the counters. The in-memory fields are
     * assigned before the write, so they keep the new values even when the method returns false.
     */
    public boolean updateCounters(String cid, MessageImpl message, int unreadCount, int receiverCount) {
        if (TextUtils.isEmpty(cid) || message == null) {
            return false;
        }

        ConversationLock lock = getConversationLock(cid);
        try {
            lock.rwLock.writeLock().lock();
            message.unReadCount = unreadCount;
            message.receiverCount = receiverCount;
            Message.MessageStatus status = message.status;
            if (status == Message.MessageStatus.OFFLINE || status == Message.MessageStatus.SENDING) {
                message.status = Message.MessageStatus.SENT;
                message.sentAt = System.currentTimeMillis();
            }

            int affectedRows = messageDao.updateMessageCounters(cid, message);
            if (affectedRows == 0) {
                return false;
            }

            // Listeners hear of the change only for an active conversation, and only after the row
            // was updated.
            if (ConversationImpl.isActive(message.conversation)) {
                MessageNotifier.notifyUnreadCountChanged(message);
            }
        } finally {
            lock.rwLock.writeLock().unlock();
        }
        return true;
    }

    /**
     * Serialises the map to JSON and stores it; the object's field is set only after a row
     * changed. Any exception, whether from serialisation or from the write, is printed and becomes
     * false.
     */
    public boolean updateLocalExtras(String cid, MessageImpl message, Map<String, String> localExtras) {
        if (TextUtils.isEmpty(cid) || message == null) {
            return false;
        }

        ConversationLock lock = getConversationLock(cid);
        try {
            lock.rwLock.writeLock().lock();
            ContentValues values = new ContentValues();
            try {
                values.put("localExtras", Utils.toJsonString(localExtras));

                int affectedRows = MessageDao.updateMessageValues(cid, message.messageId, values);
                if (affectedRows == 0) {
                    return false;
                }

                message.localExtras = localExtras;
                if (ConversationImpl.isActive(message.conversation)) {
                    MessageNotifier.notifyLocalExtrasChanged(message);
                }
                TraceLogger.i("[Message] [Cache] update extras succ %d, localExtras=%s", message.messageId(),
                              localExtras);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } finally {
            lock.rwLock.writeLock().unlock();
        }

        return true;
    }

    /**
     * Recomputes the conversation's latest message when it is missing or was among the removed
     * ids. For example, latest id 42 with ids [42, 43] triggers a new lookup, while latest id 40
     * leaves the store alone. Callers delete the rows first so the lookup cannot return them.
     */
    private void refreshLatestMessage(String cid, List<Long> ids) {
        ConversationImpl conversation = ServiceHub.getInstance().getConversationStore().getConversation(cid);
        if (conversation == null) {
            return;
        }
        MessageImpl oldMessage = (MessageImpl) conversation.latestMessage();
        if (oldMessage == null || ids.contains(oldMessage.messageId)) {
            if (oldMessage != null) {
                // The stale object held by the conversation is marked DELETED, so any holder of
                // that object sees the change.
                oldMessage.status = Message.MessageStatus.DELETED;
            }
            oldMessage = MessageDao.findLatestMessage(cid, conversation);
            // The saved value may be null when the conversation has no row left.
            ServiceHub.getInstance().getConversationStore().saveLatestMessage(cid, oldMessage, true, true);

        }
    }

    /**
     * 批量插入消息
     */
    public ArrayList<MessageImpl> insertMessages(String cid, Collection<MessageImpl> messages) throws ImException {
        // Passes ignore=false, so rows that the DAO reports as ignored stay as they are in the
        // database.
        return insertMessagesOptionally(cid, messages, false);
    }

    /**
     * Inserts a batch and returns the messages the DAO placed under "INSERT"; when ignore is true,
     * the "IGNORE" group is written again with replace. Returns null on bad input, and null or an
     * empty list when nothing new went in.
     */
    public ArrayList<MessageImpl> insertMessagesOptionally(String cid, Collection<MessageImpl> messages,
                                                           boolean ignore) throws ImException {
        if (TextUtils.isEmpty(cid) || messages == null || messages.isEmpty()) {
            TraceLogger.w("[Message] [Cache] bulkInsert param err, cid=" + cid);
            return null;
        }

        ConversationLock lock = getConversationLock(cid);
        ArrayList<MessageImpl> insertList = null;
        try {
            TraceLogger.i("[Message] [Cache] bulkInsert cid=%s sz=%d", cid, messages.size());
            lock.rwLock.writeLock().lock();
            Map<String, ArrayList<MessageImpl>> sortMessages = null;

            try {
                sortMessages = messageDao.insertMessages(cid, messages);
                // A null map from the DAO yields a null result rather than an exception.
                insertList = sortMessages == null ? null : sortMessages.get("INSERT");

                if (ignore) {
                    ArrayList<MessageImpl> ignoreList = sortMessages == null ? null : sortMessages.get("IGNORE");
                    messageDao.replaceMessages(cid, ignoreList);
                }
            } catch (ImException exp) {
                TraceLogger.e("[Message] [Cache] bulk save msg to db err", exp);
                throw new ImException("bulk save msg exp");
            }

            // The conversation is revived only when something new was inserted.
            if (insertList == null || insertList.isEmpty()) {
                return insertList;
            }

            ConversationImpl conversation = ServiceHub.getInstance().getConversationStore().getConversation(cid);

            if (conversation != null && ConversationImpl.isHiddenOrOffline(conversation)) {
                boolean needsNoti = true;
                // Revival is skipped only for a batch of exactly one SILENT message. Two SILENT
                // messages, or a SILENT message among others, still bring a hidden or offline
                // conversation back to NORMAL. Unlike insertMessage, this path changes no unread
                // count and sends no message-added event.
                if (insertList.size() == 1 && insertList.get(0).messageType() == Message.MessageType.SILENT) {
                    needsNoti = false;
                }
                if (needsNoti) {
                    if (ServiceHub.getInstance().getConversationStore().ensureStatus(cid,
                                                                                     Conversation.ConversationStatus.NORMAL)) {
                        ConversationNotifier.notifyConversationAdded(conversation);
                    }
                }
            }
        } finally {
            lock.rwLock.writeLock().unlock();
        }
        return insertList;
    }

    /**
     * Replaces the stored extension map with extras serialised as JSON. The object is updated only
     * after a row changed, and the listener call and the latest-message copy follow.
     */
    public boolean updateExtension(String cid, MessageImpl message, Map<String, String> extras) {
        if (TextUtils.isEmpty(cid) || message == null) {
            return false;
        }

        ConversationLock lock = getConversationLock(cid);
        try {
            lock.rwLock.writeLock().lock();
            ContentValues values = new ContentValues();
            values.put("extension", Utils.toJsonString(extras));

            int affectedRows = MessageDao.updateMessageValues(cid, message.messageId, values);
            if (affectedRows == 0) {
                return false;
            }

            message.extensions = extras;
            if (ConversationImpl.isActive(message.conversation)) {
                MessageNotifier.notifyExtensionChanged(message);
            }
            updateLatestMessage(cid, message);

        } finally {
            lock.rwLock.writeLock().unlock();
        }

        return true;
    }

    /**
     * Deletes through deleteMessagesBefore with messageId as its second argument. When any rows
     * were deleted, the latest message is looked up again and saved, and that value may be null.
     */
    public void deleteMessageById(String cid, long messageId) {
        if (TextUtils.isEmpty(cid)) {
            return;
        }

        ConversationLock lock = getConversationLock(cid);
        try {
            lock.rwLock.writeLock().lock();
            int deleteCount = messageDao.deleteMessagesBefore(cid, messageId);
            if (deleteCount > 0) {
                ConversationImpl conversation = ServiceHub.getInstance().getConversationStore().getConversation(cid);
                MessageImpl latestMessage = MessageDao.findLatestMessage(cid, conversation);
                // The clear notification is sent only when no message remains and the conversation
                // is active; the latest value is saved in both cases.
                if (latestMessage == null && ConversationImpl.isActive(conversation)) {
                    // conversation has no message.
                    ConversationNotifier.notifyClearMessage(conversation);
                }
                ServiceHub.getInstance().getConversationStore().saveLatestMessage(cid, latestMessage, true, true);
            }
        } finally {
            lock.rwLock.writeLock().unlock();
        }
    }

    /**
     * 合并消息, 包括插入和更新<br/>
     */
    public ArrayList<MessageImpl> mergeMessages(String cid, MessageImpl cursor, List<MessageImpl> messagesWithFlag,
                                                boolean cursorUp) {
        // Merges a sorted batch into the database while keeping cursor marks consistent. It
        // returns the batch minus the existing cursor message: an empty list when only the cursor
        // was given, and null on bad input or a failed write.
        if (TextUtils.isEmpty(cid) || messagesWithFlag == null || messagesWithFlag.isEmpty()) {
            TraceLogger.e("[Message] [Cache] param err, cid=" + cid);
            return null;
        }

        ConversationLock lock = getConversationLock(cid);
        try {
            int size = messagesWithFlag.size();
            TraceLogger.i("[Message] [Cache] bulkMerge cid=%s size=%d", cid, size);
            lock.rwLock.writeLock().lock();

            // Sorts the caller's list in place, so index 0 and size-1 below are the two ends of
            // the batch in MessageImpl's natural order.
            Collections.sort(messagesWithFlag);

            // Built before mergeCursorFlags changes messagesWithFlag, so a cursor copy appended
            // there is never returned. remove uses equals and drops only the first match.
            ArrayList<MessageImpl> addList = new ArrayList<MessageImpl>(messagesWithFlag);
            if (cursor != null) {
                addList.remove(cursor);
            }

            if (addList.isEmpty()) {
                TraceLogger.e("[Message] [Cache] bulkMerge addList isEmpty cid=" + cid + " size=" + size);
                return addList;
            }

            // With cursorUp, mark 4 goes on the last message; otherwise mark 2 goes on the first.
            // For a batch of three, cursorUp picks index 2 with flag 4, and otherwise index 0 with
            // flag 2.
            MessageImpl msg = cursorUp ? messagesWithFlag.get(size - 1) : messagesWithFlag.get(0);
            int nextCursorFlag = cursorUp ? 4 : 2;
            mergeCursorFlags(cid, cursor, messagesWithFlag, msg, nextCursorFlag);

            // Writes the adjusted list, which may now hold an appended cursor copy or lack the
            // cursor entry that mergeCursorFlags removed.
            int count = messageDao.replaceMessages(cid, messagesWithFlag);
            if (count <= 0) {
                TraceLogger.e("[Message] [Cache] bulkMerge db err");
                return null;
            }

            // The caller's cursor object loses the moved bit only after the write succeeded, so
            // its flags match the stored row.
            if (cursor != null && (cursor.flags & nextCursorFlag) != 0) {
                cursor.flags &= ~nextCursorFlag;
            }
            return addList;
        } catch (ImException exp) {
            TraceLogger.e("[Message] [Cache] bulkMerge db err");
            return null;
        } finally {
            lock.rwLock.writeLock().unlock();
        }
    }

    /**
     * Adjusts the flags inside added before the batch is written. If the old cursor is in the
     * batch and still holds nextCursorFlag, its batch entry keeps the old flags without that bit.
     * If it is in the batch without the bit, it is dropped so its row is not rewritten. If it is
     * outside the batch but holds the bit, a copy with flags 0 is appended so the write clears its
     * mark. Finally, the mark is placed on the border message msg.
     */
    private void mergeCursorFlags(String cid, MessageImpl existingCursor, List<MessageImpl> added, MessageImpl msg,
                                  int nextCursorFlag) {
        if (existingCursor != null) {
            int cursorIdx = added.indexOf(existingCursor);
            if (cursorIdx != -1) {
                MessageImpl cursorCopy = added.get(cursorIdx);
                if (cursorCopy != null) {
                    if (((existingCursor.flags & nextCursorFlag) != 0)) {
                        cursorCopy.flags = existingCursor.flags & ~nextCursorFlag;

                    } else {
                        added.remove(cursorIdx);
                    }
                }

            } else if ((existingCursor.flags & nextCursorFlag) != 0) {
                TraceLogger.i("[Message] [Cache] append cursor %s", existingCursor.messageId);
                MessageImpl cursorCopy = new MessageImpl();
                MessageConverter.copyMessage(existingCursor, cursorCopy, true);
                cursorCopy.flags = 0;
                added.add(cursorCopy);
            }
        }

        // The stored row of the border message decides how its flags are set; a message not yet
        // stored gets exactly nextCursorFlag.
        if (msg != null) {
            MessageImpl msgCopy = MessageDao.findMessageById(cid, msg.messageId, msg.conversation);

            if (msgCopy == null) {
                TraceLogger.i("[Message] [Cache] border msg not exist %d", msg.messageId);
                msg.flags = nextCursorFlag;
            } else {
                TraceLogger.i("[Message] [Cache] border msg exist %d flag=%d", msg.messageId, msgCopy.flags);
                // 如果已有cursor标志，或者是自己发送的本地消息
                if ((msgCopy.flags & nextCursorFlag) != 0
                    || msgCopy.senderId == ImContext.getInstance().getOpenId() && !TextUtils.isEmpty(msgCopy.localId)) {
                    // Reached when the stored row already has the mark, or (since && binds tighter
                    // than ||) it was sent by the current user and has a local id; otherwise msg
                    // keeps its incoming flags. Here the stored flags gain the new mark and lose
                    // the opposite one: stored 6 with nextCursorFlag 4 gives 6 | 4 = 6, then 6 &
                    // ~2 = 4.
                    msg.flags = msgCopy.flags | nextCursorFlag;
                    if ((nextCursorFlag & 2) != 0) {
                        msg.flags &= ~4;
                    } else if ((nextCursorFlag & 4) != 0) {
                        msg.flags &= ~2;
                    }
                }
            }
        }
    }

    /**
     * Stores content.toString() in the row's content column; the MessageImpl object itself is not
     * changed. Listeners are told only when notify is true and the conversation is active.
     */
    public boolean updateMessageContent(String cid, MessageImpl message, MessageContent content, boolean notify) {
        if (TextUtils.isEmpty(cid) || message == null || content == null) {
            TraceLogger.w("[Message] [Cache] param err, cid=" + cid);
            return false;
        }

        ConversationLock lock = getConversationLock(cid);
        try {
            lock.rwLock.writeLock().lock();
            ContentValues values = new ContentValues();
            values.put("content", content.toString());

            int affectedRows = MessageDao.updateMessageValues(cid, message.messageId, values);
            if (affectedRows == 0) {
                TraceLogger.e("[Message] [Cache] update content err " + affectedRows);
                return false;
            }

            if (notify && ConversationImpl.isActive(message.conversation)) {
                MessageNotifier.notifyContentChanged(message);
            }

        } finally {
            lock.rwLock.writeLock().unlock();
        }

        return true;
    }

    /**
     * Same write, with no listener call.
     */
    public boolean updateMessageContentSilently(String cid, MessageImpl message, MessageContent content) {
        return updateMessageContent(cid, message, content, false);
    }

    /**
     * Writes new counts only when they lower the stored unread count or the stored receiver count
     * is still 0, so the stored unread count never rises once a receiver count is known. For
     * example, stored unread 5 and new 3 is written, while stored 5 with 10 receivers and new 7 is
     * skipped.
     */
    public boolean updateUnreadCount(String cid, MessageImpl message, int unreadCount, int receiverCount) {
        if (TextUtils.isEmpty(cid) || message == null) {
            return false;
        }

        ConversationLock lock = getConversationLock(cid);
        try {
            lock.rwLock.writeLock().lock();
            MessageImpl dbMessage = MessageDao.findMessageById(cid, message.messageId,
                ServiceHub.getInstance().getConversationStore().getConversation(cid));
            // 未读数变小或数据库中接收人数为0时才更新
            if (dbMessage != null && (unreadCount < dbMessage.unReadCount || dbMessage.receiverCount == 0)) {
                ContentValues values = new ContentValues();
                values.put("unreadCount", unreadCount);
                values.put("totalCount", receiverCount);
                if (MessageDao.updateMessageValues(cid, message.messageId, values) == 0) {
                    return false;
                }
                // Both the caller's object and the row copy take the new values; the notification
                // below passes the row copy.
                message.unReadCount = unreadCount;
                message.receiverCount = receiverCount;
                dbMessage.unReadCount = unreadCount;
                dbMessage.receiverCount = receiverCount;
            }

            // Runs whether or not a write happened, so listeners can be called when the counts did
            // not change.
            if (ConversationImpl.isActive(message.conversation)) {
                MessageNotifier.notifyUnreadCountChanged(dbMessage);
            }

            // The latest message in the store is refreshed only when the count reached 0, the
            // conversation type is 1, and this message is the latest one by id.
            if (unreadCount == 0 && message.conversation() != null && message.conversation().type() == 1
                && message.conversation().latestMessage() != null
                && message.conversation().latestMessage().messageId() == message.messageId()) {
                ServiceHub.getInstance().getConversationStore().updateLatestMessage(cid, message);
            }
        } finally {
            lock.rwLock.writeLock().unlock();
        }

        return true;
    }

    /**
     * Writes recallStatus as given into the recall column, then updates the object, the
     * latest-message copy and, for active conversations, the listeners.
     */
    public boolean updateRecallStatus(String cid, MessageImpl message, /* maybe null */Integer recallStatus) {
        if (TextUtils.isEmpty(cid) || message == null) {
            return false;
        }

        ConversationLock lock = getConversationLock(cid);
        try {
            lock.rwLock.writeLock().lock();
            ContentValues values = new ContentValues();
            values.put("recall", recallStatus);

            int affectedRows = MessageDao.updateMessageValues(cid, message.messageId, values);
            if (affectedRows == 0) {
                return false;
            }

            message.recallStatus = recallStatus;
            updateLatestMessage(cid, message);

            if (ConversationImpl.isActive(message.conversation)) {
                MessageNotifier.notifyMessageRecalled(message);
            }
        } finally {
            lock.rwLock.writeLock().unlock();
        }

        return true;
    }

    /**
     * Replaces the whole flags value of one message. An equal value returns true without a write;
     * otherwise the object changes only after a row changed, and any exception gives false.
     */
    public boolean updateFlag(String cid, MessageImpl message, int flag) {
        if (TextUtils.isEmpty(cid) || message == null) {
            return false;
        }

        ConversationLock lock = getConversationLock(cid);
        try {
            lock.rwLock.writeLock().lock();

            if (flag == message.flags) {
                return true;
            }

            try {
                ContentValues values = new ContentValues();
                values.put("flag", flag);

                int affectedRows = MessageDao.updateMessageValues(cid, message.messageId, values);
                if (affectedRows == 0) {
                    return false;
                }

                message.flags = flag;

                TraceLogger.i("[Message] [Cache] updateFlag mid=%d, flag=%d", message.messageId, flag);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } finally {
            lock.rwLock.writeLock().unlock();
        }

        return true;
    }

    /**
     * 按类型加载消息
     */
    public List<MessageImpl> loadMessages(String cid, MessageImpl startMessage, int count, boolean forward,
                                          int[] messagesType, boolean ascending, long endAt) {
        // Returns null for an empty cid or a count below 1. The conversation is looked up before
        // the read lock is taken, and only the query runs under it.
        if (TextUtils.isEmpty(cid) || count < 1) {
            return null;
        }
        ConversationLock lock = getConversationLock(cid);
        ConversationImpl conversation = ServiceHub.getInstance().getConversationStore().getConversation(cid);

        try {
            lock.rwLock.readLock().lock();
            return messageDao.queryMessagesByTypes(conversation, startMessage, count, forward, messagesType, ascending,
                                                   endAt);
        } finally {
            lock.rwLock.readLock().unlock();
        }
    }

    /**
     * Counts matching rows under the read lock; an empty cid gives 0.
     */
    public int countMessages(String cid, MessageImpl startMessage, int[] messagesType, long endAt,
                             boolean ascending) {
        if (TextUtils.isEmpty(cid)) {
            return 0;
        }

        ConversationLock lock = getConversationLock(cid);
        ConversationImpl conversation = ServiceHub.getInstance().getConversationStore().getConversation(cid);

        try {
            lock.rwLock.readLock().lock();
            return messageDao.countMessages(conversation, startMessage, messagesType, endAt, ascending);
        } finally {
            lock.rwLock.readLock().unlock();
        }
    }

    /**
     * 从数据库(不访问网络)获取数据
     */
    public List<MessageImpl> loadMessagesFromDb(String cid, MessageImpl startMessage, int count, boolean forward) {
        // Reads stored messages next to startMessage without touching the network, stopping at
        // cursor marks. It holds the write lock, not the read lock, for the whole read.
        if (TextUtils.isEmpty(cid) || count < 1) {
            TraceLogger.w("[Message] [Cache] getMsgs param err cid=" + cid);
            return null;
        }
        ConversationImpl conversation = ServiceHub.getInstance().getConversationStore().getConversation(cid);
        ConversationLock lock = getConversationLock(cid);
        try {
            lock.rwLock.writeLock().lock();

            // A forward read from a message with bit 4, or a backward read from one with bit 2,
            // starts on a mark that trimming would stop at, so null is returned instead of rows.
            if (forward) {
                if (startMessage != null && ((startMessage.flags & 4) != 0)) {
                    TraceLogger.i("[Message] [Cache] getMsgs null, forward cursor gap");
                    return null;
                }
            } else {
                if (startMessage != null && ((startMessage.flags & 2) != 0)) {
                    TraceLogger.i("[Message] [Cache] getMsgs null, cursor gap");
                    return null;
                }
            }

            // The DAO result is cut at the first mark met in reading order, with the flags stored
            // in the database taken as they are.
            List<MessageImpl> messages = messageDao.queryMessages(conversation, startMessage, count, forward);

            // 信任database中flag
            List<MessageImpl> result = trimToCursorGap(messages, forward);
            TraceLogger.i("[Message] [Cache] getMsgs from db size=" + (result == null ? 0 : result.size()));
            return result;

        } finally {
            lock.rwLock.writeLock().unlock();
        }

    }

    /**
     * Returns the part of messages up to the first cursor mark in reading order, keeping the
     * original order. Forward scans from index 0: a message with bit 2 is excluded and ends the
     * scan, while one with bit 4 is included and ends it. Backward scans from the end: bit 2 is
     * included and ends the scan, while bit 4 is excluded and ends it. For example, forward flags
     * [0, 0, 4, 0] give the first three, and backward flags [0, 2, 0, 0] give indices 1 to 3.
     */
    private List<MessageImpl> trimToCursorGap(List<MessageImpl> messages, boolean forward) {

        // Null or empty input is returned as the same object; any other input yields a new list.
        if (messages == null || messages.isEmpty()) {
            return messages;
        }

        final int size = messages.size();

        List<MessageImpl> result = new ArrayList<MessageImpl>();
        if (forward) {
            for (int i = 0; i < size; i++) {
                MessageImpl msgItem = messages.get(i);

                if ((msgItem.flags & 2) != 0) {
                    break;
                }
                result.add(msgItem);
                if ((msgItem.flags & 4) != 0) {
                    break;
                }
            }
        } else {
            for (int i = size - 1; i >= 0; i--) {
                MessageImpl msgItem = messages.get(i);

                if ((msgItem.flags & 2) != 0) {
                    // Inserting at index 0 while scanning backward keeps the result in the list's
                    // original order.
                    result.add(0, msgItem);
                    break;
                }
                if ((msgItem.flags & 4) != 0) {
                    break;
                }
                result.add(0, msgItem);
            }
        }

        return result;
    }

    /**
     * 根据(mid, sid)获取消息
     */
    public MessageImpl getMessageByKey(String cid, long mid, String sid) {
        // Looks a message up by mid and sender id. sid must be non-empty, while mid may be any
        // value, 0 included.
        if (TextUtils.isEmpty(cid) || TextUtils.isEmpty(sid)) {
            return null;
        }
        ConversationLock lock = getConversationLock(cid);
        ConversationImpl conversation = ServiceHub.getInstance().getConversationStore().getConversation(cid);

        try {
            lock.rwLock.readLock().lock();
            return messageDao.findMessageBySender(cid, mid, sid, conversation);
        } finally {
            lock.rwLock.readLock().unlock();
        }
    }

    /**
     * Applies the server's reply for a sent message to the local row still keyed by msgId, moving
     * it to sent.messageId with status SENT. If no row was updated, it inserts sent as a new
     * message, then reconciles the counts as updateUnreadCount does and notifies listeners.
     * Returns false on bad input, on a write exception, or when the fallback insert throws.
     */
    public boolean updateSentResult(String cid, long msgId, MessageImpl sent) {
        if (TextUtils.isEmpty(cid) || msgId == 0 || sent == null || sent.messageContent == null) {
            TraceLogger.w("[Message] [Cache] updateSentRet param err, cid=" + cid);
            return false;
        }
        ConversationLock lock = getConversationLock(cid);
        try {
            TraceLogger.i("[Message] [Cache] update sent ret %d -> %d cid=%s", msgId, sent.messageId, cid);
            lock.rwLock.writeLock().lock();

            boolean dbOk = false;
            int affectedRows = 0;
            try {
                // sentAt is stamped on the object before the write, so the same time goes into
                // sentlocaltime.
                sent.sentAt = System.currentTimeMillis();
                ContentValues values = new ContentValues();

                // The update is keyed by the old msgId and rewrites mid itself, so afterwards the
                // row is found by sent.messageId.
                values.put("mid", sent.messageId);
                values.put("createdAt", sent.createdAt);
                values.put("lastModify", sent.sortTime);
                values.put("messageStatus", Message.MessageStatus.SENT.typeValue());
                values.put("content", sent.messageContent.toString());
                values.put("sentlocaltime", sent.sentAt);

                affectedRows = MessageDao.updateMessageValues(cid, msgId, values);

                dbOk = true;
            } catch (Exception e) {
                String exception = e.getMessage();
                // When the exception message contains this text, the row under the old msgId is
                // deleted. dbOk stays false, so the method returns false below.
                if (exception != null && exception.contains("code 19")) {
                    messageDao.deleteMessage(cid, msgId, true);
                }

            }

            // Zero rows after a successful update means no row matched the old id, so addMessage
            // inserts sent, re-entering the write lock and updating unread counts and listeners. A
            // false result from addMessage is not checked.
            if (affectedRows == 0) {
                if (dbOk) {
                    TraceLogger.e("[Message] [Cache] update send ret err & retry insert " + sent.messageId);
                    try {
                        addMessage(cid, sent);
                    } catch (ImException e) {
                        return false;
                    }
                } else {
                    TraceLogger.e("[Message] [Cache] update send ret err:" + affectedRows);
                    return false;
                }

            }

            // 需要比较当前数据库的未读数，决定是否更新
            MessageImpl dbMs = MessageDao.findMessageById(cid, sent.messageId, sent.conversation);
            // Uses the same rule as updateUnreadCount: write only when the unread count drops or
            // no receiver count is stored yet. A failed write here is logged, and the method still
            // returns true.
            if (dbMs != null) {
                if (sent.unReadCount < dbMs.unReadCount || dbMs.receiverCount == 0) {
                    ContentValues values = new ContentValues();
                    values.put("unreadCount", sent.unReadCount);
                    values.put("totalCount", sent.receiverCount);

                    affectedRows = MessageDao.updateMessageValues(cid, sent.messageId, values);
                    if (affectedRows <= 0) {
                        TraceLogger.e("[Message] [Cache] up unread err:" + affectedRows);
                    }
                }
            }

            if (ConversationImpl.isActive(sent.conversation)) {
                MessageNotifier.notifyMessageSent(sent);
            }

        } finally {
            lock.rwLock.writeLock().unlock();
        }
        return true;
    }

    /**
     * Updates the private tag, and an equal tag returns true without a write. After a row changed,
     * the object, the listeners for active conversations and the latest-message copy follow in
     * that order.
     */
    public boolean updatePrivateTag(String cid, MessageImpl message, long tag) {
        if (TextUtils.isEmpty(cid) || message == null) {
            return false;
        }
        ConversationLock lock = getConversationLock(cid);
        try {
            lock.rwLock.writeLock().lock();

            if (tag == message.privateTagValue) {
                return true;
            }

            ContentValues values = new ContentValues();
            values.put("privateTag", tag);

            int affectedRows = MessageDao.updateMessageValues(cid, message.messageId, values);
            if (affectedRows == 0) {
                return false;
            }

            message.privateTagValue = tag;

            if (ConversationImpl.isActive(message.conversation)) {
                MessageNotifier.notifyPrivateTagChanged(message);
            }

            updateLatestMessage(cid, message);

        } finally {
            lock.rwLock.writeLock().unlock();
        }

        return true;
    }

    /**
     * Updates the private extensions, stored as JSON. The write is skipped when both maps are null
     * or the new one equals the old by Map.equals; a null new map with a non-null old one is still
     * written.
     */
    public boolean updatePrivateExtension(String cid, MessageImpl message, Map<String, String> privateExtensions) {
        if (TextUtils.isEmpty(cid) || message == null) {
            return false;
        }
        ConversationLock lock = getConversationLock(cid);
        try {
            lock.rwLock.writeLock().lock();

            if ((privateExtensions == null && message.privateExtensions == null)
                || privateExtensions != null && privateExtensions.equals(message.privateExtensions)) {
                // Content not change
                return true;
            }

            ContentValues values = new ContentValues();
            values.put("privateExtension", Utils.toJsonString(privateExtensions));

            int affectedRows = MessageDao.updateMessageValues(cid, message.messageId, values);
            if (affectedRows == 0) {
                return false;
            }

            message.privateExtensions = privateExtensions;

            if (ConversationImpl.isActive(message.conversation)) {
                MessageNotifier.notifyPrivateExtensionChanged(message);
            }

            updateLatestMessage(cid, message);

        } finally {
            lock.rwLock.writeLock().unlock();
        }

        return true;
    }

    /**
     * Combines the two updates above into one row write. It is skipped only when both the tag and
     * the map are unchanged; otherwise both columns are rewritten and both listener calls are
     * made.
     */
    public boolean updatePrivateTagAndExtension(String cid, MessageImpl message, long tag,
                                                Map<String, String> privateExtensions) {
        if (TextUtils.isEmpty(cid) || message == null) {
            return false;
        }
        ConversationLock lock = getConversationLock(cid);
        try {
            lock.rwLock.writeLock().lock();

            if (tag == message.privateTagValue && ((privateExtensions == null && message.privateExtensions == null) ||
                                                   privateExtensions != null && privateExtensions.equals(
                                                       message.privateExtensions))) {
                return true;
            }

            ContentValues values = new ContentValues();
            values.put("privateTag", tag);
            values.put("privateExtension", Utils.toJsonString(privateExtensions));

            int affectedRows = MessageDao.updateMessageValues(cid, message.messageId, values);
            if (affectedRows == 0) {
                return false;
            }

            message.privateTagValue = tag;
            message.privateExtensions = privateExtensions;

            if (ConversationImpl.isActive(message.conversation)) {
                MessageNotifier.notifyPrivateTagChanged(message);
                MessageNotifier.notifyPrivateExtensionChanged(message);
            }

            updateLatestMessage(cid, message);

        } finally {
            lock.rwLock.writeLock().unlock();
        }

        return true;
    }
}
