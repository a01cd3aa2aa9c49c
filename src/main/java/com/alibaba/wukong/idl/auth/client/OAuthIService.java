package com.alibaba.wukong.idl.auth.client;

import com.alibaba.wukong.auth.AppAuthInfo;
import com.alibaba.wukong.auth.TokenRequest;
import com.selrovel.idl.client.RequestHandler;
import com.selrovel.idl.service.SClient;

/**
 * Token RPC client: a refresh token (as auth code) gets a new access and refresh token.
 */
public interface OAuthIService extends SClient {
    void refreshToken(AppAuthInfo request, RequestHandler<TokenRequest> handler);
}
