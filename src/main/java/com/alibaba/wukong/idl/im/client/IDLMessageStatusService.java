/*
 * Receipt calls to the server: mark a list of messages read, or mark one message in a conversation
 * viewed; each answers with no value.
 */
package com.alibaba.wukong.idl.im.client;

import com.selrovel.idl.client.RequestHandler;
import com.selrovel.idl.service.SClient;

import java.util.List;

/**
 * Read and view receipts RPC client.
 */
public interface IDLMessageStatusService extends SClient {
    void updateToRead(List<Long> messageIds, RequestHandler<Void> handler);

    void updateToView(String cid, Long messageId, RequestHandler<Void> handler);
}
