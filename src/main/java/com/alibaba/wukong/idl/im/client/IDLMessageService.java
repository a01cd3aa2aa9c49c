package com.alibaba.wukong.idl.im.client;

import com.alibaba.wukong.im.MessageEnvelope;
import com.selrovel.idl.client.RequestHandler;
import com.selrovel.idl.service.SClient;

import java.util.List;
import java.util.Map;

/**
 * Message RPC client: list a conversation's messages from a creation-time cursor, get, remove,
 * recall, tag and extend messages.
 */
public interface IDLMessageService extends SClient {
    void listMessages(String cid, Boolean offset, Long cursor, Integer limit, RequestHandler<List<MessageEnvelope>> handler);

    void getMessageById(Long messageId, RequestHandler<MessageEnvelope> handler);

    void removes(List<Long> messageIds, RequestHandler<Void> handler);

    void recallMessage(Long messageId, RequestHandler<Void> handler);

    void updateMemberTag(List<Long> openIds, Long messageId, Long tag, RequestHandler<Void> handler);

    void updateExtension(Long messageId, Map<String, String> extension, RequestHandler<Void> handler);
}
