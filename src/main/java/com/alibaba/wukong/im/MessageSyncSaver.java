package com.alibaba.wukong.im;

import android.text.TextUtils;

import com.alibaba.wukong.Callback;
import com.alibaba.wukong.analytics.TraceLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Writes synced messages and the resulting per-conversation state into the stores.
 */
public class MessageSyncSaver {

    /**
     * Returns false on the first ImException. Conversations saved before that stay saved and
     * notified. A null msgs skips steps 1–4. The fetch for absent conversations runs later and
     * does not affect the return value.
     */
    static boolean saveSyncedMessages(Map<String, List<MessageImpl>> msgs,
                                      Map<String, List<MessageImpl>> absentMsgs,
                                      Map<String, List<Long>> rlist,
                                      Map<String, List<Long>> vlist,
                                      MessageListener.DataType dataType) {
        if (msgs != null) {
            Map<String, MessageImpl> conv2lastMsgs = new HashMap<String, MessageImpl>();
            Map<String, Integer> cid2unreadMap = new HashMap<String, Integer>();
            Map<String, Integer> cid2priorityMap = new HashMap<String, Integer>();
            Map<String, Boolean> atMeMap = new HashMap<String, Boolean>();

            // Step 1. Save messages in bulk
            for (Map.Entry<String, List<MessageImpl>> entry : msgs.entrySet()) {
                String conv = entry.getKey();
                List<MessageImpl> messages = entry.getValue();

                if (TextUtils.isEmpty(conv) || messages == null || messages.isEmpty())
                    continue;

                int size = messages.size();
                // The last element is taken as the newest; MessageSyncHandler keeps it at the end.
                MessageImpl lastMsg = messages.get(size - 1);
                // Only for ids containing ":". If the stored copy already has 0 unread, the synced
                // copy is set to 0, so re-syncing it does not raise the count again.
                if (conv.contains(":") && lastMsg != null && lastMsg.unReadCount() > 0) {
                    MessageImpl msg = ServiceHub.getInstance().getMessageCache().getMessage(conv, lastMsg.messageId());
                    if (msg != null && msg.unReadCount() == 0) {
                        lastMsg.setUnReadCount(msg.unReadCount());
                        TraceLogger.i("[Message] sync update msgs lastMsg reset unreadCount cid=" + conv + " msg=" + msg.messageId());
                    }
                }
                // Recorded before saving, so the conversation's last message is updated even when
                // the save returns null.
                conv2lastMsgs.put(conv, lastMsg);

                List<MessageImpl> savedMsgs = null;
                try {
                    savedMsgs = ServiceHub.getInstance().getMessageCache().insertMessages(conv, messages);
                } catch (ImException e) {
                    TraceLogger.e("[Message] sync bulk save msg err cid=" + conv + " sz=" + size);
                    return false;
                }

                if (savedMsgs != null) {
                    TraceLogger.i("[Message] sync save msgs succ cid=" + conv + " sz=" + savedMsgs.size() + " " + dataType);
                    MessageNotifier.notifyMessagesAdded(new ArrayList<Message>(savedMsgs), dataType);
                } else {
                    TraceLogger.e("[Message] sync save msgs err or exist cid=" + conv + " sz=" + size);
                }

                List<Long> readList = (rlist == null) ? null : rlist.get(conv);
                List<Long> viewList = (vlist == null) ? null : vlist.get(conv);
                AtomicInteger unreadCount = new AtomicInteger();
                AtomicBoolean hasAtMe = new AtomicBoolean();
                // The result tells whether any read or view ids were given, not whether they
                // matched. Conversations with them get an unread count; the rest go to
                // cid2priorityMap.
                boolean isPriorityMatch = countUnreadMessages(savedMsgs, readList, viewList, unreadCount, hasAtMe);
                if (isPriorityMatch) {
                    cid2unreadMap.put(conv, unreadCount.intValue());
                } else {
                    cid2priorityMap.put(conv, unreadCount.intValue());
                }
                atMeMap.put(conv, hasAtMe.get());
            }

            // A copy, so the removeAll below does not change rlist.
            Set<String> readOrViewSet = rlist == null ? new HashSet<String>() : new HashSet<String>(rlist.keySet());
            if (vlist != null)
                readOrViewSet.addAll(vlist.keySet());

            // Read/view no msgs
            if (!readOrViewSet.isEmpty()) {
                // Conversations that had read or view data but no entry in msgs get unread 0 and
                // no @me.
                readOrViewSet.removeAll(msgs.keySet());
                for (String cid : readOrViewSet) {
                    cid2unreadMap.put(cid, 0);
                    atMeMap.put(cid, Boolean.FALSE);
                }
            }

            // Step 2. Update last messages of conversations
            ServiceHub.getInstance().getConversationStore().updateLastMessages(conv2lastMsgs);

            // Step 3. Update sync results of conversations
            ServiceHub.getInstance().getConversationStore().updateSyncResults(cid2priorityMap, cid2unreadMap);

            // Step 4. Update has@me of conversations
            ServiceHub.getInstance().getConversationStore().updateHasAtMe(atMeMap);
        }

        // Step 5. Save messages of conversations not known locally, then fetch those conversations
        if (absentMsgs != null && !absentMsgs.isEmpty()) {
            TraceLogger.e("[Message] sync Conv not exist, size=" + absentMsgs.size());
            // This is a live key view of absentMsgs; the task copies it when it runs.
            final Set<String> absentIds = absentMsgs.keySet();
            for (String cid : absentIds) {
                try {
                    ServiceHub.getInstance().getMessageCache().insertMessages(cid, absentMsgs.get(cid));
                } catch (ImException e) {
                    TraceLogger.e("[Message] sync bulk save msg err, absent cid=" + cid);
                    return false;
                }
            }
            // Runs after this method has returned and the ack is decided.
            ImContext.getInstance().getSyncExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    List<String> ids = new ArrayList<String>(absentIds);
                    if (!ids.isEmpty()) {
                        Callback<List<ConversationImpl>> cb = new Callback<List<ConversationImpl>>() {

                            @Override
                            public void onProgress(List<ConversationImpl> data, int progress) {
                            }

                            @Override
                            public void onSuccess(List<ConversationImpl> data) {
                                if (data != null) {
                                    TraceLogger.i("[Message] sync Rpc get conv suc");
                                    Map<String, Integer> cid2unreadMap = new HashMap<String, Integer>();
                                    Map<String, Integer> cid2priorityMap = new HashMap<String, Integer>();
                                    Map<String, Boolean> atMeMap = new HashMap<String, Boolean>();
                                    for (Conversation conv : data) {
                                        String cid = conv.conversationId();
                                        List<MessageImpl> list = absentMsgs.get(cid);
                                        if (list == null || list.isEmpty())
                                            continue;

                                        for (MessageImpl m : list) {
                                            // Each message gets its fetched conversation before
                                            // counting and notifying.
                                            MessageConverter.setConversation(m, (ConversationImpl) conv);
                                        }

                                        List<Long> readList = (rlist == null) ? null : rlist.get(cid);
                                        List<Long> viewList = (vlist == null) ? null : vlist.get(cid);
                                        AtomicBoolean hasAtMe = new AtomicBoolean();
                                        AtomicInteger unreadCount = new AtomicInteger();
                                        boolean isPriorityMatch = countUnreadMessages(list, readList, viewList, unreadCount, hasAtMe);

                                        if (isPriorityMatch) {
                                            cid2unreadMap.put(cid, unreadCount.intValue());
                                        } else {
                                            cid2priorityMap.put(cid, unreadCount.intValue());
                                        }
                                        atMeMap.put(cid, hasAtMe.get());
                                        MessageNotifier.notifyMessagesAdded(new ArrayList<Message>(list), dataType);
                                    }
                                    ServiceHub.getInstance().getConversationStore().updateSyncResults(cid2priorityMap, cid2unreadMap);
                                    ServiceHub.getInstance().getConversationStore().updateHasAtMe(atMeMap);
                                }
                            }

                            @Override
                            public void onException(String code, String reason) {
                            }
                        };
                        ConversationServiceImpl.getInstance().getConversationsInternal(ids, cb, false);
                    }
                }
            });
        }
        return true;
    }

    /**
     * Walks from newest to oldest. Once a read or viewed message is met, older messages stop
     * counting, but they are still marked if they are in either set. Only messages that need
     * notification are counted, and only those can set hasAtMe. For ids [1,2,3,4] with read {2}, 4
     * and 3 can count and 1 cannot.
     */
    private static boolean countUnreadMessages(List<MessageImpl> messages, List<Long> rlist, List<Long> vlist, AtomicInteger out, AtomicBoolean hasAtMe) {
        int size = messages.size();
        Set<Long> readSet = (rlist == null) ? null : new HashSet<Long>(rlist);
        Set<Long> viewSet = (vlist == null) ? null : new HashSet<Long>(vlist);
        int unread = 0;
        boolean matched = (readSet != null && !readSet.isEmpty()) || (viewSet != null && !viewSet.isEmpty());
        boolean isPriorityLost = false;
        for (int i = size - 1; i >= 0; i--) {
            MessageImpl m = messages.get(i);
            // Message ids are compared with the timestamps collected by MessageSyncHandler.
            boolean isRead = (readSet != null && readSet.contains(m.messageId()));
            if (isRead) {
                MessageConverter.setRead(m, true);
                isPriorityLost = true;
            } else {
                boolean isView = (viewSet != null && viewSet.contains(m.messageId()));
                if (isView) {
                    MessageConverter.setViewStatus(m, MessageImpl.MessageViewType.VIEW.typeValue());
                    isPriorityLost = true;
                } else if (!isPriorityLost) {
                    boolean isNeedNotification = MessageConverter.needsNotification(m);
                    if (isNeedNotification) {
                        unread++;
                        if (m.isAtMe()) {
                            hasAtMe.compareAndSet(false, true);
                        }
                    }
                }
            }
        }
        out.set(unread);
        return matched;
    }

}
