/*
 * Applies conversation-level sync records to the local conversation store. The static type filter,
 * handed to the superclass, binds the type codes 1016, 1012 and 1013 to MemberStatus. onReceived
 * switches on each record's type. A 1016 profile disbands, kicks out, removes or refreshes the
 * local conversation, a 1012 record toggles notifications, and a 1013 record sets the top value.
 * Active conversations that are missing locally are collected and fetched from the server in one
 * call after the batch is acknowledged.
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
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ConversationSyncHandler extends SyncPackageDataHandler {
    /**
     * Shared by every instance and filled once in the static block before any constructor runs, so
     * each handler is built with the same three-type mapping.
     */
    private static SyncDataHandler.TypeFilter typeFilter;

    static {
        typeFilter = new SyncDataHandler.TypeFilter();
        typeFilter.addType(1016, MemberStatus.class);
        typeFilter.addType(1012, MemberStatus.class);
        typeFilter.addType(1013, MemberStatus.class);
    }

    public ConversationSyncHandler() {
        super(typeFilter);
    }

    /**
     * Processes the records one by one, then acknowledges the batch once; a failing record is
     * caught inside the loop, so it does not stop the ack.
     */
    @Override
    public void onReceived(List<SyncData> datas, SyncAck ack) {
        // A null batch is acknowledged at once and nothing else happens, including no server
        // fetch.
        if (datas == null) {
            TraceLogger.i("[Conversation] sync conv is null");

            // ack
            ack.success();
            return;
        }

        // 不在本地的conversation
        Set<String> serverMissedConversationIds = new HashSet<String>();

        // convert
        for (SyncData data : datas) {
            // Null entries are skipped without logging.
            if (data == null) {
                continue;
            }

            final int type = data.type;

            // Any exception, such as a ClassCastException when the model is not a MemberStatus, is
            // logged with the type, and the loop moves on to the next record.
            try {
                switch(type) {
                    case 1016: {
                        MemberStatus conversationInfo = (MemberStatus)data.model;
                        // A 1016 record without a profile changes nothing.
                        if (conversationInfo.profile == null) {
                            break;
                        }

                        ConversationProfile conversationProfile = conversationInfo.profile;
                        String conversationId = conversationProfile.conversationId;

                        // The order of checks below gives disband priority over kick-out, and
                        // kick-out priority over quit, when more than one flag is set.
                        boolean isKickedOut = Utils.booleanValue(conversationProfile.kickedOut);
                        boolean isQuit = Utils.booleanValue(conversationProfile.quit);
                        boolean isDisbandOrRemove = Utils.booleanValue(conversationProfile.disbandedOrRemoved);

                        ConversationImpl localConversation = ServiceHub.getInstance().getConversationStore().getConversation(conversationId);

                        // When the conversation is unknown locally, only an active one (no flag
                        // set) is queued for a fetch; one already left or removed is ignored. The
                        // set means a conversation repeated in the batch is fetched once.
                        if (localConversation == null) {
                            // local and remote conversation not consist
                            if (!isKickedOut && !isQuit && !isDisbandOrRemove) {
                                serverMissedConversationIds.add(conversationId);
                            }
                            break;
                        }

                        // local conversation not null
                        if (isDisbandOrRemove) {
                            // group disbanded, mark it locally
                            TraceLogger.i("[Conversation] sync disband " + conversationId);

                            // Messages are cleared only when the status update reports success, so
                            // a failed update leaves the cached messages in place.
                            boolean result = ServiceHub.getInstance().getConversationStore().updateStatus(conversationId, Conversation.ConversationStatus.DISBAND);
                            if (result) {
                                ServiceHub.getInstance().getMessageCache().clearMessages(conversationId);
                            }
                        } else if (isKickedOut) {
                            // kicked out of the group, mark it locally
                            TraceLogger.i("[Conversation] sync kick out " + conversationId);

                            // Kick-out only changes the status; the conversation and its messages
                            // stay local.
                            ServiceHub.getInstance().getConversationStore().updateStatus(conversationId, Conversation.ConversationStatus.KICKOUT);
                        } else if (isQuit) {
                            // user is quit group
                            TraceLogger.i("[Conversation] sync is quit " + conversationId);

                            // Quitting removes the conversation rather than marking it, and its
                            // messages are cleared only if the removal succeeded.
                            boolean result = ServiceHub.getInstance().getConversationStore().remove(conversationId);
                            if (result) {
                                ServiceHub.getInstance().getMessageCache().clearMessages(conversationId);
                            }
                        } else {
                            // update conv info
                            TraceLogger.i("[Conversation] sync Conv change " + conversationId);

                            ConversationCache conversationStore = ServiceHub.getInstance().getConversationStore();

                            // Title, member count and tag are written only when they differ from
                            // the local value. For example, a local count of 5 against a profile
                            // count of 5 skips updateMemberCount, while 6 triggers it. Extension
                            // and authority below are written every time.
                            if (!TextUtils.equals(localConversation.title(), conversationProfile.title)) {
                                conversationStore.updateTitle(conversationId, conversationProfile.title);
                            }

                            int totalMembers = Utils.intValue(conversationProfile.totalMembers);
                            if (localConversation.totalMembers() != totalMembers) {
                                conversationStore.updateMemberCount(conversationId, totalMembers);
                            }

                            long tag = Utils.longValue(conversationProfile.tag);
                            if (localConversation.tag() != tag) {
                                conversationStore.updateTag(conversationId, tag);
                            }

                            // update Ext
                            conversationStore.updateExt(conversationId, conversationProfile.extension);
                            // update authority
                            conversationStore.updateAuthority(conversationId, Utils.intValue(conversationProfile.authority));
                        }
                        break;
                    }
                    case 1012: {
                        MemberStatus dnd = (MemberStatus)data.model;
                        String conversationId = dnd.userId;
                        // The conversation id is read from the record's userId. A count of 1 means
                        // notifications are off and any other value means on, so a count of 0
                        // gives true.
                        boolean isNotificationEnable = Utils.intValue(dnd.count) != 1;
                        TraceLogger.i("[Conversation] sync conv " + conversationId + " notification enable " + isNotificationEnable);

                        ConversationImpl conversation = ServiceHub.getInstance().getConversationStore().getConversation(conversationId);
                        // The store changes only when count is present and differs from the local
                        // setting; a missing count leaves the setting as it is.
                        if (dnd.count != null && (isNotificationEnable != conversation.isNotificationEnabled())) {
                            ServiceHub.getInstance().getConversationStore().updateNotification(conversationId, isNotificationEnable);
                        }
                        break;
                    }
                    case 1013: {
                        MemberStatus sticky = (MemberStatus)data.model;
                        String conversationId = sticky.userId;

                        // The top value comes from readTime. As with notifications, it is written
                        // only when readTime is present and differs from the local top.
                        long top = Utils.longValue(sticky.readTime);
                        TraceLogger.i("[Conversation] sync conv " + conversationId + " sort " + top);

                        ConversationImpl conversation = ServiceHub.getInstance().getConversationStore().getConversation(conversationId);
                        if (sticky.readTime != null && (top != conversation.getTop())) {
                            ServiceHub.getInstance().getConversationStore().updateTop(conversationId, top);
                        }
                        break;
                    }
                    default:
                        break;
                }

            } catch (Exception ex) {
                TraceLogger.e("[Conversation] sync conv err, model not matched type=" + type);
            }
        }

        TraceLogger.i("[Conversation] sync conv info ack succ");
        // The ack goes out before the missing conversations are requested, so the fetch does not
        // hold it back.
        ack.success();

        // query server missing conversations
        if (!serverMissedConversationIds.isEmpty()) {
            // The set is copied into a list for getConversations, with null passed as the
            // callback, so the fetch result is not handled here.
            ConversationServiceImpl.getInstance().getConversations(new ArrayList<String>(serverMissedConversationIds), null);
        }
    }
}
