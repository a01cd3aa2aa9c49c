/*
 * Adapts the wukong IM engine to the app's IMService interface. Outgoing calls build an engine
 * message, resolve a conversation, start the send and keep the RBMessage as pending until a
 * SendCallback result, posted to the main-thread handler, removes it and notifies the registered
 * IMMessageListener. Engine listeners copy incoming messages, recalls, status changes and title
 * changes into Handler messages delayed by 100 ms. handleMessage then converts them, drops echoes
 * of this user's own sends and routes them through deliverMessage to the listener and the
 * recent-message store. init must run first, and does its work in the main process only; login and
 * logined then set userId and initialise the recent store.
 */
package com.alibaba.android.rainbow_infrastructure.contact;

import android.app.Application;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.URLUtil;

import androidx.annotation.NonNull;

import com.alibaba.android.rainbow_infrastructure.message.callback.ContactCallback;
import com.alibaba.android.rainbow_infrastructure.message.callback.ContactQueryCallback;
import com.alibaba.android.rainbow_infrastructure.message.callback.ConversationCallback;
import com.alibaba.android.rainbow_infrastructure.message.callback.IMMessageListener;
import com.alibaba.android.rainbow_infrastructure.message.callback.IMService;
import com.alibaba.android.rainbow_infrastructure.message.callback.QueryCompletedCallback;
import com.alibaba.android.rainbow_infrastructure.message.callback.RecentMessageCallback;
import com.alibaba.android.rainbow_infrastructure.message.callback.TribeOperationCallback;
import com.alibaba.android.rainbow_infrastructure.message.callback.TribeQueryCallback;
import com.alibaba.android.rainbow_infrastructure.im.convert.RBMessageConverter;
import com.alibaba.android.rainbow_infrastructure.message.MessageFactory;
import com.alibaba.android.rainbow_infrastructure.auth.receiver.LogoutReceiver;
import com.alibaba.android.rainbow_infrastructure.recent_message.ConversationManager;
import com.alibaba.android.rainbow_infrastructure.recent_message.RecentMessageManager;
import com.alibaba.android.rainbow_infrastructure.im.bean.IMContact;
import com.alibaba.android.rainbow_infrastructure.im.bean.IMTribe;
import com.alibaba.android.rainbow_infrastructure.im.bean.MessageContentBean;
import com.alibaba.android.rainbow_infrastructure.im.bean.RBImgMsgBody;
import com.alibaba.android.rainbow_infrastructure.im.bean.RBMessage;
import com.alibaba.android.rainbow_infrastructure.im.bean.TribeMemberForAt;
import com.alibaba.android.rainbow_infrastructure.realm.bean.ChatSessionBean;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;
import com.alibaba.mtl.appmonitor.AppMonitor;
import com.alibaba.mtl.appmonitor.model.DimensionValueSet;
import com.alibaba.mtl.appmonitor.model.MeasureValueSet;
import com.alibaba.wukong.Callback;
import com.alibaba.wukong.WKConstants;
import com.alibaba.wukong.WKManager;
import com.alibaba.wukong.auth.AuthInfo;
import com.alibaba.wukong.auth.AuthService;
import com.alibaba.wukong.auth.LoginParams;
import com.alibaba.wukong.im.Conversation;
import com.alibaba.wukong.im.ConversationChangeListener;
import com.alibaba.wukong.im.ConversationListener;
import com.alibaba.wukong.im.ConversationService;
import com.alibaba.wukong.im.IMEngine;
import com.alibaba.wukong.im.MessageChangeListener;
import com.alibaba.wukong.im.MessageContent;
import com.alibaba.wukong.im.MessageListener;
import com.alibaba.wukong.im.MessageService;
import com.alibaba.wukong.im.User;
import com.alibaba.wukong.im.UserService;
import com.selrovel.protocol.statistics.IMonitorProvider;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class IMPaaSMessageService implements IMService {

    private final String logTag = "IMPaaSMsg";

    /**
     * dispatchSend and addPendingMessage write statusSending, and onSendSuccess writes statusSent.
     * The failure paths write the literal 5 through setHasSend.
     */
    private final int statusUnsent = 0;
    private final int statusSending = 1;
    private final int statusSent = 2;

    private AuthInfo authInfo;
    /**
     * Created on the first registerAuthReceiver call and reused by later calls.
     */
    private LogoutReceiver authReceiver;
    private String loginUserId; // 原始用户Id
    /**
     * Set in logined from AuthService and 0 before that. handleMessage compares it with senderId
     * to recognise this user's own messages, and the at-message helpers receive it as a string.
     */
    private long userId; // openId
    /**
     * Package-visible so ForwardSuccessRunnable can reach it. It receives every message passed to
     * deliverMessage and every sent, failed, forwarded or recalled message.
     */
    RecentMessageManager recentStore = RecentMessageManager.getInstance();

    private ConversationManager historyLoader = ConversationManager.getInstance();

    /**
     * Read only in logined, so init must have stored the Application before the delayed
     * recent-store setup runs. Being weak, the reference does not by itself keep the Application
     * alive.
     */
    private WeakReference<Application> application;

    /**
     * login claims this flag with getAndSet, so only one of several overlapping login calls
     * proceeds. It is cleared on login failure and by logout, but not on success, so later login
     * calls return early until logout.
     */
    private AtomicBoolean loginInProgress = new AtomicBoolean(false);
    private AtomicBoolean loginDone = new AtomicBoolean(false);

    /**
     * RBMessages whose send has been started, added in the conversation callback and removed by
     * onSendSuccess or onSendFailed. Entries are matched by server message id or by local id.
     */
    private List<RBMessage> pendingMessages = Collections.synchronizedList(new ArrayList<RBMessage>());

    /**
     * Package-visible for the callback classes. It may be null, and every notification checks it
     * first.
     */
    IMMessageListener listener;

    /**
     * The MSG_* fields are final ints with constant initialisers, so Java treats them as constants
     * and accepts them as case labels, even those declared after the handler.
     */
    private final int MSG_NEW = 100;
    /**
     * Local ids of messages sent through dispatchSend, added before the conversation lookup.
     * MSG_NEW removes an id when a message with that local id arrives and uses the match to drop
     * the echo of this user's own send.
     */
    private List<String> pendingLocalIds = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Bound to the main looper. Engine listener events and send, recall, forward, draft and
     * mark-read results are posted here, so the listener and the store see them on the main
     * thread.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case MSG_NEW:
                {
                    // obj is the copy made in messageListener.onAdded, so it cannot change while
                    // this loop runs.
                    List<com.alibaba.wukong.im.Message> messages = (List<com.alibaba.wukong.im.Message>) msg.obj;
                    if(messages == null) {
                        return;
                    }

                    for(int i = 0; i < messages.size(); ++i) {
                        com.alibaba.wukong.im.Message message = messages.get(i);
                        if(message != null) {
                            LogUtils.i(logTag, "onAddMsg " + message.messageContent() + ", " + message.messageId() + ", " + message.localId());
                            // Only consecutive duplicates are skipped, because lastMsgId holds
                            // just the previous message that passed this check. Ids 500, 500
                            // dispatch once, but 500, 501, 500 dispatch three times. A negative id
                            // always passes.
                            if(lastMsgId != message.messageId() || message.messageId() < 0) {
                                lastMsgId = message.messageId();
                                MessageContent content = message.messageContent();
                                // By the code, content type 4502 is the isRedPacket case, and such
                                // a message is never dropped as an echo.
                                boolean isRedPacket = (content != null && content.type() == 4502);
                                boolean isPendingMsg = isPendingLocalId(message.localId());
                                // Removing the id means only the first arrival with that local id
                                // counts as pending.
                                if(isPendingMsg) {
                                    pendingLocalIds.remove(message.localId());
                                }

                                // An incoming message is dropped only when this user sent it, its
                                // local id was pending, and it is not the 4502 type. The send path
                                // has already stored it through recentStore.addMessage and reports
                                // it through onSendSuccess. For example, with userId 7 and pending
                                // local id "a", a message from sender 7 with local id "a" is
                                // skipped, while the same message from sender 8 is dispatched.
                                boolean needRemove = !isRedPacket && isPendingMsg;
                                if (message.senderId() != userId || !needRemove) {
                                    RBMessage rbMessage = RBMessageConverter.transformMessage(message);
                                    IMPaaSMessageService.this.dispatchMessage(rbMessage, message);
                                }
                            }
                        }
                    }
                }
                break;

                case MSG_MARK_READ:
                if(recentStore != null) {
                    // obj is the conversation whose unread count was reset by
                    // markConversationAllReaded or markTribeAllReaded.
                    recentStore.handleMarkAllReaded((Conversation) msg.obj);
                }
                break;

                case MSG_RECALL:
                {
                    // Each recalled message is converted, marked with subtype 6 and the recall
                    // flag, and dispatched like a received message. The listener therefore gets it
                    // through receiveSingleMsg or receiveTribeMsg, and the store gets it through
                    // addMessage.
                    List<com.alibaba.wukong.im.Message> recalledMessages = (List<com.alibaba.wukong.im.Message>) msg.obj;
                    if(recalledMessages == null) {
                        return;
                    }

                    for(int index = 0; index < recalledMessages.size(); index++) {
                        com.alibaba.wukong.im.Message imMsg = recalledMessages.get(index);
                        RBMessage rbMessage = RBMessageConverter.transformMessage(imMsg);
                        rbMessage.setSubType(6);
                        rbMessage.setRecall(true);
                        IMPaaSMessageService.this.dispatchMessage(rbMessage, imMsg);
                    }
                }
                break;

                case MSG_CVS_CHANGE:
                    // Only QUIT, KICKOUT and DISBAND statuses lead to any action in
                    // handleConversationChange.
                    List<Conversation> conversations = (List<Conversation>) msg.obj;
                    LogUtils.i(logTag, "MSG_CVS_CHANGE " + conversations);
                    handleConversationChange(conversations);
                    break;

                case MSG_CVS_TITLE_CHANGE:
                    List<Conversation> conversation = (List<Conversation>) msg.obj;
                    LogUtils.i(logTag, "MSG_CVS_TITLE_CHANGE " + conversation);
                    handleTitleChange(conversation);
                    break;

                default:
                break;
            }
        }
    };

    /**
     * Starts at -1 and is read and written only inside handleMessage, on the main thread.
     */
    private long lastMsgId = -1L;

    /**
     * For each non-null message that has a conversation, this listener resets the at-message local
     * extra for the current user before the message is queued. The rest of the work happens in
     * MSG_NEW on the main thread.
     */
    private MessageListener messageListener = new MessageListener() {
        @Override
        public void onAdded(List<com.alibaba.wukong.im.Message> messages, DataType dataType) {
            // A null list returns here, so MSG_NEW never receives a null obj from this path.
            if(messages == null) {
                return;
            }
            for(int i = 0; i < messages.size(); ++i) {
                com.alibaba.wukong.im.Message message = messages.get(i);
                if (message != null) {
                    logIm("msg onAdded " + message.messageId());
                    if (message.conversation() != null) {
                        logIm(message.conversation().conversationId());
                        RBMessageConverter.resetAtMsgLocalExtraByNewMsg(message, "" + userId);
                    }
                }
            }
            // The handler gets its own list, so later changes to the engine's list do not reach
            // the delayed MSG_NEW processing.
            List<com.alibaba.wukong.im.Message> messageList = new ArrayList<>();
            messageList.addAll(messages);
            handler.sendMessageDelayed(handler.obtainMessage(MSG_NEW,
                    messageList), 100);
        }

        @Override
        public void onRemoved(List<com.alibaba.wukong.im.Message> messages) {
        }
    };
    
    private final int MSG_ADD = MSG_NEW;
    private final int MSG_MARK_READ = 101;
    private final int MSG_RECALL = 102;
    private final int MSG_CVS_CHANGE = 103;
    private final int MSG_CVS_TITLE_CHANGE = 104;

    /**
     * Copies recalled messages and queues them as MSG_RECALL; a null list is ignored.
     */
    private MessageChangeListener messageChangeListener = new MessageChangeListener() {
        @Override
        public void onMessageRecalled(List<com.alibaba.wukong.im.Message> messages) {
            super.onMessageRecalled(messages);
            if(messages == null) {
                return;
            }
            List<com.alibaba.wukong.im.Message> messageList = new ArrayList<>();
            messageList.addAll(messages);
            handler.sendMessageDelayed(handler.obtainMessage(MSG_RECALL, messageList), 100);
        }

    };

    private ConversationListener conversationListener = new ConversationListener() {

        @Override
        public void onAdded(List<Conversation> conversations) {
            logIm("mConversationListener onAdded " + conversations.get(0).conversationId());
        }

        @Override
        public void onRemoved(List<Conversation> conversations) {
        }
    };

    /**
     * Only status and title changes are forwarded to the handler. The other overrides only call
     * the base implementation or log.
     */
    private ConversationChangeListener conversationChangeListener = new ConversationChangeListener() {

        @Override
        public void onStatusChanged(List<Conversation> conversations) {
            super.onStatusChanged(conversations);
            logIm("onStatusChanged " + conversations);
            // A null list stops here. onTitleChanged instead posts an empty list, and
            // handleTitleChange then loops zero times.
            if(conversations == null) {
                return;
            }
            List<Conversation> conversationList = new ArrayList<>();
            conversationList.addAll(conversations);
            handler.sendMessageDelayed(handler.obtainMessage(MSG_CVS_CHANGE,
                    conversationList), 100);
        }
        @Override
        public void onMemberCountChanged(List<Conversation> conversations) {
            super.onMemberCountChanged(conversations);
        }

        @Override
        public void onTitleChanged(List<Conversation> conversations) {
            logIm("onTitleChanged");
            super.onTitleChanged(conversations);
            List<Conversation> conversationList = new ArrayList<>();
            if(conversations != null) {
                conversationList.addAll(conversations);
            }
            handler.sendMessageDelayed(handler.obtainMessage(MSG_CVS_TITLE_CHANGE,
                    conversationList), 100);
        }

        @Override
        public void onAtMeStatusChanged(List<Conversation> conversations) {
            super.onAtMeStatusChanged(conversations);
        }

        @Override
        public void onLatestMessageChanged(List<Conversation> conversations) {
            super.onLatestMessageChanged(conversations);
        }

        @Override
        public void onUnreadCountChanged(List<Conversation> conversations) {
            LogUtils.i(logTag, "onUnreadCountChanged");
            super.onUnreadCountChanged(conversations);
        }
    };

    /**
     * Relays ConversationManager history results to the listener, when one is set. It is
     * registered with historyLoader in init, and progress events are ignored.
     */
    private com.alibaba.android.rainbow_infrastructure.message.callback.ConversationHistoryCallback historyCallback =
            new com.alibaba.android.rainbow_infrastructure.message.callback.ConversationHistoryCallback() {
        @Override
        public void onSuccess(String s, List<RBMessage> list) {
            LogUtils.i(logTag, "mQueryConversationHistoryCallback success " + Thread.currentThread());
            if (listener != null) {
                listener.onQueryConversationHistorySuccess(s, list);
            }
        }

        @Override
        public void onProgress(String s, int i) {

        }

        @Override
        public void onError(String s, int i, String s1) {
            if (listener != null) {
                listener.onQueryConversationHistoryError(s, i, s1);
            }
        }

    };

    /**
     * Relays recent-store refreshes to the listener; init registers it with recentStore.
     */
    private RecentMessageCallback refreshCallback = new RecentMessageCallback() {
        @Override
        public void onRefresh(int i, List<MessageContentBean> list) {
            if (listener != null) {
                listener.onRefreshRecentMsg(i, list);
            }
        }
    };

    /**
     * Returns the first pending message that matches either the server id or the local id, without
     * removing it. It synchronizes on the service, like removePendingMessage.
     */
    private synchronized RBMessage findMessage(long msgId, String localId) {
        for(int index = 0; index < pendingMessages.size(); index++) {
            RBMessage rbMessage = pendingMessages.get(index);
            if ((msgId == pendingMessages.get(index).getMsgId() || localId.equals(rbMessage.getLocalId()))) {
                return pendingMessages.get(index);
            }
        }
        return null;
    }

    /**
     * When called without targetIds, the varargs array is empty rather than null, so
     * SendSuccessRunnable forwards nothing.
     */
    private Callback<com.alibaba.wukong.im.Message> createSendCallback(com.alibaba.wukong.im.Message message, Long... targetIds) {
        return new SendCallback(this, targetIds, message);
    }

    private Callback<Void> createRecallCallback(com.alibaba.wukong.im.Message message, RBMessage rbMessage) {
        return new RecallCallback(this, message, rbMessage);
    }

    /**
     * The receive path passes false, so a single-chat contact is identified by the message's
     * sender.
     */
    private void dispatchMessage(RBMessage message, com.alibaba.wukong.im.Message imsgMessage) {
        deliverMessage(message, imsgMessage, false);
    }

    // isRealMessage: the contact's id is taken from the message target instead of its sender
    final void deliverMessage(RBMessage message, com.alibaba.wukong.im.Message imsgMessage, boolean isRealMessage) {
        // Tribe messages are reported with an IMTribe built from the engine conversation. Without
        // a conversation, the IMTribe keeps its default fields.
        if (message.isTribe()) {
            IMTribe imTribe = new IMTribe();
            final Conversation conversation = imsgMessage.conversation();
            if (conversation != null) {
                // The conversation id must be numeric; it becomes the tribe id, and the
                // conversation title becomes the tribe name copied onto the message.
                long tribeId = Long.parseLong(conversation.conversationId());
                imTribe.setTribeId(tribeId);
                imTribe.setTribeName(conversation.title());
            }
            message.setTribeName(imTribe.getTribeName());

            if (listener != null) {
                listener.receiveTribeMsg(imTribe, message);
            }

        } else {
            IMContact imContact = new IMContact();
            // ForwardSuccessRunnable passes true after setting the target id, so forwarded copies
            // are filed under the recipient rather than under this user as sender.
            if (isRealMessage) {
                imContact.setOpenId(message.getTargetId());
            } else {
                imContact.setOpenId(Long.toString(imsgMessage.senderId()));
            }
            if (imsgMessage.conversation() != null) {
                imContact.setNickName(imsgMessage.conversation().title());
            }

            if (listener != null) {
                listener.receiveSingleMsg(imContact, message);
            }
        }

        // The message is stored whether or not a listener is registered.
        recentStore.addMessage(message);
    }

    /**
     * For each conversation that was quit, kicked out of or disbanded, this asks the listener
     * through the matching callback and passes its boolean answer to
     * recentStore.deleteConversation. With no listener, false is passed. Conversations with any
     * other status are skipped.
     */
    private void handleConversationChange(final List<Conversation> conversations) {
        for (int i = 0; i < conversations.size(); i++) {
            Conversation cvs = conversations.get(i);
            Conversation.ConversationStatus status = cvs.status();
            if (status == Conversation.ConversationStatus.QUIT
                    || status == Conversation.ConversationStatus.KICKOUT
                    || status == Conversation.ConversationStatus.DISBAND
                    ) {

                IMTribe imTribe = RBMessageConverter.transformTribe(cvs);
                boolean handleRet = false;
                switch (cvs.status()) {
                    case QUIT:
                        if (listener != null) {
                            handleRet = listener.onUserQuit(imTribe, null);
                        }
                        break;

                    case KICKOUT:
                        if (listener != null) {
                            handleRet = listener.onUserRemoved(imTribe, null);
                        }
                        break;

                    case DISBAND:
                        if (listener != null) {
                            handleRet = listener.onTribeDestroyed(imTribe);
                        }
                        break;
                }

                LogUtils.i(logTag, "handleConversationChange " + handleRet);
                if (recentStore != null) {
                    recentStore.deleteConversation(cvs, handleRet);
                }
            }
        }
    }

    /**
     * Every conversation's title is refreshed in the store. Only type 2 conversations, the type
     * createTribe requests, also produce onTribeInfoUpdated.
     */
    private void handleTitleChange(List<Conversation> conversation) {
        for (int i = 0; i < conversation.size(); i++) {
            Conversation cvs = conversation.get(i);
            if (recentStore != null) {
                recentStore.onTitleChange(cvs);
            }

            if (listener != null && cvs != null && cvs.type() == 2) {
                listener.onTribeInfoUpdated(RBMessageConverter.transformTribe(cvs));
            }
        }
    }

    /**
     * A null or empty local id is never treated as pending.
     */
    private boolean isPendingLocalId(String localId) {
        if (TextUtils.isEmpty(localId)) {
            return false;
        }

        return pendingLocalIds.contains(localId);
    }

    /**
     * The store is refreshed before the pending lookup, so it is updated even for a message that
     * is no longer pending. Only a pending message gets status 5 and an onSendError call, under
     * its tribe id or target id.
     */
    final void onSendFailed(com.alibaba.wukong.im.Message message, int errorCode, final String errorCodeString) {
        recentStore.refreshMessageWhenSendFailed(message);
        RBMessage rbMessage = removePendingMessage(message.messageId(), message.localId());
        if(rbMessage == null) {
            return;
        }

        rbMessage.setHasSend(5);
        if (listener != null) {
            if (rbMessage.isTribe()) {
                long tribeId = rbMessage.getTribeId();
                listener.onSendError(Long.toString(tribeId), rbMessage, errorCode, errorCodeString);
            } else {
                listener.onSendError(rbMessage.getTargetId(), rbMessage, errorCode, errorCodeString);
            }
        }
    }

    /**
     * findMessage leaves the entry pending, so later progress events and the final result can
     * still match it.
     */
    final void onSendProgress(com.alibaba.wukong.im.Message message, int progress) {
        RBMessage rbMessage = findMessage(message.messageId(), message.localId());
        if(rbMessage == null) {
            return;
        }

        rbMessage.setProgress(progress);
        if (listener != null) {
            if (rbMessage.isTribe()) {
                long tribeId = rbMessage.getTribeId();
                listener.onSendProgress(Long.toString(tribeId), rbMessage, progress);
            } else {
                listener.onSendProgress(rbMessage.getTargetId(), rbMessage, progress);
            }
        }
    }

    /**
     * The store is refreshed first, as in onSendFailed. When the pending RBMessage's id differs
     * from the one the engine returned, the raw message and the id are replaced, so later recall,
     * delete or retry calls that use getRawMsg act on the sent message.
     */
    final void onSendSuccess(com.alibaba.wukong.im.Message message) {
        recentStore.refreshMessageWhenSendSuccess(message);

        RBMessage rbMessage = removePendingMessage(message.messageId(), message.localId());
        if (rbMessage == null) {
            return;
        }
        if (rbMessage.getMsgId() != message.messageId()) {
            rbMessage.setRawMsg(message);
            rbMessage.setMsgId(message.messageId());
        }
        rbMessage.setHasSend(statusSent);
        if (listener != null) {
            String id = "";
            if (rbMessage.isTribe()) {
                long tribeId = rbMessage.getTribeId();
                id = Long.toString(tribeId);
            } else {
                id = rbMessage.getTargetId();
            }
            listener.onSendSuccess(id, rbMessage);
        }
    }

    /**
     * The recall is reported through onSendSuccess with subtype 6 already set. The message is then
     * removed from the recent store after the listener has seen it.
     */
    final void onRecallSuccess(@NonNull com.alibaba.wukong.im.Message imMessage, @NonNull RBMessage rbMessage) {
        rbMessage.setSubType(6);
        if (listener != null) {
            String id = "";
            if (rbMessage.isTribe()) {
                long tribeId = rbMessage.getTribeId();
                id = Long.toString(tribeId);
            } else {
                id = rbMessage.getTargetId();
            }
            listener.onSendSuccess(id, rbMessage);
        }
        recentStore.deleteMessage(rbMessage);
    }

    /**
     * The target id is filled in only when it is still empty; the conversation callback has
     * normally set it already in bindConversation. A null message is ignored.
     */
    private void addPendingMessage(RBMessage rbMessage, String targetId) {
        if (rbMessage == null) {
            return;
        }
        if (TextUtils.isEmpty(rbMessage.getTargetId())) {
            rbMessage.setTargetId(targetId);
        }

        rbMessage.setHasSend(statusSending);
        pendingMessages.add(rbMessage);
    }

    /**
     * Removes and returns the first pending message matching the id or the local id, or returns
     * null. With entries A (id 0, local "x") and B (id 9), a call with (9, "y") removes B.
     */
    private synchronized RBMessage removePendingMessage(long msgId, String localId) {
        for(int index = 0; index < pendingMessages.size(); index++) {
            RBMessage rbMessage = pendingMessages.get(index);
            if ((msgId == rbMessage.getMsgId() || localId.equals(rbMessage.getLocalId()))) {
                return pendingMessages.remove(index);
            }
        }
        return null;
    }

    /**
     * Returns null for a null or empty list, and dispatchSend then returns null without sending.
     * Otherwise toArray fills the exactly sized array it is given.
     */
    private Long[] toLongArray(@NonNull List<Long> targetIds) {
        if (targetIds == null || targetIds.size() == 0) {
            return null;
        }

        Long[] unboxedTargetIds = new Long[targetIds.size()];
        return targetIds.toArray(unboxedTargetIds);
    }

    /**
     * Runs once the conversation is known. It starts the send, binds the conversation to
     * rbMessage, stores the message and queues it as pending. On a lookup failure the message is
     * neither stored nor queued, and the error is reported to the listener.
     */
    private com.alibaba.wukong.Callback<Conversation> createConversationCallback(final com.alibaba.wukong.im.Message message, final RBMessage rbMessage, final boolean sendToLocal, final boolean tribe, final Long... targetIds) {
        return new com.alibaba.wukong.Callback<Conversation>() {
            @Override
            public void onSuccess(Conversation conversation) {
                // The sendToLocal branch stores the message through the engine without a target
                // list. The normal send passes all targetIds on to SendCallback for the later
                // fan-out.
                if (sendToLocal) {
                    message.sendToLocal(conversation, createSendCallback(message));
                } else {
                    message.sendTo(conversation, createSendCallback(message, targetIds));
                }
                LogUtils.i(logTag, "realForwardByMsgSendTo send : " + message.messageId());

                // The conversation is bound after the send has started, so the stored and pending
                // RBMessage carries the resolved conversation id together with its tribe id or
                // peer id.
                bindConversation(rbMessage, conversation);
                recentStore.addMessage(rbMessage);
                String targetId;
                if (tribe) {
                    targetId = conversation.conversationId();
                } else {
                    targetId = Long.toString(conversation.getPeerId());
                }
                addPendingMessage(rbMessage, targetId);
            }

            @Override
            public void onException(final String s, final String s1) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        rbMessage.setHasSend(5);
                        if (listener != null) {
                            // A single-chat lookup failure is reported under the first target id
                            // only, even when several targets were given.
                            String id = tribe ? Long.toString(rbMessage.getTribeId()) : Long.toString(targetIds[0]);
                            listener.onSendError(id, rbMessage, 0, s + ", " + s1);
                        }
                    }
                });
            }

            @Override
            public void onProgress(Conversation conversation, int i) {
            }

            // A tribe conversation's id must parse as a long, because it becomes the tribe id; for
            // a single chat, the peer id becomes the target id.
            private void bindConversation(RBMessage rbMessage, Conversation conversation) {
                rbMessage.setConversation(conversation);
                rbMessage.setConversationId(conversation.conversationId());
                if(tribe ) {
                    rbMessage.setTribeId(Long.parseLong(conversation.conversationId()));
                } else {
                    rbMessage.setTargetId(Long.toString(conversation.getPeerId()));
                }
            }
        };
    }

    /**
     * Does nothing when dispatchSend returned null or the body is not an RBImgMsgBody. Otherwise
     * it writes the caller's width and height into the returned message body.
     */
    private void applyImageSize(RBMessage rbMessage, int width, int height) {
        if (rbMessage != null && rbMessage.getMessageBody() != null && rbMessage.getMessageBody() instanceof RBImgMsgBody) {
            RBImgMsgBody imgMsgBody = (RBImgMsgBody) rbMessage.getMessageBody();
            imgMsgBody.setWidth(width);
            imgMsgBody.setHeight(height);
        }
    }

    private Callback<List<com.alibaba.wukong.im.Message>> createForwardCallback(long targetId, boolean tribe) {
        return new ForwardCallback(this, targetId, tribe);
    }

    /**
     * Unlike forwardSingleMessage, each message goes through sendMessage, so it gets pending
     * tracking and SendCallback results. The RBMessage built here is only used to refresh the
     * store; sendMessage creates its own RBMessage.
     */
    private void forwardOtherMessages(long targetId, List<Object> messages, String cid, boolean tribe) {
        if (messages != null && messages.size() != 0) {
            for (int i = 0; i < messages.size(); i++) {
                com.alibaba.wukong.im.Message message = (com.alibaba.wukong.im.Message) messages.get(i);
                LogUtils.i(logTag, "realForwardByMsgSendTo " + message.messageId());
                MessageFactory.getInstance().addExtInfoToYWMessage(message, null);
                RBMessage rbMessage = RBMessageConverter.transformForwardMessage(message, tribe, targetId, statusSending);
                rbMessage.setConversationId(cid);
                rbMessage.setSenderId(userId);
                recentStore.refreshForwardMessage(rbMessage);
                sendMessage(message, tribe, targetId);
            }
        }
    }

    /**
     * The store shows the forwarded copy with sending status before the engine is asked. The
     * outcome then arrives through ForwardCallback, and nothing is added to pendingMessages.
     */
    private void forwardSingleMessage(long targetId, com.alibaba.wukong.im.Message message, String cid, boolean tribe) {
        if (message == null) {
            return;
        }
        MessageFactory.getInstance().addExtInfoToYWMessage(message, null);
        List<com.alibaba.wukong.im.Message> messages = new ArrayList<>();
        messages.add(message);
        RBMessage rbMessage = RBMessageConverter.transformForwardMessage(message, tribe, targetId, statusSending);
        rbMessage.setConversationId(cid);
        rbMessage.setSenderId(userId);
        recentStore.refreshForwardMessage(rbMessage);
        IMEngine.getIMService(MessageService.class).forwardMessages(createForwardCallback(targetId, tribe), cid, messages);
    }

    /**
     * One engine call forwards the whole list, after the store has been refreshed once per
     * message. A null list does nothing.
     */
    private void forwardMessageList(long targetId, ArrayList<com.alibaba.wukong.im.Message> messages, String cid, boolean tribe) {
        if (messages == null) {
            return;
        }
        for (com.alibaba.wukong.im.Message message : messages) {
            MessageFactory.getInstance().addExtInfoToYWMessage(message, null);
            RBMessage rbMessage = RBMessageConverter.transformForwardMessage(message, tribe, targetId, statusSending);
            rbMessage.setConversationId(cid);
            rbMessage.setSenderId(userId);
            recentStore.refreshForwardMessage(rbMessage);
        }
        IMEngine.getIMService(MessageService.class).forwardMessages(createForwardCallback(targetId, tribe), cid, messages);
    }

    /**
     * Returns the RBMessage at once, before the conversation is known, so its conversation fields
     * are filled in later by the callback. The local id is recorded as pending even if the lookup
     * later fails. Null targetIds return null and start nothing.
     */
    private RBMessage dispatchSend(com.alibaba.wukong.im.Message msgBody, boolean tribe, boolean sendToLocal, final Long... targetIds) {
        if (targetIds == null) {
            return null;
        }

        final RBMessage rbMessage = RBMessageConverter.transformMessage(msgBody, tribe, statusSending);
        pendingLocalIds.add(msgBody.localId());
        if (tribe) {
            // Tribes look up the existing conversation by id. The callback gets no targetIds, so
            // tribe sends never fan out. The tribe id is set now, so a failed lookup is reported
            // under it.
            rbMessage.setTribeId(targetIds[0]);
            IMEngine.getIMService(ConversationService.class).getConversation(createConversationCallback(msgBody, rbMessage, sendToLocal, true), Long.toString(targetIds[0]));
        } else {
            // Single chats create or open a type 1 conversation with the first target only. Other
            // targets are reached later: with targets [11, 22, 33], the send to 11 goes first, and
            // only after it succeeds does SendSuccessRunnable forward it to 22 and 33.
            IMEngine.getIMService(ConversationService.class).createConversation(
                    createConversationCallback(msgBody, rbMessage, sendToLocal, false, targetIds),
                    null, null, null, 1, targetIds[0]);
        }

        return rbMessage;
    }

    private RBMessage sendMessage(com.alibaba.wukong.im.Message message, boolean tribe, Long... targetIds) {
        return dispatchSend(message, tribe, false, targetIds);
    }

    private RBMessage sendAudioMessage(String audioPath, long duration, boolean tribe, Map<String, String> sendConfig, Long... targetIds) {
        com.alibaba.wukong.im.Message message = MessageFactory.getInstance().createAudioMsg(audioPath, duration, sendConfig);
        return sendMessage(message, tribe, targetIds);
    }

    /**
     * The subtype comes from the customType entry, with 2001 as the default. "3005" gives 3005,
     * while a missing, empty or non-numeric value such as "abc" leaves 2001.
     */
    private RBMessage sendCustomMessage(String shareUrl, long size, boolean tribe, @NonNull Map<String, String> sendConfig, Long... targetIds) {
        int subType = 2001;
        String type = sendConfig.get("customType");
        try {
            subType = TextUtils.isEmpty(type) ? 2001 : Integer.parseInt(type);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        com.alibaba.wukong.im.Message message = MessageFactory.getInstance().createCustomMsg(subType, shareUrl, size, sendConfig);
        return sendMessage(message, tribe, targetIds);
    }

    /**
     * A null config is replaced by a new map. Otherwise the caller's map is modified, because
     * msgType, gifName, width and height are written into it before the image message is built.
     */
    private RBMessage sendGifMessage(String gifPath, String md5, String gifName, int width, int height, long size, boolean tribe, Map<String, String> sendConfig, Long... targetIds) {
        if (sendConfig == null) {
            sendConfig = new HashMap<>();
        }

        sendConfig.put("msgType", "gif");
        sendConfig.put("gifName", gifName);
        sendConfig.put("width", Integer.toString(width));
        sendConfig.put("height", Integer.toString(height));

        com.alibaba.wukong.im.Message message = MessageFactory.getInstance().createImageMsg(
                gifPath,
                md5,
                size,
                "gif",
                0,
                sendConfig);

        RBMessage rbMessage = sendMessage(message, tribe, targetIds);
        applyImageSize(rbMessage, width, height);
        return rbMessage;
    }

    /**
     * The image is always built with the "jpg" format, and the size is applied afterwards to the
     * returned RBMessage.
     */
    private RBMessage sendImageMessage(String imagePath, int width, int height, String oriImageName, long size, boolean tribe, Map<String, String> sendConfig, Long... targetIds) {
        com.alibaba.wukong.im.Message message = MessageFactory.getInstance().createImageMsg(
                imagePath,
                oriImageName,
                size,
                "jpg",
                0,
                sendConfig);
        RBMessage rbMessage = sendMessage(message, tribe, targetIds);
        applyImageSize(rbMessage, width, height);
        return rbMessage;
    }

    // Stores the text message locally (sendToLocal) instead of sending it
    private RBMessage sendTextWithAt(String textMsg, boolean tribe, Map<String, String> sendConfig, Long... targetIds) {
        com.alibaba.wukong.im.Message message = MessageFactory.getInstance().createTextMsg(textMsg, sendConfig);
        return dispatchSend(message, tribe, true, targetIds);
    }

    private RBMessage sendTextMessage(String textMsg, boolean tribe, Map<String, String> sendConfig, Long... targetIds) {
        com.alibaba.wukong.im.Message message = MessageFactory.getInstance().createTextMsg(textMsg, sendConfig);
        return sendMessage(message, tribe, targetIds);
    }

    private RBMessage sendVideoMessage(String videoPath, long duration, String md5, long size, int width, int height, long playSeconds, String snapshotPath, boolean tribe, Map<String, String> sendConfig, Long... targetIds) {
        com.alibaba.wukong.im.Message message = MessageFactory.getInstance().createVideoMsg(videoPath, duration, md5, size, width, height, playSeconds, snapshotPath, sendConfig);
        return sendMessage(message, tribe, targetIds);
    }

    /**
     * Shared by the callback classes for error-level IM logging under this service's tag.
     */
    final void logIm(String log) {
        LogUtils.LOG_IM_E(logTag, log);
    }

    @Override
    public void addContactCallback(ContactCallback contactCallback) {
        if (recentStore != null) {
            recentStore.addContactChangeCallback(contactCallback);
        }
    }

    @Override
    public void addTribe(final long tribeId, final TribeOperationCallback callback) {
        IMEngine.getIMService(ConversationService.class).addMembers(
                new com.alibaba.wukong.Callback<List<Long>>() {
            @Override
            public void onSuccess(List<Long> returnValue) {
                if (callback != null) {
                    callback.addTribeSuccess(tribeId, 0);
                }
            }

            @Override
            public void onException(String s1, String s2) {
                if (callback != null) {
                    callback.addTribeError(tribeId, 0, s1 + ", " + s2);
                }
            }

            @Override
            public void onProgress(List<Long> a, int progress) {

            }

        }, Long.toString(tribeId), null, userId);

    }

    @Override
    public boolean checkHasUnreadAtMsgs(Object conversationObj, long time) {
        if(conversationObj != null && conversationObj instanceof Conversation) {
            Conversation conversation = (Conversation) conversationObj;
            return conversation.hasAtMeMessage();
        }
        return false;
    }

    @Override
    public void clearContactInfoCache(String contactId) {

    }

    @Override
    public void clearDraft(String cid) {
        // Clearing is saving an empty draft, so cid must parse as a long, as in saveDraft.
        saveDraft(cid, "", 0);
    }

    @Override
    public void clearTribeDraft(long tribeId) {
        saveTribeDraft(tribeId, "", 0);
    }

    @Override
    public void createTribe(final String title, String icon, String content, List<Long> memberIds, final TribeOperationCallback callback) {
        // An empty member list becomes null through toLongArray. A first text message is built
        // only when content is non-empty. The conversation is created with type 2, and a failure
        // reports false with id 0.
        final Long[] targetIds = toLongArray(memberIds);

        com.alibaba.wukong.im.Message message = null;
        if(!TextUtils.isEmpty(content)) {
            message = MessageFactory.getInstance().createTextMsg(content, null);
        }
        IMEngine.getIMService(ConversationService.class).createConversation(new Callback<Conversation>() {
            @Override
            public void onSuccess(Conversation conversation) {
                if(callback != null) {
                    callback.onCreateTribe(true, Long.parseLong(conversation.conversationId()));
                }
            }

            @Override
            public void onException(String s, String s1) {
                if(callback != null) {
                    callback.onCreateTribe(false, 0);
                }
            }

            @Override
            public void onProgress(Conversation conversation, int i) {
                LogUtils.d(logTag, "create tribe progress");
            }

        }, title, icon, message, 2, targetIds);


    }

    @Override
    public void deleteContactAllMessage(String contactId) {
        long peerId = Long.parseLong(contactId);
        String cid = RBMessageConverter.getCidFromUid(peerId, this.userId);
        clearConversation(cid, false);
    }

    @Override
    public void deleteConversationItem(String cid) {
        clearConversation(cid, true);
    }

    /**
     * The store is updated only after the engine has cleared the conversation. A failure of the
     * lookup or of the clear is silently ignored.
     */
    private void clearConversation(final String cid, final boolean deleteRecent) {
        IMEngine.getIMService(ConversationService.class).getConversation(new Callback<Conversation>() {
            @Override
            public void onSuccess(final Conversation conversation) {
                conversation.clear(new Callback<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        recentStore.deleteConversation(conversation, deleteRecent);
                    }

                    @Override
                    public void onException(String s, String s1) {

                    }

                    @Override
                    public void onProgress(Void aVoid, int i) {

                    }
                });
            }

            @Override
            public void onException(String s, String s1) {

            }

            @Override
            public void onProgress(Conversation conversation, int i) {

            }
        }, cid);
    }

    @Override
    public void deleteMessage(@NonNull RBMessage msg) {
        ((com.alibaba.wukong.im.Message) msg.getRawMsg()).delete(null);
        recentStore.deleteMessage(msg);
    }

    @Override
    public void deleteTribeAllMessage(long tribeId) {
        deleteTribeConversation(tribeId);
    }

    @Override
    public void deleteTribeConversation(final long tribeId) {
        IMEngine.getIMService(ConversationService.class).getConversation(new Callback<Conversation>() {
            @Override
            public void onSuccess(final Conversation conversation) {
                conversation.clear(new Callback<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                    }

                    @Override
                    public void onException(String s, String s1) {

                    }

                    @Override
                    public void onProgress(Void aVoid, int i) {

                    }
                });
            }

            @Override
            public void onException(String s, String s1) {

            }

            @Override
            public void onProgress(Conversation conversation, int i) {

            }
        }, Long.toString(tribeId));
    }

    @Override
    public void deleteTribeMessage(@NonNull RBMessage msg) {
        ((com.alibaba.wukong.im.Message) msg.getRawMsg()).delete(null);
        recentStore.deleteMessage(msg);
    }

    @Override
    public void expelMember(final long tribeId, String memberUId, String content, final TribeOperationCallback callback) {
        com.alibaba.wukong.im.Message message = null;
        if(!TextUtils.isEmpty(content)) {
            message = MessageFactory.getInstance().createTextMsg(content, null);
        }
        IMEngine.getIMService(ConversationService.class).removeMembers(new Callback<List<Long>>() {
            @Override
            public void onSuccess(List<Long> longs) {
                if(callback != null) {
                    callback.onExpelMember(true, tribeId, null);
                }
            }

            @Override
            public void onException(String s, String s1) {
                if(callback != null) {
                    callback.onExpelMember(false, tribeId, null);
                }
            }

            @Override
            public void onProgress(List<Long> longs, int i) {

            }
        }, Long.toString(tribeId), message, Long.parseLong(memberUId));

    }



    @Override
    public void forwardMessageToTribe(long tribeId, Object message) {
        forwardSingleMessage(tribeId, (com.alibaba.wukong.im.Message) message, Long.toString(tribeId), true);
    }

    @Override
    public void forwardMessagesToTribe(long tribeId, ArrayList<Object> rawMessages) {
        if(rawMessages == null) {
            return;
        }
        ArrayList<com.alibaba.wukong.im.Message> messages = new ArrayList<>();
        for(com.alibaba.wukong.im.Message message : (ArrayList<com.alibaba.wukong.im.Message>) (ArrayList) rawMessages) {
            messages.add(message);
        }
        forwardMessageList(tribeId, messages, Long.toString(tribeId), true);
    }

    @Override
    public void forwardMsg(long openId, Object message) {
        String cid = RBMessageConverter.getCidFromUid(openId, this.userId);
        forwardSingleMessage(openId, (com.alibaba.wukong.im.Message) message, cid, false);

    }

    @Override
    public void forwardMsgs(long openId, ArrayList<Object> rawMessages) {
        if(rawMessages == null) {
            return;
        }
        String cid = RBMessageConverter.getCidFromUid(openId, this.userId);
        ArrayList<com.alibaba.wukong.im.Message> messages = new ArrayList<>();
        for(com.alibaba.wukong.im.Message message : (ArrayList<com.alibaba.wukong.im.Message>) (ArrayList) rawMessages) {
            messages.add(message);
        }
        forwardMessageList(openId, messages, cid, false);
    }

    @Override
    public void forwardOtherMsg(long openId, List<Object> messages) {
        if(messages == null) {
            return;
        }
        String cid = RBMessageConverter.getCidFromUid(openId, this.userId);
        forwardOtherMessages(openId, messages, cid, false);
    }

    @Override
    public int getAllUnreadMsgCount() {
        return recentStore.getUnreadChatCount();
    }

    @Override
    public void getContact(@NonNull final List<Long> userIds, @NonNull final ContactQueryCallback contactQueryCallback) {
        IMEngine.getIMService(UserService.class).listUsers(new Callback<List<User>>() {
            @Override
            public void onSuccess(List<User> users) {
                try {
                    if (users.size() == 0) {
                        contactQueryCallback.queryContactFailed(userIds, 0, "null data");
                        return;
                    }
                    List<IMContact> contacts = new ArrayList<>();
                    for (int i = 0; i < users.size(); i++) {
                        contacts.add(RBMessageConverter.transformUser(users.get(i)));
                    }
                    contactQueryCallback.queryContactSuccess(userIds, contacts);
                } catch (Exception e) {
                    e.printStackTrace();
                    contactQueryCallback.queryContactFailed(userIds, 0, e.toString());
                }
            }

            @Override
            public void onException(String s, String s1) {
                contactQueryCallback.queryContactFailed(userIds, 0, s + ", " + s1);
            }

            @Override
            public void onProgress(List<User> users, int i) {

            }
        }, userIds);

    }

    @Override
    public void getConversation(long openId, boolean tribe, final ConversationCallback conversationCallback) {
        if(conversationCallback == null) {
            return;
        }
        if (tribe) {
            final String tribeId = Long.toString(openId);
            IMEngine.getIMService(ConversationService.class).getConversation(new Callback<Conversation>() {
                @Override
                public void onSuccess(final Conversation conversation) {
                    conversationCallback.getConversationSuccess(conversation);
                }

                @Override
                public void onException(String s, String s1) {
                    conversationCallback.getConversationFailed(s, s1);
                }

                @Override
                public void onProgress(Conversation conversation, int i) {

                }
            }, tribeId);
        } else {
            IMEngine.getIMService(ConversationService.class).createConversation(new Callback<Conversation>() {
                @Override
                public void onSuccess(Conversation conversation) {
                    conversationCallback.getConversationSuccess(conversation);
                }

                @Override
                public void onException(String s, String s1) {
                    conversationCallback.getConversationFailed(s, s1);
                }

                @Override
                public void onProgress(Conversation conversation, int i) {

                }
            }, null, null, null, 1, openId);
        }

    }


    @Override
    public int getConversationUnreadCount(@NonNull Object conversationObj) {
        if(conversationObj != null && conversationObj instanceof Conversation) {
            return ((Conversation) conversationObj).unreadMessageCount();
        }
        return 0;

    }

    @Override
    public String getDraftContent(Object conversationObj) {
        if(conversationObj != null && conversationObj instanceof Conversation) {
            return ((Conversation) conversationObj).draftMessage();
        }
        return null;
    }

    @Override
    public RBMessage getLastMessage(Object conversationObj) {
        if(conversationObj != null && conversationObj instanceof Conversation) {
            Conversation conversation = (Conversation) conversationObj;
            com.alibaba.wukong.im.Message message = conversation.latestMessage();
            return RBMessageConverter.transformMessage(message);
        }
        return null;
    }

    @Override
    public RBMessage getLastTribeMessage(Object conversationObj) {

        return getLastMessage(conversationObj);
    }

    @Override
    public long getLoginedOpenID() {
        if(isLogined()) {
            return IMEngine.getIMService(AuthService.class).getOpenId();
        }
        return 0;
    }

    @Override
    public List<ChatSessionBean> getRecentConversations() {
        return recentStore.getConversations();
    }

    @Override
    public List<MessageContentBean> getRecentMessage() {
        return recentStore.getMessages();
    }

    @Override
    public void getTribe(final long tribeId, @NonNull final TribeQueryCallback tribeQueryCallback) {
        if(tribeQueryCallback == null) {
            return;
        }
        IMEngine.getIMService(ConversationService.class).getConversation(new Callback<Conversation>() {
            @Override
            public void onSuccess(Conversation conversation) {
                tribeQueryCallback.queryTribeSuccess(tribeId, RBMessageConverter.transformTribe(conversation));
            }

            @Override
            public void onException(String s, String s1) {
                tribeQueryCallback.queryTribeFailed(tribeId, 0, s + ", " + s1);
            }

            @Override
            public void onProgress(Conversation conversation, int i) {

            }
        }, Long.toString(tribeId));

    }

    @Override
    public String getTribeDraftContent(Object conversationObj) {
        if(conversationObj != null && conversationObj instanceof Conversation) {
            return ((Conversation) conversationObj).draftMessage();
        }
        return null;
    }

    @Override
    public void getTribeMembers(final long tribeId, @NonNull final TribeQueryCallback tribeQueryCallback) {
        IMEngine.getIMService(ConversationService.class).getConversation(new TribeMembersLoader(this, tribeQueryCallback, tribeId), Long.toString(tribeId));
    }

    @Override
    public int getTribeUnreadCount(@NonNull Object conversationObj) {
        return getConversationUnreadCount(conversationObj);
    }

    @Override
    public long getUserID() {

        return userId;
    }

    @Override
    public boolean hasNewTribeMsgAfterTime(Object conversationObj, long time) {
        if (conversationObj != null && conversationObj instanceof Conversation) {
            Conversation conversation = (Conversation) conversationObj;
            com.alibaba.wukong.im.Message message = conversation.latestMessage();
            if(message != null && message.createdAt() >= time) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void init(Application app, int env) {
        // Outside the main process this returns before anything is launched or registered.
        // Otherwise it launches the engine, attaches the four listeners, installs the monitor
        // bridge and the auth receiver, and wires the store and history callbacks.
        if (!SystemUtils.isMainProcess(app)) {
            return;
        }
        LogUtils.i(logTag, "IMPaaS init " + env);
        application = new WeakReference<>(app);

        // init IMEngine
        IMEngine.launch(app);
        IMEngine.getIMService(MessageService.class).addMessageListener(messageListener);
        IMEngine.getIMService(ConversationService.class).addConversationListener(conversationListener);
        IMEngine.getIMService(ConversationService.class).addConversationChangeListener(conversationChangeListener);
        IMEngine.getIMService(MessageService.class).addMessageChangeListener(messageChangeListener);

        if (env == 2) {
            WKManager.setEnvironment(WKConstants.Environment.ONLINE);
        } else if (env == 1) {
            WKManager.setEnvironment(WKConstants.Environment.ONLINE);
        } else {
            WKManager.setEnvironment(WKConstants.Environment.ONLINE);
        }

        // Bridges the engine's monitoring calls to AppMonitor's registration, stat, counter and
        // alarm calls.
        WKManager.setMonitorProvider(new IMonitorProvider() {

            @Override
            public void register(String module, String point, List<String> dimensions, List<String> measures) {
                // A null dimension or measure list is passed on as a null array; otherwise the
                // list is copied into a String array.
                AppMonitor.register(module, point, measures == null ? null : measures.toArray(new String[0]),
                        dimensions == null ? null : dimensions.toArray(new String[0]), false);
            }

            @Override
            public void commitState(String module, String point, Map<String, String> dimen, Map<String, Double> mea) {
                DimensionValueSet dimensionValueSet = DimensionValueSet.create();
                dimensionValueSet.setMap(dimen);
                MeasureValueSet measureValueSet = MeasureValueSet.create();
                // A null measure map leaves the measure set empty, while the dimension map is
                // handed over as given.
                if (mea != null) {
                    for(Map.Entry<String, Double> entry : mea.entrySet()) {
                        measureValueSet.setValue(entry.getKey(), entry.getValue().doubleValue());
                    }
                }
                AppMonitor.Stat.commit(module, point, dimensionValueSet, measureValueSet);
            }

            @Override
            public void commitCount(String module, String point, String counterName, double value) {
                AppMonitor.Counter.commit(module, point, counterName, value);
            }

            @Override
            public void commitSuccess(String module, String point, String dimension) {
                AppMonitor.Alarm.commitSuccess(module, point, dimension);
            }

            @Override
            public void commitFail(String module, String point, String dimension, String errorCode, String errorMsg) {
                AppMonitor.Alarm.commitFail(module, point, dimension, errorCode, errorMsg);
            }
        });

        registerAuthReceiver(app);

        recentStore.setListener(refreshCallback);
        historyLoader.setQueryConversationHistroyListener(historyCallback);

        MessageFactory.getInstance().init(app);
    }

    @Override
    public void inviteToJoinTribe(@NonNull List<Long> userIds, final long tribeId, final TribeOperationCallback callback) {
        final Long[] memberIds = toLongArray(userIds);
        IMEngine.getIMService(ConversationService.class).addMembers(new Callback<List<Long>>() {
            @Override
            public void onSuccess(List<Long> longs) {
                if(callback != null) {
                    callback.onInviteTribe(true, tribeId, memberIds);
                }
            }

            @Override
            public void onException(String s, String s1) {
                if(callback != null) {
                    callback.onInviteTribe(false, tribeId, memberIds);
                }
            }

            @Override
            public void onProgress(List<Long> longs, int i) {

            }
        }, Long.toString(tribeId), null, memberIds);

    }

    @Override
    public boolean isLanLanFansTribe(long tribeId) {

        return RecentMessageManager.isLanLanFansTribe(tribeId);
    }

    @Override
    public boolean isLogined() {
        return IMEngine.getIMService(AuthService.class).isLogin();
    }

    @Override
    public boolean isOfficalTribe(long tribeId) {

        return RecentMessageManager.isOfficalTribe(tribeId);
    }

    @Override
    public boolean isRecentConversationInited() {

        return recentStore.isInited();
    }

    @Override
    public void loadMoreConversationHistroy() {
        historyLoader.loadMoreMessage();
    }

    @Override
    public void loadMoreTribeHistory() {
        historyLoader.loadTribeMoreHistory();
    }

    @Override
    public void login(String loginUserId, String nickname, String loginToken) {
        logIm("login " + loginUserId);
        // A missing uid or token is reported as a login error at once, before loginInProgress is
        // touched.
        if (TextUtils.isEmpty(loginUserId) || TextUtils.isEmpty(loginToken)) {
            if (listener != null) {
                listener.onLoginError(0, "no uid or no loginToken");
            }
            return;
        }

        // getAndSet returns the previous value, so any call made while a login is in progress, or
        // after a success, returns here.
        boolean oldInProgress = loginInProgress.getAndSet(true);
        if (oldInProgress) {
            return;
        }

        loginDone.set(false);
        this.loginUserId = loginUserId;
        LoginParams loginParams = new LoginParams();
        loginParams.bizUserId = loginUserId;
        loginParams.bizNickname = nickname;
        loginParams.loginToken = loginToken;

        IMEngine.getIMService(AuthService.class).login(loginParams, new Callback<AuthInfo>() {
            @Override
            public void onSuccess(AuthInfo v) {
                // On success the flag stays set, and userId plus the recent store are initialised
                // through logined.
                logined();
                logIm("login success " + v.getNickname() + ", " + v.getOpenId());
            }

            @Override
            public void onException(String code, String s1) {
                logIm("login onException " + code + ", s1 " + s1);
                loginInProgress.set(false);
                if (listener != null) {
                    listener.onLoginError(0, code + ", " + s1);
                }
            }

            @Override
            public void onProgress(AuthInfo v, int progress) {
                logIm("login onProgress " + progress);
            }
        });
    }

    @Override
    public void logined() {
        LogUtils.i("IMPaaS", "logined");
        userId = IMEngine.getIMService(AuthService.class).getOpenId();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                recentStore.init(IMPaaSMessageService.this.application.get(), IMPaaSMessageService.this.userId);
            }
        }, 500);
    }

    @Override
    public void logout() {
        loginInProgress.set(false);
        IMEngine.getIMService(AuthService.class).logout();
        recentStore.logout();
    }

    @Override
    public void markAllReadedWithConversation(Object conversationObj) {

        if(conversationObj instanceof Conversation) {
            Conversation conversation = (Conversation) conversationObj;
            conversation.resetUnreadCount();
            RBMessageConverter.clearAtMsgLocatExtra(conversation, "" + userId);
        }
    }

    @Override
    public void markConversationAllReaded(@NonNull String cid) {
        IMEngine.getIMService(ConversationService.class).createConversation(new Callback<Conversation>() {
            @Override
            public void onSuccess(Conversation conversation) {
                conversation.resetUnreadCount();
                RBMessageConverter.clearAtMsgLocatExtra(conversation, "" + userId);
                handler.sendMessageDelayed(handler.obtainMessage(MSG_MARK_READ, conversation), 100);
            }

            @Override
            public void onException(String s, String s1) {

            }

            @Override
            public void onProgress(Conversation conversation, int i) {

            }
        }, Long.parseLong(cid));

    }

    @Override
    public void markTribeAllReaded(long tribeId) {
        IMEngine.getIMService(ConversationService.class).getConversation(new Callback<Conversation>() {
            @Override
            public void onSuccess(Conversation conversation) {
                conversation.resetUnreadCount();
                RBMessageConverter.clearAtMsgLocatExtra(conversation, "" + userId);
                handler.sendMessageDelayed(handler.obtainMessage(MSG_MARK_READ, conversation), 100);
            }

            @Override
            public void onException(String s, String s1) {

            }

            @Override
            public void onProgress(Conversation conversation, int i) {

            }
        }, Long.toString(tribeId));
    }

    @Override
    public void modifyTribeCheckMode(long tribeId, String checkMode) {

    }

    @Override
    public void queryConversationHistory(String target) {
        historyLoader.getChatHistroy(target);
    }

    @Override
    public void queryNotificationStatus(long conversationId, final QueryCompletedCallback callback) {
        IMEngine.getIMService(ConversationService.class).getConversation(new Callback<Conversation>() {
            @Override
            public void onSuccess(Conversation conversation) {
                boolean notificationEnabled = conversation.isNotificationEnabled();
                if(callback != null) {
                    callback.onQueryCompleted(notificationEnabled);
                }
            }

            @Override
            public void onException(String s, String s1) {

            }

            @Override
            public void onProgress(Conversation conversation, int i) {

            }
        }, Long.toString(conversationId));
    }

    @Override
    public void queryRecentMessage() {
        recentStore.queryRecentMsg();
    }

    @Override
    public void queryTribeHistory(long tribeId) {
        historyLoader.getTribeHistory(tribeId);

    }

    public void registerAuthReceiver(Application application) {
        // Listens on the local broadcast manager for the engine's logout, kickout and login
        // actions.
        if (authReceiver == null) {
            authReceiver = new LogoutReceiver();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.alibaba.wukong.auth.LOGOUT");
        intentFilter.addAction("com.alibaba.wukong.auth.KICKOUT");
        intentFilter.addAction("com.alibaba.wukong.auth.LOGIN");
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(application).registerReceiver(authReceiver, intentFilter);
    }

    @Override
    public void registerListener(IMMessageListener iMMessageListener) {
        // Replaces any earlier listener; passing null stops all listener notifications.
        listener = iMMessageListener;
    }

    @Override
    public void removeContactCallback(ContactCallback contactCallback) {
        if (recentStore != null) {
            recentStore.removeContactChangeCallback(contactCallback);
        }
    }

    @Override
    public void removeConversation(Object conversation) {
        if(conversation != null && conversation instanceof Conversation) {
            Conversation cvs = (Conversation) conversation;
            if (recentStore != null) {
                recentStore.deleteConversation(cvs, true);
            }
            cvs.remove();
        }
    }

    @Override
    public void retryMessage(@NonNull RBMessage msg) {
        com.alibaba.wukong.im.Message imMsg = (com.alibaba.wukong.im.Message) msg.getRawMsg();
        sendMessage(imMsg, false, imMsg.conversation().getPeerId());
    }

    @Override
    public void retryTribeMessage(@NonNull RBMessage msg) {
        com.alibaba.wukong.im.Message imMsg = (com.alibaba.wukong.im.Message) msg.getRawMsg();
        if(imMsg.conversation() != null) {
            sendMessage(imMsg, true, Long.parseLong(imMsg.conversation().conversationId()));
        }
    }

    @Override
    public void saveDraft(final String cid, final String draft, long timestamp) {
        IMEngine.getIMService(ConversationService.class).createConversation(new Callback<Conversation>() {
            @Override
            public void onSuccess(final Conversation conversation) {
                conversation.updateDraftMessage(draft);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        recentStore.refreshMessageWhenDraft(conversation);
                    }
                });
            }

            @Override
            public void onException(String s, String s1) {

            }

            @Override
            public void onProgress(Conversation conversation, int i) {

            }
        }, Long.parseLong(cid));

    }

    @Override
    public void saveTribeDraft(final long tribeId, final String draft, long timestamp) {
        IMEngine.getIMService(ConversationService.class).getConversation(new Callback<Conversation>() {
            @Override
            public void onSuccess(final Conversation conversation) {
                conversation.updateDraftMessage(draft);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        recentStore.refreshMessageWhenDraft(conversation);
                    }
                });
            }

            @Override
            public void onException(String s, String s1) {

            }

            @Override
            public void onProgress(Conversation conversation, int i) {

            }
        }, Long.toString(tribeId));
    }

    @Override
    public List<RBMessage> queryUnreadAtMsgFromTribe(long tribeId, String userId, int count) {

        return null;
    }

    @Override
    public RBMessage sendAudioMsg(@NonNull List<Long> targetIds, String audioPath, int duration, int thumbId, Map<String, String> cusMap) {
        File file = new File(audioPath);
        if (!file.exists()) {
            return null;
        }
        Long[] unboxedTargetIds = toLongArray(targetIds);
        return sendAudioMessage(audioPath, duration, false, cusMap, unboxedTargetIds);
    }

    @Override
    public RBMessage sendGifMsg(@NonNull List<Long> targetIds, String gifUrl, String gifName, int width, int height, int size, Map<String, String> cusMap) {
        Long[] unboxedTargetIds = toLongArray(targetIds);
        return sendGifMessage(gifUrl, gifName, gifName, width, height, size, false, cusMap, unboxedTargetIds);
    }

    @Override
    public RBMessage sendImgMsg(@NonNull List<Long> targetIds, String imgUrl, int width, int height, int size, Map<String, String> cusMap) {
        File file = new File(imgUrl);
        // A server URL (a sticker) is sent as it is; the IM core uploads local files only.
        if (!file.exists() && !URLUtil.isNetworkUrl(imgUrl)) {
            return null;
        }
        Long[] unboxedTargetIds = toLongArray(targetIds);
        return sendImageMessage(imgUrl, width, height, file.getName(), size, false, cusMap, unboxedTargetIds);
    }

    @Override
    public RBMessage sendLocalMsg(long openId, String content, Map<String, String> cusMap) {
        return sendTextWithAt(content, false, cusMap, openId);
    }

    @Override
    public RBMessage sendShareMsg(@NonNull List<Long> targetIds, @NonNull Map<String, String> cusMap) {
        if(cusMap == null) {
            return null;
        }
        Long[] unboxedTargetIds = toLongArray(targetIds);
        return sendCustomMessage(null, 0, false, cusMap, unboxedTargetIds);
    }

    @Override
    public RBMessage sendTextMsg(@NonNull List<Long> targetIds, String textMsg, Map<String, String> sendConfig) {
        Long[] unboxedTargetIds = toLongArray(targetIds);
        return sendTextMessage(textMsg, false, sendConfig, unboxedTargetIds);
    }

    @Override
    public RBMessage sendTribeAtAllMsg(long tribeId, String content) {
        List<TribeMemberForAt> memberList = new ArrayList<TribeMemberForAt>();
        TribeMemberForAt memberAtAll = new TribeMemberForAt(Long.toString(10L),
                "所有人");
        memberList.add(memberAtAll);
        return sendTribeAtMsg(tribeId, content, memberList);
    }

    @Override
    public RBMessage sendTribeAtMsg(long tribeId, String acitonContext, List<TribeMemberForAt> members) {
        com.alibaba.wukong.im.Message message = MessageFactory.getInstance().createAtTextMsg(acitonContext, members, null);
        return sendMessage(message, true, tribeId);
    }

    @Override
    public RBMessage sendTribeAudioMsg(long tribeId, String audioPath, int duration, int thumbId) {
        File file = new File(audioPath);
        if (!file.exists()) {
            return null;
        }
        return sendAudioMessage(audioPath, duration, true, null, tribeId);
    }

    @Override
    public RBMessage sendTribeGifMsg(long tribeId, String gifUrl, String oriGifName, int width, int height, int size) {
        return sendGifMessage(gifUrl, oriGifName, oriGifName, width, height, size, true, null, tribeId);
    }

    @Override
    public RBMessage sendTribeImgMsg(long tribeId, String imgUrl, int width, int height, int size) {
        File file = new File(imgUrl);
        // A server URL (a sticker) is sent as it is; the IM core uploads local files only.
        if (!file.exists() && !URLUtil.isNetworkUrl(imgUrl)) {
            return null;
        }
        return sendImageMessage(imgUrl, width, height, file.getName(), size, true, null, tribeId);
    }

    @Override
    public RBMessage sendTribeLocalMsg(long tribeId, String content) {
        return sendTextWithAt(content, true, null, tribeId);
    }

    @Override
    public RBMessage sendTribeShareMsg(long tribeId, Map<String, String> cusMap) {
        if (cusMap == null) {
            return null;
        }

        return sendCustomMessage(null, 0, true, cusMap, tribeId);
    }

    @Override
    public RBMessage sendTribeTextMsg(long tribeId, String textMsg) {

        return sendTextMessage(textMsg, true, null, tribeId);
    }

    @Override
    public RBMessage sendTribeVideoMsg(long tribeId, String videoPath, String snapshotPath, int width, int height, int duration, int size) {
        File file = new File(videoPath);
        if (!file.exists()) {
            return null;
        }
        return sendVideoMessage(videoPath, duration, "", size, width, height, 0, snapshotPath, true, null, tribeId);

    }

    @Override
    public RBMessage sendVideoMsg(@NonNull List<Long> targetIds, String videoPath, String snapshotPath, int width, int height, int duration, int size, Map<String, String> cusMap) {
        File file = new File(videoPath);
        if (!file.exists()) {
            return null;
        }
        Long[] unboxedTargetIds = toLongArray(targetIds);

        return sendVideoMessage(videoPath, duration, "", size, width, height, 0, snapshotPath, false, cusMap, unboxedTargetIds);
    }

    @Override
    public void setMsgReallyReadedState(@NonNull RBMessage message) {
        LogUtils.i("IMPaaSConversationManager", "setMsgReallyReadedState " + message.getMsgId());
        message.setReallyUnRead(false);
        com.alibaba.wukong.im.Message imMsg = (com.alibaba.wukong.im.Message) message.getRawMsg();
        imMsg.read();
    }

    @Override
    public void updateNotification(long cid, final boolean on) {
        // The outcome is only logged; a failed lookup is ignored. The IM core takes the flag as "off".
        IMEngine.getIMService(ConversationService.class).getConversation(new Callback<Conversation>() {
            @Override
            public void onSuccess(Conversation conversation) {
                conversation.updateNotification(!on, new Callback<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        LogUtils.w(logTag, "update notification success" + aVoid);
                    }

                    @Override
                    public void onException(String s, String s1) {
                        LogUtils.e(logTag, "update notification exception" + s);
                    }

                    @Override
                    public void onProgress(Void aVoid, int i) {

                    }
                });
            }

            @Override
            public void onException(String s, String s1) {

            }

            @Override
            public void onProgress(Conversation conversation, int i) {

            }
        }, Long.toString(cid));
    }

    @Override
    public void updateTribeTitle(final Object tribe, String title, final TribeOperationCallback tribeOperationCallback) {
        if(tribe != null && tribe instanceof Conversation) {
            Conversation conversation = (Conversation) tribe;
            conversation.updateTitle(title, null, new Callback<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    if(tribeOperationCallback != null) {
                        tribeOperationCallback.onUpdateTitle(true, Long.parseLong(((Conversation) tribe).conversationId()));
                    }
                }

                @Override
                public void onException(String s, String s1) {

                }

                @Override
                public void onProgress(Void aVoid, int i) {

                }
            });
        }
    }

    @Override
    public void withdrawMessage(@NonNull RBMessage message) {
        com.alibaba.wukong.im.Message iMsg = (com.alibaba.wukong.im.Message) message.getRawMsg();
        iMsg.recallMessage(createRecallCallback(iMsg, message));
    }

    @Override
    public void withdrawTribeMessage(@NonNull RBMessage message) {
        com.alibaba.wukong.im.Message iMsg = (com.alibaba.wukong.im.Message) message.getRawMsg();
        iMsg.recallMessage(createRecallCallback(iMsg, message));
    }

    @Override
    public void queryConversationHistory(String target, int size) {
        historyLoader.getChatHistroy(target, size);
    }

    @Override
    public void queryTribeHistory(long tribeId, int size) {
        historyLoader.getTribeHistory(tribeId, size);
    }

}
