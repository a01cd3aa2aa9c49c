package com.alibaba.wukong.idl.user.client;

import com.alibaba.wukong.im.ConversationPage;
import com.alibaba.wukong.im.ConversationRecord;
import com.selrovel.idl.client.RequestHandler;
import com.selrovel.idl.service.SClient;

import java.util.List;

/**
 * User profile RPC client.
 */
public interface UserIService extends SClient {
    void getUserProfileByUid(Long openId, RequestHandler<ConversationRecord> handler);

    void getUserProfileByUids(List<Long> openIds, RequestHandler<ConversationPage> handler);
}
