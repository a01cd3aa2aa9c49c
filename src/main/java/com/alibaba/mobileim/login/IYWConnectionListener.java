package com.alibaba.mobileim.login;

/**
 * Hears the IM connection drop and come back.
 */
public interface IYWConnectionListener {

    void onDisconnect(int code, String info);

    void onReConnecting();

    void onReConnected();
}
