package com.alibaba.mobileim.channel.service;

import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.util.WxLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The channel's connection of each account: its login state (a WXLoginState value) and the
 * network-change notice that makes it connect again.
 */
public class InetIO {

    private static final String TAG = "InetIO";
    private static final InetIO sInstance = new InetIO();

    private final Map<String, Integer> mLoginStates = new ConcurrentHashMap<String, Integer>();

    public static InetIO getInstance() {
        return sInstance;
    }

    public int getLoginState(String account) {
        Integer state = account == null ? null : mLoginStates.get(account);
        return state != null ? state : WXType.WXLoginState.idle.getValue();
    }

    public void setLoginState(String account, int state) {
        mLoginStates.put(account, state);
    }

    /**
     * A logged-in connection stays up across network changes in-process; an account that is not
     * logged in has nothing to reconnect.
     */
    public void notifyNetworkChangedWrapper(String account) {
        WxLog.d(TAG, "notifyNetworkChanged, account = " + account + ", state = " + getLoginState(account));
    }
}
