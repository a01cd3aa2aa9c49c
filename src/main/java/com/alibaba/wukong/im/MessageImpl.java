package com.alibaba.wukong.im;

import android.text.TextUtils;

import com.alibaba.doraemon.performance.DDStringBuilderProxy;
import com.alibaba.wukong.Callback;
import com.alibaba.wukong.CallbackUtils;
import com.alibaba.wukong.analytics.TraceLogger;
import com.alibaba.wukong.base.ThreadTask;
import com.selrovel.protocol.statistics.StatisticsTools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wukong message instance.
 * This instance represents a message in conversation.
 */
public class MessageImpl implements Message {

    /**
     * Flag bit checked by {@link #isFlagged(MessageImpl)}.
     */
    private static final int FLAG = 1;

    /**
     * A non-positive id means the server has not assigned one. Unsent copies hold the negated
     * client message id, for example -42.
     */
    long messageId;
    /**
     * Starts as "" rather than null, so equals can skip messages with no local id by an emptiness
     * check.
     */
    String localId = "";
    MessageType messageType;
    boolean haveRead;
    int unReadCount;                // DEFAULT 0
    long sortTime;
    long createdAt;
    long senderId;
    MessageContent messageContent;
    Map<Long, String> atOpenIds;
    Map<String, String> extensions;
    Map<String, String> localExtras;
    Map<String, String> privateExtensions;
    long privateTagValue;           // DEFAULT 0
    ConversationImpl conversation;
    long sentAt;
    long tag;
    int receiverCount;              // DEFAULT 0
    MessageStatus status = MessageStatus.OFFLINE;
    CreatorType creatorType;
    String remoteExtra;
    int viewStatus;                         // 0:默认状态 1:滑出可视区 2:已阅读

    /**
     * Flags of the Message, can be represent by integer with bit operations.
     * {@link #FLAG} Is one of the flag.
     */
    public int flags;

    /**
     * Transient fields are left out of Java serialization and come back as 0 or null.
     */
    transient long localTimestamp;
    
    XPNInfo xpnInfo;
    
    int priority;
    
    /**
     * Message have been recall.
     */
    int recallStatus;

    /**
     * Message stream uploader for audio.
     */
    transient MessageStreamUploader audioStream;

    /**
     * Factory method to create an instance of Message.
     */
    public static MessageImpl create() {
        return new MessageImpl();
    }

    /**
     * To create an instance of Message should use {@link #create()} instead.
     */
    protected MessageImpl() {
    }

    /**
     * Retrieve the application context.
     */
    private ImContext appContext() {
        return ImContext.getInstance();
    }

    /**
     * Check the message is flagged.
     */
    public static boolean isFlagged(MessageImpl msg) {
        // Tests only the lowest bit. For example, flags 3 is flagged and flags 2 is not. Null is
        // never flagged.
        return null != msg && (msg.flags & FLAG) != 0;
    }

    /**
     * Check if all the receivers have read the message.
     */
    @Override
    public final boolean allReceiversRead() {
        // The default of 0 makes a message that was never sent report all receivers as having read
        // it.
        return unReadCount == 0;
    }

    /**
     * Retrieve the message was at which users.
     */
    @Override
    public final Map<Long, String> atOpenIds() {
        return atOpenIds;
    }

    /**
     * Compare with another Message on created time.
     *
     * @return -1 indicate {@code this.createdAt} is less than {@code other.createdAt};
     *         0 indicate {@code this.createdAt} is equal to {@code other.createdAt};
     *         1 indicate {@code this.createdAt} is greater than {@code other.createdAt}.
     */
    @Override
    public int compareTo(Message other) {
        // A null argument sorts this message after it.
        return compareCreatedAt(other);
    }

    /**
     * Retrieve the conversation the message stays.
     */
    @Override
    public final Conversation conversation() {
        return conversation;
    }

    /**
     * Retrieve the create time in server (millisecond).
     */
    @Override
    public final long createdAt() {
        return createdAt;
    }

    /**
     * Retrieve the Message CreatorType.
     */
    @Override
    public final CreatorType creatorType() {
        return creatorType;
    }

    /**
     * Delete the message.
     */
    @Override
    public final void delete(final Callback<Void> callback) {
        TraceLogger.i("[Message] Msg del " + messageId);
        if (!IMUtil.checkLogin(callback)) {
            return;
        }

        // Local deletion happens only in onAfterRpc and only on success, so a failed remote delete
        // keeps the local copy.
        new ThreadTask<Void, Void>(callback, true, appContext().getRpcExecutor()) {

            @Override
            public void onExecuteRpc(Void params, Callback<Void> callback) {
                // For an id that is not positive, success is reported without a server call, and
                // onAfterRpc then removes the message locally.
                if (IMUtil.isNonPositive(messageId)) {
                    // Dummy message without ID, so only delete it from database
                    if (callback != null) {
                        callback.onSuccess(null);
                    }
                } else {
                    // Delete the message both locally and remotely
                    List<Long> messageIds = new ArrayList<Long>(1);
                    messageIds.add(messageId);
                    ServiceHub.getInstance().getMessageRpc().removeMessages(messageIds, callback);
                }
            }

            @Override
            public RPCResult onAfterRpc(
                    RPCResult rpcResult) {
                    if (rpcResult.mIsSuccess) {
                        ConversationImpl conv = (ConversationImpl)MessageImpl.this.conversation();
                        String _conversationId = (null == conv) ? null : conv.conversationId();
                        ServiceHub.getInstance().getMessageCache()
                            .deleteMessage(_conversationId, MessageImpl.this);
                    }
                    return rpcResult;
            }

        }.start();
    }

    /**
     * Check if two Message objects are equal.
     * <p/>
     * - If {@code this} is the same object as the other, return true;
     * - If the other is null or not a Message instance, return false;
     * - If both are in the same conversation, and the messageId or both senderId and localId
     *   are equal to another message, return true.
     *
     * @param other Message instance to be compared
     * @return true if the {@code this} equals to the other, otherwise return false
     */
    @Override
    public final boolean equals(Object other) {
        // A message whose conversation is null equals only itself. Otherwise both messages must be
        // in equal conversations, and then either the ids match, or the sender and a non-empty
        // local id match.
        boolean equals = false;
        if (other != null && other instanceof MessageImpl) {
            do {
                if (other == this) {
                    equals = true;
                    break;
                }
                MessageImpl message = (MessageImpl) other;
                if (conversation == null || !conversation.equals(message.conversation)) {
                    break;
                }
                if (message.messageId == messageId) {
                    equals = true;
                    break;
                }
                if (message.senderId == senderId && !TextUtils.isEmpty(localId) &&
                    localId.equals(message.localId)) {
                    equals = true;
                    break;
                }
            } while (false);
        }

        return equals;
    }

    /**
     * Hash code consistent with {@link #equals(Object)}: equal messages share a conversation.
     */
    @Override
    public final int hashCode() {
        return conversation == null ? super.hashCode() : conversation.hashCode();
    }

    /**
     * Retrieve the value of specified extension attribute.
     */
    @Override
    public final String extension(String key) {
        return extensions == null ? null : extensions.get(key);
    }

    /**
     * Retrieve the audio message stream controller.
     */
    @Override
    public final AudioStreamController getAudioStreamController() {
        return audioStream;
    }

    /**
     * Check if HAVE I READ THE MESSAGE.
     */
    @Override
    public final boolean iHaveRead() {
        return haveRead;
    }

    /**
     * Check if HAVE RECEIVERS AT ME.
     */
    @Override
    public final boolean isAtMe() {
        // Keyed by the current user's open id, so the answer changes with the logged-in account.
        return atOpenIds != null && atOpenIds.containsKey(appContext().getOpenId());
    }

    @Override
    public boolean isRead() {
        return haveRead;
    }

    /**
     * Retrieve the value of specified local extra attribute.
     */
    @Override
    public final String localExtras(String key) {
        return localExtras == null ? null : localExtras.get(key);
    }

    /**
     * Retrieve the local id.
     */
    @Override
    public final String localId() {
        return localId;
    }

    /**
     * Compare with another Message on created time.
     *
     * @return -1 indicate {@code this.createdAt} is less than {@code other.createdAt};
     *         0 indicate {@code this.createdAt} is equal to {@code other.createdAt};
     *         1 indicate {@code this.createdAt} is greater than {@code other.createdAt}.
     */
    public final int compareCreatedAt(Message other) {
        if (other == null) {
            return 1;
        }

        long val = createdAt - other.createdAt();
        // The result is always -1, 0 or 1. For example, createdAt 100 against 250 gives -1.
        return (val < 0 ? -1 : (val <= 0 ? 0 : 1));
    }

    /**
     * Retrieve the message content.
     */
    @Override
    public final MessageContent messageContent() {
        // A placeholder with type -1 is stored on the first call, so this getter never returns
        // null. After that call the message counts as having content. For this reason
        // validateSendParams reads the field directly.
        if (messageContent == null) {
            messageContent = new MessageContentBase(-1);
        }
        return messageContent;
    }

    /**
     * Retrieve message identifier.
     */
    @Override
    public final long messageId() {
        return messageId;
    }

    /**
     * Retrieve the message type.
     */
    @Override
    public final MessageType messageType() {
        return messageType;
    }

    /**
     * Retrieve the value of specified private extension attribute.
     */
    @Override
    public final String privateExtension(String key) {
        return privateExtensions == null ? null : privateExtensions.get(key);
    }

    /**
     * Retrieve the private tag for message.
     */
    @Override
    public final long privateTag() {
        return privateTagValue;
    }

    /**
     * Read the message, this will update the read status of the message to "read".
     */
    @Override
    public final void read() {
        // Skip marking the message as read when:
        // Not logged-in
        // Already read
        // Message has no server id
        // Message is sent by current user
        // Message has been recalled
        // Message has no conversation
        // Message has no conversation id
        String conversationId = null;
        // The conditions are checked in order with short-circuiting. The conversation id is
        // fetched only once the conversation is known to be non-null. This method never sets
        // haveRead itself.
        if (!IMUtil.checkLogin(null) || haveRead || IMUtil.isNonPositive(messageId) ||
            appContext().getOpenId() == senderId || recallStatus == 1 ||
            conversation == null || TextUtils.isEmpty((conversationId = conversation.conversationId()))) {
            return;
        }

        // An effectively final copy, needed for capture by the Runnable.
        final String targetConversationId = conversationId;
        // Send read request to pool to improve performance
        ImContext.getInstance().getRpcExecutor().execute(new Runnable() {
            public void run() {
                // The read mark is queued for batching on the RPC executor rather than sent per
                // message.
                ReadStatusBatcher.getInstance().markPendingRead(targetConversationId, messageId);
            }
        });
    }
    
    /**
     * Recall the message, this will set recall status to "recalled" .
     */
    @Override
    public void recallMessage(final Callback<Void> callback) {
        TraceLogger.i("[Message] recall msg %d", messageId);
        if (!IMUtil.checkLogin(callback)) {
            return;
        }

        new ThreadTask<Void, Void>(callback, true, appContext().getRpcExecutor()) {

            @Override
            public void onExecuteRpc(Void params, Callback<Void> callback) {
                ServiceHub.getInstance().getMessageRpc().recallMessage(messageId, callback);
            }
            
            @Override
            public RPCResult onAfterRpc(RPCResult rpcResult) {
                // A recall status of 1 is also what makes read() skip the message afterwards.
                if (rpcResult.mIsSuccess) {
                    ConversationImpl conv = (ConversationImpl)conversation();
                    String _conversationId = (null == conv) ? null : conv.conversationId();
                    ServiceHub.getInstance().getMessageCache()
                        .updateRecallStatus(_conversationId, MessageImpl.this, 1);
                }
                return rpcResult;
            }

        }.start();
    }

    /**
     * Retrieve the message have recall status.
     */
    @Override
    public int recallStatus() {
        return this.recallStatus;
    }

    /**
     * Retrieve the number of message receivers.
     */
    @Override
    public final int receiverCount() {
        return receiverCount;
    }

    /**
     * This Message will be sent to the {@code conversation} remote server.
     * Sending status will be updated accordingly if sending action succeeded or failed.
     *
     * @param conversation Conversation to send to
     * @param callback Callback status of sending action
     */
    @Override
    public void sendTo(Conversation conversation, Callback<Message> callback) {
        // A positive id means the server already has the message, so it is forwarded by id.
        // Otherwise the full content is uploaded.
        if (IMUtil.isNonPositive(messageId)) {
            // Message is never delivered
            sendRemote(conversation, callback);
        } else {
            // Message may (successfully) have already delivered before
            forwardRemote(conversation, callback);
        }
    }

    /**
     * This Message will be saved to local database, and allow to query later.
     *
     * @param conversation Conversation to add to
     * @param callback Callback status of adding action
     */
    @Override
    public void sendToLocal(Conversation conversation, final Callback<Message> callback) {
        // Checked here because conversationId() is called before validateSendParams runs.
        if (conversation == null) {
            CallbackUtils.onException(callback, "101002", "PARAMETER_ERR conversation is empty");
            return;
        }

        final String conversationId = conversation.conversationId();
        if (!validateSendParams(conversation, callback)) {
            return;
        }

        new ThreadTask<Void, MessageImpl>(callback, false, appContext().getRpcExecutor()) {

            @Override
            public void onExecuteRpc(Void params, Callback<MessageImpl> resultCallback) {
                TraceLogger.i("[Message] sendToLocal %s mid %s", conversationId, messageId);

                // A stored conversation instance is preferred over the caller's. The fallback cast
                // throws ClassCastException if the caller's object is not a ConversationImpl.
                ConversationImpl conv = ServiceHub.getInstance().getConversationStore().getConversation(conversationId);
                if (conv == null) {
                    MessageImpl.this.conversation = (ConversationImpl) conversation;
                } else {
                    MessageImpl.this.conversation = conv;
                }
                // Marked SENT without contacting the server. The message only exists locally.
                status = MessageStatus.SENT;
                // Type 1 content keeps its creator type. Every other type is marked SELF.
                if (messageContent().type() != 1) {
                    creatorType = CreatorType.SELF;
                }

                try {
                    // If addMessage returns false, neither success nor an exception is reported to
                    // the callback.
                    if (ServiceHub.getInstance().getMessageCache()
                            .addMessage(conversationId, MessageImpl.this)) {
                        ServiceHub.getInstance().getConversationStore().updateLastMessage(conversationId, MessageImpl.this);
                        CallbackUtils.onSuccess(callback, MessageImpl.this);
                    }
                } catch (ImException e) {
                    TraceLogger.e("[Message] send local msg, save msg err ", e);
                    CallbackUtils.onException(callback, "101007", "DATABASE_ERR");
                }
            }

        }.start();
    }

    /**
     * Retrieve the sender ID.
     */
    @Override
    public final long senderId() {
        return senderId;
    }

    /**
     * Retrieve the message status.
     */
    @Override
    public final MessageStatus status() {
        return status;
    }

    /**
     * Retrieve the tag for message.
     */
    @Override
    public final long tag() {
        return tag;
    }

    /**
     * Retrieve the un read count of a message.
     */
    @Override
    public final int unReadCount() {
        return unReadCount;
    }

    /**
     * Update the extensions attributes of this message.
     * This will even update the attributes of peers, while updating local storage.
     *
     * @param extensions New extensions to be updated
     * @param callback Callback status of updating extensions action
     */
    @Override
    public final void updateExtension(final Map<String, String> extensions, final Callback<Void> callback) {
        TraceLogger.i("[Message] updateExt, mid=%d", messageId);
        // Null or empty input returns without invoking the callback.
        if (extensions == null || extensions.isEmpty()) {
            return;
        }

        if (!IMUtil.checkLogin(callback)) {
            return;
        }

        // The copy is taken on the calling thread when the method is called. The whole merged map
        // is sent, not just the changes.
        final Map<String, String> mergedExtensions = ImUtils.copyMapOrEmpty(this.extensions);
        new ThreadTask<Void, Void>(callback, true, appContext().getRpcExecutor()) {

            @Override
            public void onExecuteRpc(Void param, Callback<Void> resultCallback) {
                for (Map.Entry<String, String> entry : extensions.entrySet()) {
                    String value = entry.getValue();
                    // For example, existing {a=1, b=2} updated with {b="", c=3} becomes {a=1,
                    // c=3}.
                    if (TextUtils.isEmpty(value)) {
                        // delete if there's nothing to set
                        mergedExtensions.remove(entry.getKey());
                    } else {
                        mergedExtensions.put(entry.getKey(), value);
                    }
                }
                ServiceHub.getInstance().getMessageRpc().updateExtension(messageId, mergedExtensions,resultCallback);
            }

            @Override
            public RPCResult onAfterRpc(
                    RPCResult rpcResult) {
                // The local store is updated only after the server accepts the change.
                if (rpcResult.mIsSuccess) {
                    ConversationImpl conv = (ConversationImpl)MessageImpl.this.conversation();
                    String _conversationId = (null == conv) ? null : conv.conversationId();
                    ServiceHub.getInstance().getMessageCache()
                        .updateExtension(_conversationId, MessageImpl.this, mergedExtensions);
                }
                return rpcResult;
            }

        }.start();
    }

    /**
     * Update the local extras of this message.
     *
     * @param localExtras Local extras to be merged
     */
    @Override
    public void updateLocalExtras(final Map<String, String> localExtras) {
        TraceLogger.i("[Message] updateLocalExtras mid %d", messageId);
        // Null or empty input is ignored. There is no callback and no server call.
        if (localExtras == null || localExtras.isEmpty()) {
            return;
        }

        if (!IMUtil.checkLogin(null)) {
            return;
        }

        // The single-thread executor applies successive local-extras updates in call order.
        new ThreadTask<Void, Void>(null, false, appContext().getSingleThreadExecutor()) {

            @Override
            public void onExecuteRpc(Void param, Callback<Void> resultCallback) {
                // The current extras are read inside the task, so each update merges over whatever
                // the field holds when it runs.
                Map<String, String> mergedLocalExtras = ImUtils.copyMapOrEmpty(
                        MessageImpl.this.localExtras);

                for (Map.Entry<String, String> entry : localExtras.entrySet()) {
                    String value = entry.getValue();
                    if (TextUtils.isEmpty(value)) {
                        // delete if there's nothing to set
                        mergedLocalExtras.remove(entry.getKey());
                    } else {
                        mergedLocalExtras.put(entry.getKey(), value);
                    }
                }

                ConversationImpl conv = (ConversationImpl)MessageImpl.this.conversation();
                String _conversationId = (null == conv) ? null : conv.conversationId();
                ServiceHub.getInstance().getMessageCache()
                    .updateLocalExtras(_conversationId, MessageImpl.this, mergedLocalExtras);
            }
        }.start();
    }

    /**
     * Update the private tag for message.
     *
     * @param tag Private tag to be set
     * @param callback Callback status of update action
     */
    @Override
    public final void updatePrivateTag(final long tag, final Callback<Void> callback) {
        TraceLogger.i("[Message] updatePriTag, %d tag=%d", this.messageId, tag);
        // An unchanged tag returns at once and the callback is never invoked.
        if (this.privateTagValue == tag) {
            return;
        }

        if (!IMUtil.checkLogin(callback)) {
            return;
        }

        new ThreadTask<Void, Void>(callback, true, appContext().getRpcExecutor()) {

            @Override
            public RPCResult onAfterRpc(
                    RPCResult rpcResult) {
                if (rpcResult.mIsSuccess) {
                    ConversationImpl conv = (ConversationImpl)MessageImpl.this.conversation();
                    String _conversationId = (null == conv) ? null : conv.conversationId();
                    ServiceHub.getInstance().getMessageCache()
                        .updatePrivateTag(_conversationId, MessageImpl.this, tag);
                }
                return rpcResult;
            }

            @Override
            public void onExecuteRpc(Void params, Callback<Void> callback) {
                // With no server id, success is reported directly, and onAfterRpc then stores the
                // tag locally.
                if (IMUtil.isNonPositive(messageId)) {
                    if (callback != null) {
                        callback.onSuccess(null);
                    }
                } else {
                    // This list carries the current user's open id, not message ids.
                    List<Long> messageIds = new ArrayList<Long>();
                    messageIds.add(appContext().getOpenId());
                    ServiceHub.getInstance().getMessageRpc().updateMemberTags(
                            messageId, tag, messageIds, callback);
                }
            }

        }.start();
    }
    
    /**
     * viewMessage the message, this will update the status of the message to "读过" or "已阅读".
     */
    @Override
    public void viewMessage() {
        // Skip marking the message as viewed when:
        // Not logged-in
        // Already read
        // Message has no server id
        // Message is sent by current user
        // Message has been viewed
        // Message has no conversation
        // Message has no conversation id
        String conversationId = null;
        // Also skipped once viewStatus equals VIEW (2). Unlike read(), the pending mark is added
        // on the calling thread.
        if (!IMUtil.checkLogin(null) || haveRead || IMUtil.isNonPositive(messageId) ||
            appContext().getOpenId() == senderId || viewStatus == MessageViewType.VIEW.typeValue() ||
            conversation == null || TextUtils.isEmpty((conversationId = conversation.conversationId()))) {
            return;
        }

        ViewReceiptManager.getInstance().addPendingRead(conversationId, this.messageId);
    }

    /**
     * Report the send message failed.
     * Do not report if this is a ignored error code.
     *
     * @param errorCode Error code
     * @param errorDescription Error description
     */
    private void reportSendFailure(String errorCode, String errorDescription) {
        // Error not ignored, report live exception
        if (!ErrorCodes.ignoredErrorCodes.contains(errorCode)) {
            // Error codes in the ignored set are never sent to statistics.
            StatisticsTools.commitFail(
                "send_message",
                buildReportExtras(),
                errorCode,
                errorDescription);
        }
    }

    /**
     * Report the send message success.
     */
    private void reportSendSuccess() {
        StatisticsTools.commitSuccess(
            "send_message",
            buildReportExtras());
    }

    /**
     * Build the report extra parameter.
     *
     * @return extra parameter
     */
    private String buildReportExtras() {
        // Returns null when there is no content or JSON building fails. Otherwise it returns a
        // payload such as {"attachments_type":2}.
        if(messageContent != null){
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("attachments_type",messageContent.type());
                return jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Forward an already delivered message to the {@code conversation}.
     * If the server answers 130001 or 130011, a copy of this message is sent as a new message.
     *
     * @param conversation Conversation to send to
     * @param callback Callback status of sending action
     */
    private void forwardRemote(final Conversation conversation, final Callback<Message> callback) {
        if (!validateSendParams(conversation, callback)) {
            return;
        }

        final String conversationId = conversation.conversationId();

        new ThreadTask<Void, MessageImpl>(callback, true, appContext().getRpcExecutor()) {

            @Override
            public void onExecuteRpc(Void params, Callback<MessageImpl> resultCallback) {
                ServiceHub.getInstance().getMessageRpc().forwardMessage(MessageImpl.this, conversationId, resultCallback);
            }

            @Override
            public RPCResult onAfterRpc(RPCResult rpcResult) {
                try {
                    if (rpcResult.mIsSuccess) {
                        if (rpcResult.mRpcResult != null) {
                            TraceLogger.i("[Message] Rpc forward msg %d suc,t=%d",
                                    rpcResult.mRpcResult.messageId(),
                                    rpcResult.mRpcResult.createdAt());
                            MessageImpl forwarded = rpcResult.mRpcResult;
                            // sentAt uses the local clock, not a server time.
                            forwarded.sentAt = System.currentTimeMillis();
                            ServiceHub.getInstance().getMessageCache().addMessage(conversationId, forwarded);
                            ServiceHub.getInstance().getConversationStore().updateLastMessage(conversationId, forwarded);
                        }
                    } else if ("130001".equals(rpcResult.mErrCode) || "130011".equals(rpcResult.mErrCode)) {
                        // Send a copy of this message as a new message instead
                        MessageImpl copy = MessageImpl.create();
                        // The copy gets a fresh negative id and local id from one client counter.
                        // It is sent by the current user, is already read, and starts OFFLINE.
                        MessageConverter.copyMessage(MessageImpl.this, copy, false);
                        copy.conversation = ServiceHub.getInstance().getConversationStore().getConversation(conversationId);
                        long clientMsgId = IMUtil.generateId();
                        copy.localId = IMUtil.idToString(clientMsgId);
                        copy.messageId = -clientMsgId;
                        copy.senderId = ImContext.getInstance().getOpenId();
                        copy.haveRead = true;
                        copy.sortTime = copy.createdAt = IMUtil.currentTime();
                        copy.status = MessageStatus.OFFLINE;
                        // The stream is cleared so the copy's sendRemote takes the non-stream
                        // path.
                        copy.audioStream = null;
                        copy.sendRemote(conversation, callback);
                    }
                } catch (ImException e) {
                    // Storage errors here are only logged. The rpcResult is still returned
                    // unchanged.
                    TraceLogger.e("[Message] forward save msg err ", e);
                }
                return rpcResult;
            }

        }.start();
    }

    /**
     * This will send a unsent message to remote server, before actually sent, need to store to
     * local database, to let the message appears in message list.
     *
     * @param conversation Conversation to send to
     * @param callback Callback status of sending action
     */
    private void sendRemote(Conversation conversation, final Callback<Message> callback) {
        if (!validateSendParams(conversation, callback)) {
            return;
        }

        final String conversationId = conversation.conversationId();
        // Captured before the task runs. The server result carries a new id, so updateSentResult
        // finds the stored row by this client id.
        final long clientMsgId = messageId;

        new ThreadTask<Void, MessageImpl>(callback, true, appContext().getRpcExecutor()) {

            @Override
            public void onExecuteRpc(Void params, Callback<MessageImpl> callback) {
                ConversationImpl conv = ServiceHub.getInstance().getConversationStore().getConversation(conversationId);
                if (conv == null) {
                    MessageImpl.this.conversation = (ConversationImpl) conversation;
                } else {
                    MessageImpl.this.conversation = conv;
                }
                // Registered as sending here. It is removed at the end of onAfterRpc on every
                // outcome.
                status = MessageStatus.SENDING;
                MessageServiceImpl.getInstance().addSendingMessage(MessageImpl.this);
                // The sender is excluded from the unread count. For example, 5 members give an
                // unread count of 4 and a receiver count of 5.
                unReadCount = MessageImpl.this.conversation.totalMembers() - 1;
                receiverCount = MessageImpl.this.conversation.totalMembers();
                if (messageContent().type() != 1) {
                    creatorType = CreatorType.SELF;
                }

                // Dispatch to each handler by message type
                if (audioStream != null && audioStream.getState() != 1) {
                    // This branch skips persistSent, so nothing is stored locally at this point.
                    MessageUploader.uploadStream(MessageImpl.this, callback);
                } else {
                    // Stored before dispatch, so the message shows in the list while it is being
                    // sent.
                    persistSent(MessageImpl.this, conversationId);
                    dispatchByType(conversationId, callback);
                }
            }

            @Override
            public RPCResult onAfterRpc(
                    RPCResult rpcResult) {
                // 发送成功后会拿到最新的@信息，需要在这里再次更新本地消息extensions, 否则要reload才能看见@消息。
                if (!TextUtils.isEmpty(remoteExtra)) {
                    ConversationImpl conv = (ConversationImpl)MessageImpl.this.conversation();
                    String _conversationId = (null == conv) ? null : conv.conversationId();
                    ServiceHub.getInstance().getMessageCache()
                        .updateExtension(_conversationId, MessageImpl.this, extensions);
                }

                if (rpcResult.mIsSuccess && rpcResult.mRpcResult != null) {
                    TraceLogger.i("[Message] Rpc send msg %d suc, t=%d",
                            rpcResult.mRpcResult.messageId(),
                            rpcResult.mRpcResult.createdAt());
                    status = MessageStatus.SENT;
                    // Only SELF messages have a locally stored row to update. Other messages just
                    // become SENT.
                    if(creatorType == CreatorType.SELF ){

                        if (ServiceHub.getInstance().getMessageCache()
                                .updateSentResult(conversationId, clientMsgId, rpcResult.mRpcResult)) {
                            reportSendSuccess();

                            ServiceHub.getInstance().getConversationStore()
                                    .updateLastMessage(conversationId, rpcResult.mRpcResult);

                        }else{
                            //save错误备案
                            reportSendFailure("101007", "DATABASE_ERR");
                        }
                    }
                }else{
                    String errCode = rpcResult.mErrCode;
                    reportSendFailure(errCode, rpcResult.mErrDesc);
                    status = MessageStatus.OFFLINE;
                    //准入检查失败的情况不需要发通知。
                    if(!"101010".equals(errCode)) {
                        MessageNotifier.notifyStatusChanged(MessageImpl.this);// 发送失败，改消息状态
                        ConversationNotifier.notifyLatestMessageChanged(MessageImpl.this
                                .conversation); // 发送失败，改消息状态
                    }
                }


                MessageServiceImpl.getInstance().removeSendingMessage(MessageImpl.this);
                return rpcResult;
            }

        }.start();
    }

    /**
     * Validate all the send message parameters.
     *
     * @param conversation Conversation to send to
     * @param callback Callback status of sending action
     * @return true if all the validation go through, otherwise return false
     */
    private boolean validateSendParams(Conversation conversation, Callback<Message> callback) {
        // Every failure reports 101002 to the callback and also records a send failure in
        // statistics. The login check runs last.
        if (conversation == null) {
            TraceLogger.w("[Message] send msg param conv null");
            String msg = DDStringBuilderProxy.getDDStringBuilder().append("PARAMETER_ERR").append("|conv null").toString();
            CallbackUtils.onException(callback, "101002", msg);

            reportSendFailure("101002", msg);
            return false;
        }

        String conversationId = conversation.conversationId();
        TraceLogger.i("[Message] sendMsg, %d cid=%s", messageId, conversationId);
        if (TextUtils.isEmpty(conversationId) || ConversationImpl.isJoined(conversation)) {
            TraceLogger.w("[Message] send msg param cid null or conv status err "
                    + conversation.status());
            String msg = DDStringBuilderProxy.getDDStringBuilder().append("PARAMETER_ERR").append("|conv invalid").toString();
            CallbackUtils.onException(callback, "101002", msg);

            reportSendFailure("PARAMETER_ERR", msg);
            return false;
        }

        // Reads the field, because messageContent() would replace null with a placeholder.
        if (null == messageContent) {
            TraceLogger.i("[Message] send msg param msg content null");
            String msg = DDStringBuilderProxy.getDDStringBuilder().append("PARAMETER_ERR").append("|msg no content").toString();
            CallbackUtils.onException(callback, "101002", msg);

            reportSendFailure("PARAMETER_ERR", msg);
            return false;
        }

        if (!IMUtil.checkLogin(callback)) {
            reportSendFailure("101004", "NOT_LOGIN_ERR");
            return false;
        }

        return true;
    }

    /**
     * Add Messages to local database by conversation id.
     *
     * @param conversationId Conversation id to which store the message
     * @param message message to be stored
     */
    static void persistSent(MessageImpl message, String conversationId) {
        try {
            // Only SELF messages are stored. Storage errors are logged and not rethrown.
            if(message.creatorType == CreatorType.SELF){

                ServiceHub.getInstance().getMessageCache().addMessage(conversationId, message);
                ServiceHub.getInstance().getConversationStore().updateLastMessage(conversationId, message);

            }
        } catch (ImException e) {
            TraceLogger.e("[Message] send msg, save msg err ", e);
        }
    }

    /**
     * Send different types of message according to the message type.
     *
     * @param conversationId Conversation to send to
     * @param callback Callback status of sending action
     */
    private void dispatchByType(String conversationId, Callback<MessageImpl> callback) {

        // The content is non-null here, because validateSendParams rejects messages without
        // content.
        switch (messageContent.type()) {
            case 1:
                ServiceHub.getInstance().getMessageRpc().sendMessage(this, callback);
                break;
            case 2:
                // Send in queue
                ConversationTaskQueue queue = ConversationTaskQueue.getQueue(conversationId);
                // A per-conversation queue runs type 2 uploads one after another. Without a queue
                // the upload starts directly.
                if (queue != null) {
                    ConversationTaskQueue.QueueTask task = new ConversationTaskQueue.QueueTask(callback, messageId) {
                        @Override
                        public void executeTask(Callback<MessageImpl> callback) {
                            MessageUploader.upload(MessageImpl.this, callback);
                        }
                    };
                    queue.enqueue(task);
                } else {
                    MessageUploader.upload(MessageImpl.this, callback);
                }
                break;
            case 3:
            case 4:
            case 102:
            case 104:
                MessageUploader.upload(this, callback);
                break;
            case 103:
            case 202:
                MessageUploader.uploadAttachment(this, callback);
                break;
            default:
                // Unlisted types are sent the same way as type 1.
                ServiceHub.getInstance().getMessageRpc().sendMessage(this, callback);
                break;
        }

    }

    public void setUnReadCount(int unReadCount) {
        // Only the field is changed. No listener is notified.
        this.unReadCount = unReadCount;
    }

    /**
     * message status change enum
     */
    public enum MessageViewType {
        /**
         * These match viewStatus values 1 and 2. The default 0 has no constant.
         */
        OUT_VIEW(1), VIEW(2);

        MessageViewType(int type) {
            this.type = type;
        }

        private int type;

        public int typeValue() {
            return type;
        }
    }
}
