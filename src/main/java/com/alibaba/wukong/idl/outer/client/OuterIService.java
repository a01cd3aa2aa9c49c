package com.alibaba.wukong.idl.outer.client;

import com.alibaba.wukong.auth.ClientAuthParams;
import com.alibaba.wukong.auth.UserAuthInfo;
import com.selrovel.idl.client.RequestHandler;
import com.selrovel.idl.service.SClient;

/**
 * Login RPC client: the app's user id, login token and channel give the open id and tokens.
 */
public interface OuterIService extends SClient {
    void login(String domain, ClientAuthParams params, RequestHandler<UserAuthInfo> handler);
}
