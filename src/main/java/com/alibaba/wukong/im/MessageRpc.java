/*
 * Wraps the remote message services. Each method first validates its arguments; on failure it
 * reports the 101002 PARAMETER_ERR code to the callback, if there is one, and sends nothing.
 * Otherwise it builds an anonymous handler whose convertDo turns the raw service result into the
 * callback's value, then dispatches through ServiceFactory, or through SyncEngine for read and
 * view status. Send and forward map a SearchRange reply onto a message: start becomes the server
 * id, end the creation and sort time, and range min and max the unread and receiver counts.
 */
package com.alibaba.wukong.im;

import android.text.TextUtils;

import com.alibaba.wukong.Callback;
import com.alibaba.wukong.analytics.TraceLogger;
import com.alibaba.wukong.base.RPCRequestFilter;
import com.alibaba.wukong.base.RPCRequestHandler;
import com.alibaba.wukong.idl.im.client.IDLMessageService;
import com.alibaba.wukong.idl.im.client.IDLMessageStatusService;
import com.alibaba.wukong.idl.im.client.IDLSendService;
import com.alibaba.wukong.utils.Utils;
import com.selrovel.idl.client.BaseRequestHandler;
import com.selrovel.idl.client.ServiceFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * MessageRpc, message  operation is all by this object
 */
public class MessageRpc {
    /**
     * send message to cloud
     *
     * @param  callback ，A callback object to notify whether sent message to cloud successfully.
     */
    public void sendMessage(MessageImpl message, Callback<MessageImpl> callback) {
        // A null callback is accepted everywhere in this class; validation errors are then
        // dropped.
        if (message == null) {
            if (callback != null) {
                callback.onException("101002", "PARAMETER_ERR message is null");
            }
            return;
        }

        BaseRequestHandler<SearchRange> requestHandler = new RPCRequestHandler(callback) {
            // Fills in the caller's own message object instead of creating a new one, so the
            // instance passed in is changed in place and also returned; a null result yields null.
            public MessageImpl buildMessage(SearchRange result) {
                if (result == null) {
                    return null;
                }

                message.messageId = Utils.longValue(result.start);
                message.createdAt = Utils.longValue(result.end);
                // The sort time follows the server creation time, so the sent message orders by
                // server time.
                message.sortTime = message.createdAt;

                message.status = Message.MessageStatus.SENT;

                // Counts are set only when the reply has a range; otherwise the message keeps the
                // counts it already had.
                if (result.range != null) {
                    message.unReadCount = Utils.intValue(result.range.min);
                    message.receiverCount = Utils.intValue(result.range.max);
                }

                return message;
            }

            @Override
            public Object convertDo(Object resultDO) {
                return buildMessage((SearchRange)resultDO);
            }
        };

        RPCRequestFilter filter = new RPCRequestFilter();
        // The filter, with its 120000 timeout, is attached to this handler only, before dispatch,
        // so it affects just this send.
        filter.setTimeout(120000L);
        requestHandler.addBeforeFiler(filter);

        // The model is built from the same message object that buildMessage later changes on
        // reply.
        MessageSendModel model = MessageConverter.convertMessage(message);
        ServiceFactory.get(IDLSendService.class).send(model, requestHandler);
    }

    /**
     * list messages for specific conversation
     *
     * @param conversationId conversation id
     * @param refer          reference message, its createdAt is used as the cursor
     * @param offset         direction flag passed to the server
     * @param limit          number of messages to fetch
     */
    public void listMessages(String conversationId, MessageImpl refer, boolean offset, int limit, Callback<List<MessageImpl>> callback) {

        if (TextUtils.isEmpty(conversationId)) {
            if (callback != null) {
                callback.onException("101002", "PARAMETER_ERR conversationId is empty");
            }
            return;
        }

        RPCRequestHandler requestHandler = new RPCRequestHandler(callback) {
            public List<MessageImpl> toMessages(List<MessageEnvelope> envelopes) {
                List<MessageImpl> msgs = new ArrayList<MessageImpl>();
                if (envelopes != null) {
                    // The conversation is looked up once per response and shared by every
                    // converted message. Null envelopes are skipped, and a null list gives an
                    // empty list.
                    ConversationImpl conversation = ServiceHub.getInstance().getConversationStore().getConversation(conversationId);

                    for (MessageEnvelope envelope : envelopes) {
                        if (envelope == null) {
                            continue;
                        }

                        MessageImpl message = MessageConverter.toMessage(envelope, ImContext.getInstance().getOpenId(), conversation);
                        msgs.add(message);
                    }
                }
                return msgs;
            }

            @Override
            public Object convertDo(Object resultDO) {
                return toMessages((List<MessageEnvelope>)resultDO);
            }

            @Override
            public void onException(String errorCode, String message) {
                super.onException(errorCode, message);
            }
        };

        // The cursor is the reference message's createdAt, or 0 without one. When offset is false
        // and that value is not positive, Long.MAX_VALUE is sent instead. For example, refer null
        // with offset false sends Long.MAX_VALUE, while refer null with offset true sends 0.
        long referMessageId = refer == null ? 0 : refer.createdAt;
        long cursor;
        if (!offset && referMessageId <= 0) {
            cursor = Long.MAX_VALUE;
        } else {
            cursor = referMessageId;
        }

        ServiceFactory.get(IDLMessageService.class).listMessages(conversationId, offset, cursor, limit, requestHandler);
    }

    /**
     * forward the specified message to the specified conversation
     *
     * @param message          message to forward
     * @param toConversationId target conversation id
     */
    public void forwardMessage(MessageImpl message, String toConversationId, Callback<MessageImpl> callback) {

        if (message == null) {
            if (callback != null) {
                callback.onException("101002", "PARAMETER_ERR forward message is null");
            }
            return;
        }

        if (TextUtils.isEmpty(toConversationId)) {
            if (callback != null) {
                callback.onException("101002", "PARAMETER_ERR toConversationId is empty");
            }
            return;
        }


        // Generated once, before the request, so the returned copy carries the same localId that
        // went into the push payload.
        final String localId = IMUtil.uuid();

        RPCRequestHandler requestHandler = new RPCRequestHandler(callback) {
            public MessageImpl buildMessage(SearchRange result) {
                if (result == null) {
                    return null;
                }

                // Unlike sendMessage, this builds a new message. The original is copied and its
                // extensions are stripped of auth codes. The copy is then pointed at the target
                // conversation, with the current user as sender, and starts out read.
                MessageImpl outMessage = MessageImpl.create();
                MessageConverter.copyMessage(message, outMessage, false);

                outMessage.extensions = MessageConverter.getExtensionWithoutAuthCodes(outMessage );
                outMessage.conversation = ServiceHub.getInstance().getConversationStore().getConversation(toConversationId);
                outMessage.localId = localId;

                outMessage.senderId = ImContext.getInstance().getOpenId();
                outMessage.messageId = Utils.longValue(result.start);
                outMessage.createdAt = Utils.longValue(result.end);
                outMessage.sortTime = outMessage.createdAt;

                outMessage.status = Message.MessageStatus.SENT;
                outMessage.haveRead = true;

                if (result.range != null) {
                    outMessage.unReadCount = Utils.intValue(result.range.min);
                    outMessage.receiverCount = Utils.intValue(result.range.max);
                }

                return outMessage;
            }

            @Override
            public Object convertDo(Object resultDO) {
                return buildMessage((SearchRange)resultDO);
            }

            @Override
            public void onException(String errorCode, String message) {
                super.onException(errorCode, message);
            }
        };

        // Only the original's server id, priority and push info go into the payload, together with
        // the target conversation and the user's nickname.
        ShareMessage shareMessage = MessageConverter.buildPushPayload(localId, message.messageId,
                toConversationId, ImContext.getInstance().getNickname(), message.priority, message.xpnInfo);

        ServiceFactory.get(IDLSendService.class).forward(shareMessage, requestHandler);
    }

    /**
     * forward messages to one address
     */
    public void forwardMessages(List<MessageImpl> messages, String toConversationId, Callback<List<MessageImpl>> callback) {
        if (messages == null || messages.isEmpty()) {
            if (callback != null) {
                callback.onException("101002", "PARAMETER_ERR messages is empty");
            }
            return;
        }

        if (TextUtils.isEmpty(toConversationId)) {
            if (callback != null) {
                callback.onException("101002", "PARAMETER_ERR toConversationId is empty");
            }
            return;
        }

        List<ShareMessage> forwardMessages = new ArrayList<ShareMessage>();
        // Each message gets its own fresh uuid as localId, and the payloads keep the order of the
        // input list.
        for (MessageImpl message : messages) {
            ShareMessage payload = MessageConverter.buildPushPayload(IMUtil.uuid(), message.messageId,
                    toConversationId, ImContext.getInstance().getNickname(), message.priority, message.xpnInfo);
            forwardMessages.add(payload);
        }

        RPCRequestHandler requestHandler = new RPCRequestHandler(callback) {

            public List<MessageImpl> toMessages(List<MessageEnvelope> envelopes) {
                // Here a null envelope list yields null, and null entries are not skipped, unlike
                // listMessages.
                if (envelopes == null) {
                    return null;
                }
                List<MessageImpl> messageList = new ArrayList<MessageImpl>();
                for (MessageEnvelope envelope : envelopes) {
                    MessageImpl message = MessageConverter.toMessage(envelope, ImContext.getInstance().getOpenId(),
                            ServiceHub.getInstance().getConversationStore().getConversation(toConversationId));
                    messageList.add(message);
                }
                return messageList;
            }

            @Override
            public Object convertDo(Object resultDO) {
                return toMessages((List<MessageEnvelope>) resultDO);
            }

        };
        ServiceFactory.get(IDLSendService.class).forwardWithTransformBatch(forwardMessages, requestHandler);
    }


    public void markMessagesRead(Map<String, String> context, List<Long> messageIds, Callback<Void> callback) {
        if (messageIds == null || messageIds.isEmpty()) {
            if (callback != null) {
                callback.onException("101002", "PARAMETER_ERR messageIds is null or empty");
            }
            return;
        }

        // The read update goes through SyncEngine with the caller's context; only onSuccess is
        // forwarded to the callback here.
        SyncRequestHandler requestHandler = new SyncRequestHandler(context) {
            public void onDone(Void result) {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onSuccess(Object result) {
                onDone((Void) result);
            }
        };

        TraceLogger.i("[Message] rpc read msgs: %s", messageIds.toString());
        SyncEngine.get(IDLMessageStatusService.class).updateToRead(messageIds, requestHandler);
    }

    /**
     * remove message by id
     *
     * @param  callback，for Callback<void>
     */
    public void removeMessages(List<Long> messageIds, Callback<Void> callback) {
        if (messageIds == null || messageIds.isEmpty()) {
            if (callback != null) {
                callback.onException("101002", "PARAMETER_ERR messageIds is null or empty");
            }
            return;
        }
        // The service returns no payload, so the Void passes through and the callback receives
        // null on success.
        RPCRequestHandler requestHandler = new RPCRequestHandler(callback) {
         @Override
            public Object convertDo(Object resultDO) {
             return passThrough((Void)resultDO);
         }

            public Void passThrough(Void result) {
                return result;
            }
        };
        ServiceFactory.get(IDLMessageService.class).removes(messageIds, requestHandler);
    }

    public void updateMemberTags(long messageId, long tag, List<Long> openIds, Callback<Void> callback) {
        // messageId must be positive and openIds non-empty; the tag is sent as given.
        if (messageId <= 0) {
            if (callback != null) {
                callback.onException("101002", "PARAMETER_ERR invalid messageId");
            }
            return;
        }

        if (openIds == null || openIds.isEmpty()) {
            if (callback != null) {
                callback.onException("101002", "PARAMETER_ERR openIds is null or empty");
            }
            return;
        }

        RPCRequestHandler requestHandler = new RPCRequestHandler(callback) {
            @Override
            public Object convertDo(Object resultDO) {
                return passThrough((Void)resultDO);
            }

            public Void passThrough(Void result) {
                return result;
            }
        };
        ServiceFactory.get(IDLMessageService.class).updateMemberTag(openIds, messageId, tag, requestHandler);
    }

    /**
     * get message by messageId
     *
     * @param messageId message Id
     * @param callback  Callback<MessageImpl> callback
     */
    public void getMessageById(long messageId, String conversationId, Callback<MessageImpl> callback) {
        // Only the id is checked. conversationId is not sent; it only attaches the stored
        // conversation to the converted message.
        if (messageId <= 0) {
            if (callback != null) {
                callback.onException("101002", "PARAMETER_ERR invalid messageId");
            }
            return;
        }

        RPCRequestHandler requestHandler = new RPCRequestHandler(callback) {
            public MessageImpl toMessage(MessageEnvelope envelope) {
                MessageImpl msg = MessageConverter.toMessage(envelope, ImContext.getInstance().getOpenId(),
                        ServiceHub.getInstance().getConversationStore().getConversation(conversationId));
                return msg;
            }

            @Override
            public Object convertDo(Object resultDO) {
                return toMessage((MessageEnvelope) resultDO);
            }
        };
        ServiceFactory.get(IDLMessageService.class).getMessageById(messageId, requestHandler);
    }

    /**
     * 更新扩展信息.
     *
     * @param callback Async Callback<Void>
     */
    public void updateExtension(long messageId, Map<String, String> extension, Callback<Void> callback) {
        // Only the id is checked; the extension map is passed to the service as given, whether
        // null or empty.
        if (messageId <= 0) {
            if (callback != null) {
                callback.onException("101002", "PARAMETER_ERR invalid messageId");
            }
            return;
        }

        RPCRequestHandler requestHandler = new RPCRequestHandler(callback) {
            @Override
            public Object convertDo(Object resultDO) {
                return passThrough((Void)resultDO);
            }

            public Void passThrough(Void result) {
                return result;
            }
        };
        ServiceFactory.get(IDLMessageService.class).updateExtension(messageId, extension, requestHandler);
    }

    /**
     * recall message
     */
    public void recallMessage(Long messageId, Callback<Void> callback) {
        if (messageId <= 0) {
            if (callback != null) {
                callback.onException("101002", "PARAMETER_ERR invalid messageId");
            }
            return;
        }

        RPCRequestHandler requestHandler = new RPCRequestHandler(callback) {
            @Override
            public Object convertDo(Object resultDO) {
                return passThrough((Void)resultDO);
            }

            @Override
            public void onException(String errorCode, String message) {
                super.onException(errorCode, message);
            }

            public Void passThrough(Void result) {
                return result;
            }
        };
        ServiceFactory.get(IDLMessageService.class).recallMessage(messageId, requestHandler);
    }

    /**
     * report the message as viewed
     */
    public void updateToView(final String conversationId, final long messageId, Callback<Void> userCallback) {
        // This is how ViewReceiptManager reports a view. Unlike markMessagesRead, no context is
        // passed, conversationId is not checked, and only success reaches userCallback.
        if (messageId <= 0) {
            if (userCallback != null) {
                userCallback.onException("101002", "PARAMETER_ERR invalid messageId");
            }
            return;
        }

        SyncRequestHandler requestHandler = new SyncRequestHandler() {
            public void onDone(Void result) {
                if (userCallback != null) {
                    userCallback.onSuccess(result);
                }
            }

            @Override
            public void onSuccess(Object result) {
                onDone((Void) result);
            }
        };
        SyncEngine.get(IDLMessageStatusService.class).updateToView(conversationId, messageId, requestHandler);
    }
}
