package com.alibaba.mobileim.login;

/**
 * Hears the IM connection: lost (with the reason), reconnecting, reconnected.
 */
public interface IYWConnectionListener {

    void onDisconnect(int errorCode, String errorMessage);

    void onReConnecting();

    void onReConnected();
}
