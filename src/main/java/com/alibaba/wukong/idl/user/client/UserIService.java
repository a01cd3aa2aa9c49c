package com.alibaba.wukong.idl.user.client;

import com.alibaba.wukong.im.UserModelList;
import com.alibaba.wukong.im.UserModel;
import com.selrovel.idl.client.RequestHandler;
import com.selrovel.idl.service.SClient;

import java.util.List;

/**
 * User profile RPC client.
 */
public interface UserIService extends SClient {
    void getUserProfileByUid(Long openId, RequestHandler<UserModel> handler);

    void getUserProfileByUids(List<Long> openIds, RequestHandler<UserModelList> handler);
}
