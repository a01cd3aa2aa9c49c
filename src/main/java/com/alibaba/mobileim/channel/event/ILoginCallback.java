package com.alibaba.mobileim.channel.event;

/**
 * Told of an account's login: progress, success, failure, the server's notices while logged in,
 * and the logout.
 */
public interface ILoginCallback {

    void onLogining();

    void onLoginSuccess(String userId, String nickName);

    void onFail(int code);

    void onReLoginSuccess();

    void onLogout();

    void onServerAddressNotify(String serverAddress);

    void onVersionNotify(String version, String url);

    void onForceDisconnect(byte code, String title, String message);

    void onOtherPlatformLoginStateChange(int activeFlag, int activePlatform, int activeState);

    void onEServiceStatusUpdate(byte status);
}
