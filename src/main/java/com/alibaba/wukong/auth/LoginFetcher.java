package com.alibaba.wukong.auth;

import com.alibaba.wukong.Callback;

/**
 * Supplied by the app to get fresh login params when the session must be logged in again.
 */
public interface LoginFetcher {
    void fetch(Callback<LoginParams> callback);
}
