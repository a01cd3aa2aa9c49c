/*
 * Implements the message service on top of the RPC layer and the local stores. A process-wide set
 * of localIds tracks the current user's messages being sent; addSendingMessage and
 * removeSendingMessage maintain it, and markSendingMessages flags listed messages found in it as
 * SENDING. Listener registration is delegated to MessageNotifier. removeMessages and
 * forwardMessages validate their inputs and login, then run a ThreadTask on an executor. The RPC
 * runs there first, and a successful result is applied to the local message cache and conversation
 * store afterwards.
 */
package com.alibaba.wukong.im;

import android.text.TextUtils;

import com.alibaba.wukong.Callback;
import com.alibaba.wukong.CallbackUtils;
import com.alibaba.wukong.analytics.TraceLogger;
import com.alibaba.wukong.base.ThreadTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * MessageService implementation
 * <p>
 * forward message, remove message, track sending messages
 * </p>
 */
public class MessageServiceImpl implements MessageService {
    /**
     * Keyed by localId. Only the key matters, since the value put is always true. Being static,
     * the set is shared by the singleton and lasts until clear.
     */
    private static Map<String, Boolean> sendingUuids = new ConcurrentHashMap<String, Boolean>();

    /**
     * Holder idiom: the instance is created when getInstance first loads this class, and class
     * initialization makes that thread-safe.
     */
    private static class InstanceHolder {
        public static MessageServiceImpl instance = new MessageServiceImpl();
    }

    public static MessageServiceImpl getInstance() {
        return InstanceHolder.instance;
    }

    private MessageServiceImpl() {
    }

    /**
     * release resource
     */
    public void clear() {
        sendingUuids.clear();
    }

    // ==================At internal====================

    public void markSendingMessages(List<MessageImpl> messages) {
        if (messages == null || messages.isEmpty()) {
            return;
        }

        // Only messages sent by the connected user are checked. Status is only raised to SENDING,
        // never reset, so a message not in the set keeps the status it had.
        long connectOpenId = ImContext.getInstance().getOpenId();
        for (MessageImpl message : messages) {
            if (message == null) {
                continue;
            }

            // ignore not my sending messageImpl
            if (message.senderId != connectOpenId) {
                continue;
            }

            if (sendingUuids.containsKey(message.localId)) {
                message.status = Message.MessageStatus.SENDING;
            }
        }
    }

    public void addSendingMessage(MessageImpl message) {
        if (message == null) {
            return;
        }

        // ConcurrentHashMap rejects null keys, hence the localId guard before put and remove.
        if (message.localId == null) {
            return;
        }

        // Messages from other senders are not tracked.
        if (message.senderId == ImContext.getInstance().getOpenId()) {
            sendingUuids.put(message.localId, true);
        }
    }

    public void removeSendingMessage(MessageImpl message) {
        if (message == null) {
            return;
        }

        if (message.localId == null) {
            return;
        }

        sendingUuids.remove(message.localId);
    }

    // ==================API====================

    @Override
    public void addMessageChangeListener(MessageChangeListener listener) {
        MessageNotifier.addMessageChangeListener(listener);
    }

    @Override
    public void removeMessageChangeListener(MessageChangeListener listener) {
        MessageNotifier.removeMessageChangeListener(listener);
    }

    @Override
    public void addMessageListener(MessageListener listener) {
        MessageNotifier.addMessageListener(listener);
    }

    @Override
    public void removeMessageListener(MessageListener listener) {
        MessageNotifier.removeMessageListener(listener);
    }

    @Override
    public void removeMessages(final Callback<Void> callback, String conversationId, Long... messageIds) {
        // check conversation
        if (TextUtils.isEmpty(conversationId)) {
            TraceLogger.w("[Message] remove msgs param cid is empty");
            CallbackUtils.onException(callback, "101002", "PARAMETER_ERR conversationId is invalid");
            return;
        }

        // check param
        if (messageIds == null || messageIds.length == 0) {
            TraceLogger.w("[Message] remove msgs, cid: %s param msgIds null", conversationId);
            CallbackUtils.onException(callback, "101002", "PARAMETER_ERR invalid messageIds");
            return;
        }


        // Login is checked after the parameters, so a bad argument is reported even when logged
        // out.
        if (!IMUtil.checkLogin(callback)) {
            return;
        }

        // The full list, null and non-positive ids included, is used for the local removal; only
        // the remote call below filters it.
        final List<Long> ids = Arrays.asList(messageIds);
        TraceLogger.i("[Message] remove msgs cid: %s size=%d", conversationId, messageIds.length);
        new ThreadTask(callback, true, ImContext.getInstance().getRpcExecutor()) {

            @Override
            public void onExecuteRpc(Object input, Callback callback) {
                removeRemote((Void) input, callback);
            }

            @Override
            public RPCResult onAfterRpc(RPCResult output) {
                // Local messages are removed only when the server call succeeded; a failed request
                // leaves the cache as it was.
                if (output.mIsSuccess) {
                    // remove from local store
                    ServiceHub.getInstance().getMessageCache().removeMessages(conversationId, ids);
                }

                return output;
            }

            // remove remote
            public void removeRemote(Void data, Callback<Void> callback) {
                List<Long> removeIds = new ArrayList<Long>();
                // For example, ids {5, null, 7} send [5, 7] to the server. If every id is filtered
                // out, the callback succeeds without any request.
                for (Long messageId : messageIds) {
                    if (messageId == null || IMUtil.isNonPositive(messageId)) {
                        continue;
                    }

                    removeIds.add(messageId);
                }

                if (!removeIds.isEmpty()) {
                    ServiceHub.getInstance().getMessageRpc().removeMessages(removeIds, callback);
                } else {
                    if (callback != null) {
                        callback.onSuccess(null);
                    }
                }
            }
        }.start();
    }

    @Override
    public void forwardMessages(final Callback<List<Message>> callback, final String conversationId, final List<Message> messages) {
        if (TextUtils.isEmpty(conversationId)) {
            TraceLogger.w("[Message] forward msgs param cid is empty");
            CallbackUtils.onException(callback, "101002", "PARAMETER_ERR conversationId is empty");
            return;
        }

        if (messages == null || messages.isEmpty()) {
            TraceLogger.w("[Message] forward msgs, cid: %s msgs is empty", conversationId);
            CallbackUtils.onException(callback, "101002", "PARAMETER_ERR messages is empty");
            return;
        }

        if (!IMUtil.checkLogin(callback)) {
            return;
        }

        // The callback is wrapped by ListCallbackAdapter, and the work runs on the sync executor
        // rather than the RPC executor that removeMessages uses.
        new ThreadTask(new IMUtil.ListCallbackAdapter(callback), true, ImContext.getInstance().getSyncExecutor()) {
            /**
             *
             * @param input，here is null
             * @param callback，for Callback<List<MessageImpl>>
             */
            public void sendForward(Void input, Callback<List<MessageImpl>> callback) {
                // forward on server
                List<MessageImpl> newMessages = new ArrayList<MessageImpl>();
                for (Message message : messages) {
                    // Every element is cast, so the list must hold only MessageImpl instances.
                    newMessages.add((MessageImpl) message);
                }

                ServiceHub.getInstance().getMessageRpc().forwardMessages(newMessages, conversationId, callback);
            }

            @Override
            public void onExecuteRpc(Object input, Callback callback) {
                sendForward((Void) input, callback);
            }

            @Override
            public RPCResult onAfterRpc(RPCResult output) {
                try {
                    if (!output.mIsSuccess) {
                        return output;
                    }

                    if (output.mRpcResult == null) {
                        return output;
                    }

                    List<MessageImpl> newMessages = (List<MessageImpl>) output.mRpcResult;

                    MessageImpl lastMessage = null;
                    // Every forwarded copy gets the current time as sentAt. lastMessage keeps the
                    // newest createdAt, and <= gives ties to the later entry; for example,
                    // createdAt 10, 30, 30 picks the third.
                    for (MessageImpl message : newMessages) {
                        message.sentAt = IMUtil.currentTime();
                        if (lastMessage == null || lastMessage.createdAt() <= message.createdAt()) {
                            lastMessage = message;
                        }
                    }

                    // save to local store
                    ServiceHub.getInstance().getMessageCache().insertMessages(conversationId, newMessages);

                    // The conversation's last message is updated only when the result list held at
                    // least one message.
                    if (lastMessage != null) {
                        ServiceHub.getInstance().getConversationStore().updateLastMessage(conversationId, lastMessage);
                    }
                } catch (ImException ex) {

                }

                // An ImException from the local writes is swallowed, and the RPC output is
                // returned unchanged either way.
                return output;
            }
        }.start();
    }
}
