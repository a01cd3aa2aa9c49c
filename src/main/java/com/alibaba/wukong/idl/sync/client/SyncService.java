package com.alibaba.wukong.idl.sync.client;

import com.alibaba.wukong.auth.SyncStatusPayload;
import com.alibaba.wukong.auth.TopicSyncPayload;
import com.selrovel.idl.client.RequestHandler;
import com.selrovel.idl.service.SClient;

/**
 * Sync RPC client: the server's sync state, the diff since a state, and its acknowledgement.
 */
public interface SyncService extends SClient {
    void getState(TopicSyncPayload state, RequestHandler<TopicSyncPayload> handler);

    void getDiff(TopicSyncPayload state, RequestHandler<SyncStatusPayload> handler);

    void ackDiff(TopicSyncPayload state, RequestHandler<Void> handler);
}
