/*
 * Receives the login params fetched after a failed token refresh and finishes that refresh with a
 * full login that reports to the refresh caller's callback; if fetching fails, the session is
 * logged out and the fetch error goes to that callback.
 */
package com.alibaba.wukong.auth;

import com.alibaba.wukong.Callback;
import com.alibaba.wukong.CallbackUtils;

class RelogCallback implements Callback<LoginParams> {

    final TokenRefreshCallback refreshCallback;

    RelogCallback(TokenRefreshCallback refreshCallback) {
        this.refreshCallback = refreshCallback;
    }

    @Override
    public void onSuccess(LoginParams params) {
        refreshCallback.authManager.login(params, refreshCallback.callback);
    }

    @Override
    public void onException(String code, String reason) {
        refreshCallback.authManager.logout();
        CallbackUtils.onException(refreshCallback.callback, code, reason);
    }

    @Override
    public void onProgress(LoginParams params, int progress) {

    }
}
