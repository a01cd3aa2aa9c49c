package com.alibaba.wukong.idl.im.client;

import com.alibaba.wukong.im.MessageSendModel;
import com.alibaba.wukong.im.MessageEnvelope;
import com.alibaba.wukong.im.SearchRange;
import com.alibaba.wukong.im.ShareMessage;
import com.selrovel.idl.client.RequestHandler;
import com.selrovel.idl.service.SClient;

import java.util.List;

/**
 * Message sending RPC client. The send result is a SearchRange: start is the server message id,
 * end the creation time, range the unread and receiver counts.
 */
public interface IDLSendService extends SClient {
    void send(MessageSendModel message, RequestHandler<SearchRange> handler);

    void forward(ShareMessage message, RequestHandler<SearchRange> handler);

    void forwardWithTransformBatch(List<ShareMessage> messages, RequestHandler<List<MessageEnvelope>> handler);
}
