/*
 * Takes a batch of sync items, sorts them by numeric type code into per-kind collections, and then
 * applies them to the message cache, the conversation store and user data in a fixed order.
 * onReceived makes one pass over the items. In that pass it builds new messages per conversation,
 * split by whether the conversation is already stored, and gathers timestamps or raw models for
 * recalls, deletions, reads, views, unread counts, extensions, tags, attributes, clears and hides.
 * It then runs the clears, saves messages through MessageSyncSaver, and acknowledges the batch
 * based only on that save. After the acknowledgement it applies every remaining update. All
 * per-batch state is local to one call; only the type-to-model table is static and shared.
 */
package com.alibaba.wukong.im;

import android.text.TextUtils;

import com.alibaba.wukong.analytics.TraceLogger;
import com.alibaba.wukong.sync.SyncAck;
import com.alibaba.wukong.sync.SyncData;
import com.alibaba.wukong.sync.SyncDataHandler;
import com.alibaba.wukong.sync.SyncPackageDataHandler;
import com.alibaba.wukong.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MessageSyncHandler extends SyncPackageDataHandler {

    /**
     * One table shared by every instance, filled once in the static block and handed to the
     * superclass constructor. Each registration pairs a wire type code with the model class that
     * onReceived later casts data.model to.
     */
    private static SyncDataHandler.TypeFilter typeFilter = new SyncDataHandler.TypeFilter();

    static {
        typeFilter.addType(1000, MessageEnvelope.class);
        typeFilter.addType(1001, Message2.class);
        typeFilter.addType(1002, Message2.class);
        typeFilter.addType(1003, Message2.class);
        typeFilter.addType(1004, Message2.class);
        typeFilter.addType(1005, Message2.class);
        typeFilter.addType(1007, MessageBatch.class);
        typeFilter.addType(1008, Message2.class);
        typeFilter.addType(1009, Message2.class);
        typeFilter.addType(1015, Message2.class);

        typeFilter.addType(1006, MemberStatus.class);
        typeFilter.addType(1010, MemberStatus.class);
        typeFilter.addType(1011, MemberStatus.class);
        typeFilter.addType(1019, TagList.class);
    }

    public MessageSyncHandler() {
        super(typeFilter);
    }

    /**
     * Returns the list already stored under key, or creates, stores and returns a new empty one.
     * Callers add straight to the returned list, so the additions show up in the map.
     */
    private static <K, V> List<V> getOrCreateList(Map<K, List<V>> map, K key) {
        List<V> list = map.get(key);
        if (list == null) {
            list = new ArrayList<V>();
            map.put(key, list);
        }
        return list;
    }

    @Override
    public void onReceived(List<SyncData> datas, SyncAck ack) {
        // A null batch is acknowledged as success at once, and none of the save or cache steps
        // below run.
        if (datas == null) {
            TraceLogger.i("[Message] sync msg data is null");
            ack.success();
            return;
        }

        // A converted message goes into msgs when its conversation is already in the conversation
        // store, and into absentMsgs otherwise. Both maps are handed to MessageSyncSaver.
        Map<String/*conversationId*/, List<MessageImpl>/*messages*/> msgs = new HashMap<String, List<MessageImpl>>();
        Map<String/*conversationId*/, List<MessageImpl>/*messages*/> absentMsgs = new HashMap<String, List<MessageImpl>>();
        // Keyed by the openId string, so repeated senders keep only the last one seen.
        Map<String, OpenIdVersion> senders = new HashMap<String, OpenIdVersion>();
        Set<String> hiddenConvs = new HashSet<String>();
        // The collections from here down stay null until an item of their type arrives. Each later
        // step checks for null before it runs.
        List<MemberStatus> clearStatuses = null;
        List<MemberStatus> clearAndHideStatuses = null;
        Map<String/*conversationId*/, List<Long>> rlist = null;
        Map<String/*conversationId*/, List<Long>> vlist = null;
        Map<String/*conversationId*/, List<Long>> plist = null;
        Map<String/*conversationId*/, List<Long>> dlist = null;
        List<Message2> unreadCountList = null;
        List<Message2> extensionList = null;
        List<Message2> privateTagList = null;
        List<Message2> attributesList = null;
        List<Message2> sequenceAndAttributesList = null;

        // Each item runs in its own try block. An exception, such as a failed cast when the model
        // does not match the code, logs the type and skips only that item. Anything the item
        // already added before the exception stays in the collections.
        for (SyncData data : datas) {
            if (data == null)
                continue;

            MessageEnvelope message = null;
            String conversationId = null;
            MessageImpl msg = null;
            int type = data.type;

            try {
                if (type == 1000) {
                    message = (MessageEnvelope) data.model;
                    TraceLogger.i("[Message] sync msg " + message.header.timestamp);

                    conversationId = message.header.conversationId;
                    ConversationImpl conv = ServiceHub.getInstance().getConversationStore().getConversation(conversationId);
                    msg = MessageConverter.toMessage(message, ImContext.getInstance().getOpenId(), conv);
                    if (msg != null) {
                        if (conv == null) {
                            TraceLogger.i("[Message] sync absent conv " + conversationId);
                            getOrCreateList(absentMsgs, conversationId).add(msg);
                        } else {
                            getOrCreateList(msgs, conversationId).add(msg);
                        }
                    }
                    // A message for a conversation takes that conversation back out of the hide
                    // set if an earlier item in this batch put it there. A hide item that comes
                    // later in the batch adds it again, so the order of items matters.
                    hiddenConvs.remove(conversationId);
                    if (message.header.sender != null) {
                        senders.put(String.valueOf(message.header.sender.openId), message.header.sender);
                    }
                } else if (type == 1001) {
                    Message2 m = (Message2) data.model;
                    // Only status 1 is handled. Its timestamp is always queued for recallMessages,
                    // even when the conversation is absent or the content does not convert.
                    if (Utils.intValue(m.status) == 1) {
                        if (plist == null) {
                            plist = new HashMap<String, List<Long>>();
                        }
                        TraceLogger.i("[Message] sync recall msg " + m.timestamp);
                        conversationId = m.conversationId;
                        getOrCreateList(plist, conversationId).add(m.timestamp);

                        ConversationImpl conv = ServiceHub.getInstance().getConversationStore().getConversation(conversationId);
                        msg = MessageConverter.toMessage(m.content, ImContext.getInstance().getOpenId(), conv);
                        // The converted content joins msgs only when the conversation exists. If
                        // the last collected message is newer, the new one goes just before it.
                        // Example: createdAt [10, 30] plus 20 gives index 1, so the list becomes
                        // [10, 20, 30].
                        if (msg != null && conv != null) {
                            List<MessageImpl> msgList = getOrCreateList(msgs, conversationId);
                            int idx = msgList.size();
                            if (idx > 0) {
                                if (msgList.get(idx - 1).createdAt() > msg.createdAt()) {
                                    msgList.add(idx - 1, msg);
                                } else {
                                    msgList.add(msg);
                                }
                            } else {
                                msgList.add(msg);
                            }
                        }
                    }
                } else if (type == 1002) {
                    Message2 m = (Message2) data.model;
                    long timestamp = Utils.longValue(m.timestamp);
                    if (dlist == null) {
                        dlist = new HashMap<String, List<Long>>();
                    }
                    TraceLogger.i("[Message] sync del msg " + timestamp);
                    // Deletion timestamps are grouped per conversation and later passed to
                    // removeMessages.
                    getOrCreateList(dlist, m.conversationId).add(timestamp);
                } else if (type == 1006) {
                    MemberStatus memberStatus = (MemberStatus) data.model;
                    TraceLogger.i("[Conversation] sync clear conv " + memberStatus.userId);
                    // memberStatus.userId is used as the conversation key here. Only messages
                    // collected earlier in this batch are dropped; messages that arrive later in
                    // the batch for the same key are kept and saved.
                    msgs.remove(memberStatus.userId);
                    absentMsgs.remove(memberStatus.userId);
                    if (clearStatuses == null) {
                        clearStatuses = new ArrayList<MemberStatus>();
                    }
                    clearStatuses.add(memberStatus);
                } else if (type == 1010) {
                    MemberStatus memberStatus = (MemberStatus) data.model;
                    TraceLogger.i("[Conversation] sync clear & hide conv " + memberStatus.userId);
                    msgs.remove(memberStatus.userId);
                    absentMsgs.remove(memberStatus.userId);
                    // The collected messages are dropped whatever the state, but the cache clear
                    // is queued only when state is 0.
                    if (Utils.intValue(memberStatus.state) == 0) {
                        if (clearAndHideStatuses == null) {
                            clearAndHideStatuses = new ArrayList<MemberStatus>();
                        }
                        clearAndHideStatuses.add(memberStatus);
                    }
                } else if (type == 1011) {
                    MemberStatus memberStatus = (MemberStatus) data.model;
                    TraceLogger.i("[Conversation] sync hide conv " + memberStatus.userId);
                    if (Utils.intValue(memberStatus.state) == 0) {
                        hiddenConvs.add(memberStatus.userId);
                    }
                } else if (type == 1019) {
                    // Unlike the other branches, this one checks the type instead of casting, so a
                    // mismatched model is skipped quietly rather than logged as an error.
                    if (data.model instanceof TagList) {
                        TraceLogger.i("[Conversation] sync Conv hide change");
                        TagList tagList = (TagList) data.model;
                        if (tagList.tags != null) {
                            hiddenConvs.addAll(tagList.tags);
                        }
                    }
                } else if (type == 1008) {
                    Message2 m = (Message2) data.model;
                    TraceLogger.i("[Message] sync msg " + m.timestamp + " sender unread=" + ((m.receiver == null) ? null : m.receiver.min));
                    if (unreadCountList == null) {
                        unreadCountList = new ArrayList<Message2>();
                    }
                    unreadCountList.add(m);
                } else if (type == 1007) {
                    if (rlist == null) {
                        rlist = new HashMap<String, List<Long>>();
                    }

                    // rlist has already been created even if this batch adds nothing to it. The
                    // continue skips to the next sync item, not to the next message.
                    List<Message2> messages = ((MessageBatch) data.model).messages;
                    if (messages == null)
                        continue;

                    for (Message2 m : messages) {
                        if (m.sender != null) {
                            // Only messages whose sender level equals the READ type value are
                            // queued for markRead. Any other level is ignored.
                            if (Utils.intValue(m.sender.level) == Message.ReadStatus.READ.typeValue()) {
                                long ts = Utils.longValue(m.timestamp);
                                getOrCreateList(rlist, m.conversationId).add(ts);
                            }
                        }
                    }
                } else if (type == 1015) {
                    if (vlist == null) {
                        vlist = new HashMap<String, List<Long>>();
                    }
                    Message2 m = (Message2) data.model;
                    // Only the VIEW status is queued for markViewed; vlist may stay empty.
                    if (Utils.intValue(m.status) == MessageImpl.MessageViewType.VIEW.typeValue()) {
                        long ts = Utils.longValue(m.timestamp);
                        getOrCreateList(vlist, m.conversationId).add(ts);
                    }
                } else if (type == 1003) {
                    if (extensionList == null) {
                        extensionList = new ArrayList<Message2>();
                    }
                    extensionList.add((Message2) data.model);
                } else if (type == 1004) {
                    Message2 m = (Message2) data.model;
                    TraceLogger.i("[Message] sync msg " + m.timestamp + " private tag=" + m.sequence);
                    if (privateTagList == null) {
                        privateTagList = new ArrayList<Message2>();
                    }
                    privateTagList.add(m);
                } else if (type == 1005) {
                    if (attributesList == null) {
                        attributesList = new ArrayList<Message2>();
                    }
                    attributesList.add((Message2) data.model);
                } else if (type == 1009) {
                    if (sequenceAndAttributesList == null) {
                        sequenceAndAttributesList = new ArrayList<Message2>();
                    }
                    sequenceAndAttributesList.add((Message2) data.model);
                }
            } catch (Exception e) {
                TraceLogger.e("[Message] sync msg err, model not matched type=" + type);
                continue;
            }
        }

        // Clear-and-hide items clear the cache only for conversations that exist in the store.
        // Plain clear items below clear without that check. Both pass lastActive as the bound, and
        // both run before the save.
        if (clearAndHideStatuses != null && !clearAndHideStatuses.isEmpty()) {
            for (MemberStatus memberStatus : clearAndHideStatuses) {
                if (ServiceHub.getInstance().getConversationStore().conversationExists(memberStatus.userId)) {
                    ServiceHub.getInstance().getMessageCache().clearMessages(memberStatus.userId, Utils.longValue(memberStatus.lastActive));
                }
            }
        }
        if (clearStatuses != null && !clearStatuses.isEmpty()) {
            for (MemberStatus memberStatus : clearStatuses) {
                ServiceHub.getInstance().getMessageCache().clearMessages(memberStatus.userId, Utils.longValue(memberStatus.lastActive));
            }
        }

        // save msgs
        boolean saved = MessageSyncSaver.saveSyncedMessages(msgs, absentMsgs, rlist, vlist,
                (ack.getReconnectType() == 1) ?
                        MessageListener.DataType.RECONNECT : MessageListener.DataType.NORMAL);
        // The acknowledgement depends only on the save result. Every step below runs after the
        // acknowledgement, whether the save succeeded or not, so a failure in those steps does not
        // change what was acknowledged.
        if (saved) {
            TraceLogger.i("[Message] sync msg ack succ");
            ack.success();
        } else {
            TraceLogger.i("[Message] sync msg ack fail");
            ack.failed("msg fail");
        }

        // update hidden
        if (!hiddenConvs.isEmpty()) {
            // The hide set collects ids from both the state-0 hide items and the tag lists. Ids
            // removed by later messages in the batch are no longer in it.
            ServiceHub.getInstance().getConversationStore().hideConversations(
                    hiddenConvs.toArray(new String[hiddenConvs.size()]));
        }

        // recall msgs
        if (plist != null && !plist.isEmpty()) {
            Set<Map.Entry<String, List<Long>>> entrySet = plist.entrySet();
            for (Map.Entry<String, List<Long>> entry : entrySet) {
                ServiceHub.getInstance().getMessageCache().recallMessages(entry.getKey(), entry.getValue());
            }
        }

        // del msgs
        if (dlist != null && !dlist.isEmpty()) {
            Set<Map.Entry<String, List<Long>>> entrySet = dlist.entrySet();
            for (Map.Entry<String, List<Long>> entry : entrySet) {
                ServiceHub.getInstance().getMessageCache().removeMessages(entry.getKey(), entry.getValue());
            }
        }

        // update unread_count of sender's cloud unread sync
        if (unreadCountList != null && !unreadCountList.isEmpty()) {
            for (Message2 m : unreadCountList) {
                // Items without a receiver carry no count and are skipped.
                if (m.receiver == null)
                    continue;

                MessageImpl message = ServiceHub.getInstance().getMessageCache().getMessage(m.conversationId, m.timestamp);
                int unreadCount = Utils.intValue(m.receiver.min);
                int unreadLimit = Utils.intValue(m.receiver.max);
                if (message != null) {
                    // A cached count is only ever lowered. Example: cached 5 and synced min 3
                    // gives an update to 3; a synced min of 5 or 7 gives no change.
                    if (message.unReadCount() > unreadCount) {
                        boolean ret = ServiceHub.getInstance().getMessageCache().updateUnreadCount(m.conversationId, message, unreadCount, unreadLimit);
                        if (!ret)
                            TraceLogger.e("[Message] sync msg update unread count fail mid:" + message.messageId());
                    }
                } else {
                    // When lookup by timestamp fails, the message is looked up by key, using this
                    // user's openId and m.text. That fallback calls updateCounters without the
                    // lower-only check, and items with empty text are skipped.
                    if (TextUtils.isEmpty(m.text)) {
                        continue;
                    }
                    message = ServiceHub.getInstance().getMessageCache().getMessageByKey(m.conversationId, ImContext.getInstance().getOpenId(), m.text);
                    if (message != null) {
                        boolean ret = ServiceHub.getInstance().getMessageCache().updateCounters(m.conversationId, message, unreadCount, unreadLimit);
                        if (!ret)
                            TraceLogger.e("[Message] sync msg update unread count fail mid:" + message.messageId());
                    }
                }
            }
        }

        // mark read
        if (rlist != null && !rlist.isEmpty()) {
            Iterator<Map.Entry<String, List<Long>>> iter = rlist.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, List<Long>> entry = iter.next();
                ServiceHub.getInstance().getMessageCache().markRead(entry.getKey(), entry.getValue());
            }
        }

        // update extension
        if (extensionList != null && !extensionList.isEmpty()) {
            for (Message2 m : extensionList) {
                // This step and the three after it change only messages found in the cache by
                // conversation and timestamp; the others are skipped silently.
                MessageImpl message = ServiceHub.getInstance().getMessageCache().getMessage(m.conversationId, m.timestamp);
                if (message != null) {
                    ServiceHub.getInstance().getMessageCache().updateExtension(m.conversationId, message, m.extension);
                }
            }
        }

        // update private tag
        if (privateTagList != null && !privateTagList.isEmpty()) {
            for (Message2 m : privateTagList) {
                MessageImpl message = ServiceHub.getInstance().getMessageCache().getMessage(m.conversationId, m.timestamp);
                if (message != null) {
                    // For this type the private tag arrives in the sequence field.
                    long privateTag = Utils.longValue(m.sequence);
                    ServiceHub.getInstance().getMessageCache().updatePrivateTag(m.conversationId, message, privateTag);
                }
            }
        }

        // update attributes
        if (attributesList != null && !attributesList.isEmpty()) {
            for (Message2 m : attributesList) {
                MessageImpl message = ServiceHub.getInstance().getMessageCache().getMessage(m.conversationId, m.timestamp);
                if (message != null) {
                    ServiceHub.getInstance().getMessageCache().updatePrivateExtension(m.conversationId, message, m.attributes);
                }
            }
        }

        // update sequence and attributes
        if (sequenceAndAttributesList != null && !sequenceAndAttributesList.isEmpty()) {
            for (Message2 m : sequenceAndAttributesList) {
                MessageImpl message = ServiceHub.getInstance().getMessageCache().getMessage(m.conversationId, m.timestamp);
                if (message != null) {
                    long sequence = Utils.longValue(m.sequence);
                    ServiceHub.getInstance().getMessageCache().updatePrivateTagAndExtension(m.conversationId, message, sequence, m.attributes);
                }
            }
        }

        // Runs after the save and the cache updates, with each distinct sender openId appearing
        // once.
        UserHelper.refreshUsers(senders.values());

        // mark viewed
        if (vlist != null && !vlist.isEmpty()) {
            Iterator<Map.Entry<String, List<Long>>> iter = vlist.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, List<Long>> entry = iter.next();
                ServiceHub.getInstance().getMessageCache().markViewed(entry.getKey(), entry.getValue());
            }
        }
    }
}
