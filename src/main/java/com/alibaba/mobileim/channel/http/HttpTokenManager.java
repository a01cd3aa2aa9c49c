package com.alibaba.mobileim.channel.http;

import com.alibaba.mobileim.channel.EgoAccount;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The web tokens of the accounts for the HTTP (file) servers: the token goes into the account's
 * context, and when it expires (now plus expire seconds) is kept here.
 */
public class HttpTokenManager {

    private static final HttpTokenManager sInstance = new HttpTokenManager();

    private final Map<String, Long> mExpireTimes = new ConcurrentHashMap<String, Long>();

    public static HttpTokenManager getInstance() {
        return sInstance;
    }

    public void setWxWebToken(EgoAccount account, String token, int expire) {
        account.asInterface().setWebTokenNew(token);
        mExpireTimes.put(account.getAccount() + "|web", account.getServerTime() + expire * 1000L);
    }

    public void setSignKeyAndToken(EgoAccount account, String key, String token, int expire) {
        account.asInterface().setSignWebToken(key, token);
        mExpireTimes.put(account.getAccount() + "|sign", account.getServerTime() + expire * 1000L);
    }
}
