package com.alibaba.wukong.im;

import android.content.ContentValues;

import com.alibaba.wukong.analytics.TraceLogger;
import com.alibaba.wukong.im.base.WKConfEntry;
import com.alibaba.wukong.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The conversation store: the user's conversations kept in memory over the "tbconversation"
 * table. Every change is written to the table first, then to the cached object, and then the
 * matching ConversationNotifier event fires (only when something changed).
 */
public class ConversationCache extends ConversationDao {

    /**
     * True once the conversation list was loaded from the server in this session.
     */
    public static volatile boolean ready;

    private final Map<String, ConversationImpl> cache = new ConcurrentHashMap<String, ConversationImpl>();

    public synchronized void clear() {
        cache.clear();
        ready = false;
    }

    /**
     * The stored conversation, or null when there is none (or no user is logged in).
     */
    public synchronized ConversationImpl getConversation(String cid) {
        if (cid == null) {
            return null;
        }
        ConversationImpl conv = cache.get(cid);
        if (conv == null) {
            conv = getByCid(cid);
            if (conv != null) {
                if (conv.lastMessageId != 0) {
                    conv.latestMsg = MessageDao.findMessageById(cid, conv.lastMessageId, conv);
                }
                cache.put(cid, conv);
            }
        }
        return conv;
    }

    public boolean conversationExists(String cid) {
        return getConversation(cid) != null;
    }

    /**
     * The value of a "conversation" config entry, or null.
     */
    public String getConfig(String name) {
        List<WKConfEntry> entries = ConfigStore.listConfigsByType("conversation");
        if (entries != null) {
            for (WKConfEntry entry : entries) {
                if (name.equals(entry.name)) {
                    return entry.value;
                }
            }
        }
        return null;
    }

    /**
     * Visible (NORMAL) conversations of every type but GROUP, most recent first.
     */
    public List<ConversationImpl> getConversations(int limit) {
        return listVisible(limit, false);
    }

    /**
     * Visible (NORMAL) GROUP conversations, most recent first.
     */
    public List<ConversationImpl> getGroupConversations(int limit) {
        return listVisible(limit, true);
    }

    private synchronized List<ConversationImpl> listVisible(int limit, boolean groups) {
        List<ConversationImpl> result = new ArrayList<ConversationImpl>();
        List<ConversationImpl> stored;
        try {
            stored = queryRecent(Integer.MAX_VALUE);
        } catch (ImException e) {
            TraceLogger.e("[Conversation] [Cache] query err " + e.getMessage());
            return result;
        }
        for (ConversationImpl item : stored) {
            ConversationImpl conv = cache.get(item.conversationKey);
            if (conv == null) {
                conv = item;
                cache.put(conv.conversationKey, conv);
            }
            boolean isGroup = conv.conversationType == Conversation.ConversationType.GROUP;
            if (isGroup == groups && ConversationImpl.isActive(conv)) {
                result.add(conv);
            }
        }
        Collections.sort(result);
        return result.size() > limit ? new ArrayList<ConversationImpl>(result.subList(0, limit)) : result;
    }

    /**
     * Stores one conversation from the server; a new or newly visible one is announced as added.
     */
    public synchronized boolean merge(ConversationImpl conv) {
        if (conv == null || conv.conversationKey == null) {
            return false;
        }
        ConversationImpl old = getConversation(conv.conversationKey);
        boolean wasActive = ConversationImpl.isActive(old);
        ConversationImpl merged = mergeInto(old, conv);
        if ((old == null ? insert(merged) : upsert(merged)) <= 0) {
            return false;
        }
        cache.put(merged.conversationKey, merged);
        if (!wasActive && ConversationImpl.isActive(merged)) {
            ConversationNotifier.notifyConversationAdded(merged);
        } else if (old != null) {
            ConversationNotifier.notifyStatusChanged(merged);
        }
        return true;
    }

    /**
     * Stores a listed page of conversations; returns the stored objects, or null when writing
     * failed.
     */
    public synchronized List<ConversationImpl> bulkMerge(List<ConversationImpl> list, int type) {
        return mergeList(list, type, true);
    }

    public synchronized ArrayList<ConversationImpl> mergeList(List<ConversationImpl> list, int type, boolean notify) {
        ArrayList<ConversationImpl> merged = new ArrayList<ConversationImpl>();
        if (list == null) {
            return merged;
        }
        ArrayList<Conversation> added = new ArrayList<Conversation>();
        List<ConversationImpl> toStore = new ArrayList<ConversationImpl>();
        for (ConversationImpl conv : list) {
            if (conv == null || conv.conversationKey == null) {
                continue;
            }
            ConversationImpl old = getConversation(conv.conversationKey);
            boolean wasActive = ConversationImpl.isActive(old);
            ConversationImpl item = mergeInto(old, conv);
            toStore.add(item);
            if (!wasActive && ConversationImpl.isActive(item)) {
                added.add(item);
            }
        }
        if (!toStore.isEmpty() && bulkMerge(toStore) <= 0) {
            return null;
        }
        for (ConversationImpl item : toStore) {
            cache.put(item.conversationKey, item);
            merged.add(item);
        }
        if (notify && !added.isEmpty()) {
            ConversationNotifier.notifyConversationAddedList(added);
        }
        return merged;
    }

    /**
     * Takes the server's copy into the stored object (so conversations already handed out see the
     * change); what only this device keeps (draft, unread count -- counted from the synced messages
     * --, local extras and flags, the latest message when the server sent none) stays.
     */
    private static ConversationImpl mergeInto(ConversationImpl old, ConversationImpl fresh) {
        if (old == null) {
            return fresh;
        }
        old.conversationType = fresh.conversationType;
        old.conversationStatus = fresh.conversationStatus;
        old.displayTitle = fresh.displayTitle;
        old.iconUrl = fresh.iconUrl;
        old.extensionMap = fresh.extensionMap;
        old.privateExtensionMap = fresh.privateExtensionMap;
        old.createdTime = fresh.createdTime;
        old.lastModifyTime = fresh.lastModifyTime;
        old.tagBits = fresh.tagBits;
        old.notificationEnabled = fresh.notificationEnabled;
        old.topTime = fresh.topTime;
        old.totalMemberCount = fresh.totalMemberCount;
        if (fresh.latestMsg != null) {
            old.latestMsg = fresh.latestMsg;
            old.lastMessageId = fresh.lastMessageId;
        }
        return old;
    }

    public synchronized boolean remove(String cid) {
        ConversationImpl conv = getConversation(cid);
        if (deleteByCid(cid) <= 0) {
            return false;
        }
        cache.remove(cid);
        if (conv != null) {
            ConversationNotifier.notifyConversationRemoved(conv);
        }
        return true;
    }

    /**
     * Hides the conversations (status HIDE) and announces them as removed.
     */
    public synchronized void hide(String[] cids) {
        ArrayList<Conversation> removed = new ArrayList<Conversation>();
        for (String cid : cids) {
            ConversationImpl conv = getConversation(cid);
            if (conv != null && conv.conversationStatus != Conversation.ConversationStatus.HIDE
                    && setStatus(conv, Conversation.ConversationStatus.HIDE)) {
                removed.add(conv);
            }
        }
        if (!removed.isEmpty()) {
            ConversationNotifier.notifyConversationRemovedList(removed);
        }
    }

    public void hideConversations(String[] cids) {
        hide(cids);
    }

    public synchronized void resetUnread(String[] cids) {
        ArrayList<Conversation> changed = new ArrayList<Conversation>();
        for (String cid : cids) {
            ConversationImpl conv = getConversation(cid);
            if (conv != null && (conv.unreadCount != 0 || conv.hasAtMe)) {
                ContentValues values = new ContentValues();
                values.put("unreadCount", 0);
                values.put("atStatus", 0);
                if (updateByCid(cid, values) > 0) {
                    conv.unreadCount = 0;
                    conv.hasAtMe = false;
                    changed.add(conv);
                }
            }
        }
        if (!changed.isEmpty()) {
            ConversationNotifier.notifyUnreadCountChangedList(changed);
        }
    }

    /**
     * Sets the status when it differs; true when it was changed.
     */
    public synchronized boolean ensureStatus(String cid, Conversation.ConversationStatus status) {
        ConversationImpl conv = getConversation(cid);
        if (conv == null || conv.conversationStatus == status) {
            return false;
        }
        return setStatus(conv, status);
    }

    public synchronized boolean updateStatus(String cid, Conversation.ConversationStatus status) {
        ConversationImpl conv = getConversation(cid);
        if (conv == null) {
            return false;
        }
        if (conv.conversationStatus == status) {
            return true;
        }
        if (!setStatus(conv, status)) {
            return false;
        }
        ConversationNotifier.notifyStatusChanged(conv);
        return true;
    }

    private boolean setStatus(ConversationImpl conv, Conversation.ConversationStatus status) {
        ContentValues values = new ContentValues();
        values.put("status", status.value);
        if (updateByCid(conv.conversationKey, values) <= 0) {
            return false;
        }
        conv.conversationStatus = status;
        return true;
    }

    public synchronized void addUnreadCount(String cid, int count) {
        ConversationImpl conv = getConversation(cid);
        if (conv == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("unreadCount", conv.unreadCount + count);
        if (updateByCid(cid, values) > 0) {
            conv.unreadCount += count;
            ConversationNotifier.notifyUnreadCountChanged(conv);
        }
    }

    /**
     * Makes message the conversation's latest one (null clears it). With touch the modify time
     * follows the message; with notify the change is announced.
     */
    public synchronized boolean saveLatestMessage(String cid, MessageImpl message, boolean touch, boolean notify) {
        ConversationImpl conv = getConversation(cid);
        if (conv == null) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("lastMid", message == null ? 0L : message.messageId);
        long modify = conv.lastModifyTime;
        if (touch && message != null) {
            modify = Math.max(modify, message.createdAt);
            values.put("lastModify", modify);
        }
        if (updateByCid(cid, values) <= 0) {
            return false;
        }
        conv.latestMsg = message;
        conv.lastMessageId = message == null ? 0L : message.messageId;
        conv.lastModifyTime = modify;
        if (notify) {
            ConversationNotifier.notifyLatestMessageChanged(conv);
        }
        return true;
    }

    /**
     * Takes message as latest when it is newer than the current latest one (or is that one).
     */
    public synchronized boolean updateLastMessage(String cid, MessageImpl message) {
        ConversationImpl conv = getConversation(cid);
        if (conv == null || message == null) {
            return false;
        }
        Message latest = conv.latestMsg;
        if (latest != null && latest.messageId() != message.messageId && latest.createdAt() > message.createdAt) {
            return false;
        }
        return saveLatestMessage(cid, message, true, true);
    }

    /**
     * Replaces the latest message with a changed copy of it (recalled, edited), without moving the
     * conversation.
     */
    public synchronized boolean updateLatestMessage(String cid, MessageImpl message) {
        ConversationImpl conv = getConversation(cid);
        if (conv == null || message == null || conv.latestMsg == null
                || conv.latestMsg.messageId() != message.messageId) {
            return false;
        }
        return saveLatestMessage(cid, message, false, true);
    }

    public synchronized void updateLastMessages(Map<String, MessageImpl> lastMessages) {
        ArrayList<Conversation> changed = new ArrayList<Conversation>();
        for (Map.Entry<String, MessageImpl> e : lastMessages.entrySet()) {
            ConversationImpl conv = getConversation(e.getKey());
            MessageImpl message = e.getValue();
            if (conv == null || message == null) {
                continue;
            }
            Message latest = conv.latestMsg;
            if (latest != null && latest.messageId() != message.messageId && latest.createdAt() > message.createdAt) {
                continue;
            }
            if (saveLatestMessage(e.getKey(), message, true, false)) {
                changed.add(conv);
            }
        }
        if (!changed.isEmpty()) {
            ConversationNotifier.notifyLatestMessageChangedList(changed);
        }
    }

    /**
     * Applies synced unread counts: a count of new messages synced with no read mark adds to the
     * stored one; a count of those newer than a message read elsewhere replaces it.
     */
    public synchronized void updateSyncResults(Map<String, Integer> added, Map<String, Integer> unreads) {
        ArrayList<Conversation> changed = new ArrayList<Conversation>();
        applyUnreadCounts(added, true, changed);
        applyUnreadCounts(unreads, false, changed);
        if (!changed.isEmpty()) {
            ConversationNotifier.notifyUnreadCountChangedList(changed);
        }
    }

    private void applyUnreadCounts(Map<String, Integer> counts, boolean add, ArrayList<Conversation> changed) {
        if (counts == null) {
            return;
        }
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            ConversationImpl conv = getConversation(e.getKey());
            if (conv == null) {
                continue;
            }
            int count = Utils.intValue(e.getValue()) + (add ? conv.unreadCount : 0);
            if (count == conv.unreadCount) {
                continue;
            }
            ContentValues values = new ContentValues();
            values.put("unreadCount", count);
            if (updateByCid(e.getKey(), values) > 0) {
                conv.unreadCount = count;
                changed.add(conv);
            }
        }
    }

    public synchronized void updateHasAtMe(Map<String, Boolean> atMe) {
        if (atMe == null || atMe.isEmpty()) {
            return;
        }
        ArrayList<Conversation> changed = new ArrayList<Conversation>();
        for (Map.Entry<String, Boolean> e : atMe.entrySet()) {
            ConversationImpl conv = getConversation(e.getKey());
            boolean value = Utils.booleanValue(e.getValue());
            if (conv == null || conv.hasAtMe == value) {
                continue;
            }
            ContentValues values = new ContentValues();
            values.put("atStatus", value ? 1 : 0);
            if (updateByCid(e.getKey(), values) > 0) {
                conv.hasAtMe = value;
                changed.add(conv);
            }
        }
        if (!changed.isEmpty()) {
            ConversationNotifier.notifyAtMeStatusChangedList(changed);
        }
    }

    public synchronized void updateNotification(String cid, boolean enabled) {
        ConversationImpl conv = getConversation(cid);
        if (conv == null || conv.notificationEnabled == enabled) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("isNotification", enabled ? 1 : 0);
        if (updateByCid(cid, values) > 0) {
            conv.notificationEnabled = enabled;
            ConversationNotifier.notifyNotificationChanged(conv);
        }
    }

    public synchronized void updateTop(String cid, long top) {
        ConversationImpl conv = getConversation(cid);
        if (conv == null || conv.topTime == top) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("top", top);
        if (updateByCid(cid, values) > 0) {
            conv.topTime = top;
            ConversationNotifier.notifyTopChanged(conv);
        }
    }

    public synchronized void updateTitle(String cid, String title) {
        ConversationImpl conv = getConversation(cid);
        if (conv == null || android.text.TextUtils.equals(conv.displayTitle, title)) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("title", title);
        if (updateByCid(cid, values) > 0) {
            conv.displayTitle = title;
            ConversationNotifier.notifyTitleChanged(conv);
        }
    }

    public synchronized void updateMemberCount(String cid, int count) {
        ConversationImpl conv = getConversation(cid);
        if (conv == null || conv.totalMemberCount == count) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("memberCount", count);
        if (updateByCid(cid, values) > 0) {
            conv.totalMemberCount = count;
            ConversationNotifier.notifyMemberCountChanged(conv);
        }
    }

    public synchronized void updateTag(String cid, long tag) {
        ConversationImpl conv = getConversation(cid);
        if (conv == null || conv.tagBits == tag) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("tag", tag);
        if (updateByCid(cid, values) > 0) {
            conv.tagBits = tag;
            ConversationNotifier.notifyTagChanged(conv);
        }
    }

    public synchronized void updateExt(String cid, Map<String, String> extension) {
        ConversationImpl conv = getConversation(cid);
        if (conv == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("ext", Utils.toJsonString(extension));
        if (updateByCid(cid, values) > 0) {
            conv.extensionMap = extension;
            ConversationNotifier.notifyExtensionChanged(conv);
        }
    }

    /**
     * The user's role in the conversation, kept in the "authority" column.
     */
    public synchronized void updateAuthority(String cid, int authority) {
        ConversationImpl conv = getConversation(cid);
        if (conv == null || conv.extraCount == authority) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("authority", authority);
        if (updateByCid(cid, values) > 0) {
            conv.extraCount = authority;
            ConversationNotifier.notifyAuthorityChanged(conv);
        }
    }

    public synchronized void updateDraft(String cid, String draft) {
        ConversationImpl conv = getConversation(cid);
        if (conv == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("draftContent", draft);
        if (updateByCid(cid, values) > 0) {
            conv.draftText = draft;
            ConversationNotifier.notifyDraftChanged(conv);
        }
    }

    public synchronized void updateLocalExtras(String cid, Map<String, String> extras) {
        ConversationImpl conv = getConversation(cid);
        if (conv == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("localExtras", Utils.toJsonString(extras));
        if (updateByCid(cid, values) > 0) {
            conv.localExtraMap = extras;
            ConversationNotifier.notifyLocalExtrasChanged(conv);
        }
    }
}
