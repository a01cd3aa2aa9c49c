/*
 * Builds the two login request objects from caller input: client auth parameters from the login
 * params, and app auth info bound to an auth code.
 */
package com.alibaba.wukong.auth;

import android.content.Context;

import com.alibaba.wukong.WKManager;

public class LoginRequestFactory {

  public static ClientAuthParams buildLoginParams(LoginParams loginParams, Context context) {
    ClientAuthParams params = new ClientAuthParams();
    params.clientId = loginParams.bizUserId;
    params.token = loginParams.loginToken;
    // The nickname goes into redirectUri, and the channel for the context goes into scope.
    params.redirectUri = loginParams.bizNickname;
    params.scope = AuthService.getInstance().getChannel(context);

    return params;
  }

  public static AppAuthInfo buildRequest(String authCode, Context context) {
    AppAuthInfo request = new AppAuthInfo();
    request.authCode = authCode;
    // App key and signature are read from the context, so the request carries this app's identity
    // along with the code.
    request.appKey = WKManager.getAppKey(context);
    request.signature = DeviceInfoProvider.getSignature(context);
    return request;
  }

}
