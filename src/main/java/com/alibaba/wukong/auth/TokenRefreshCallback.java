/*
 * Completes a refresh-token RPC started by AuthManager.refreshToken. On success the returned
 * userId and sessionKey become the new aToken and rToken, are stored, and the new access token is
 * registered; its PendingCallbacks has no owner, so it reports to the caller without touching the
 * pending-login list. On failure, authorization-type codes start a new login through
 * RelogCallback, and any other code keeps the session as OFFLINE and reports success.
 */
package com.alibaba.wukong.auth;

import com.alibaba.wukong.Callback;
import com.alibaba.wukong.CallbackUtils;
import com.alibaba.wukong.utils.Utils;
import com.selrovel.protocol.core.Constants;

class TokenRefreshCallback implements Callback<TokenRequest> {

    final Callback<AuthInfo> callback;

    final AuthManager authManager;

    TokenRefreshCallback(AuthManager authManager, Callback<AuthInfo> callback) {
        this.authManager = authManager;
        this.callback = callback;
    }

    @Override
    public void onProgress(TokenRequest tokenRequest, int progress) {

    }

    @Override
    public void onSuccess(final TokenRequest tokenRequest) {
        authManager.authInfo.aToken = tokenRequest.userId;
        authManager.authInfo.rToken = tokenRequest.sessionKey;

        AuthStorage.getInstance().storeToken(
                authManager.authInfo.aToken, authManager.authInfo.rToken);

        authManager.registerToken(tokenRequest.userId, false,
                authManager.new PendingCallbacks<AuthInfo>(callback), false);
    }

    @Override
    public void onException(String code, String reason) {
        int nErrorCode = Utils.toInt(code);
        // For example, the code "110003" parses to 110003, which is at least 110000, so a new
        // login starts; a code below 110000 that is none of the listed values keeps the session.
        if (Constants.Status.UNAUTHORIZED.code == nErrorCode || nErrorCode >= 110000
                || nErrorCode == 101002 || nErrorCode == 101004) {
            authManager.fetchLoginParams(new RelogCallback(this));
        } else {
            authManager.authInfo.authStatus = AuthInfo.AuthStatus.OFFLINE;
            authManager.authState = AuthManager.AuthState.SUCCESS;
            CallbackUtils.onSuccess(callback, authManager.authInfo);
        }
    }
}
