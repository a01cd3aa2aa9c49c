package com.alibaba.mobileim.lib.presenter.account;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The identity (buyer, seller, ...) of each logged-in account as its profile told it, by the
 * account's long id; 0 while none is known.
 */
public class AccountIdentityMap {

    private static final AccountIdentityMap sInstance = new AccountIdentityMap();

    private final Map<String, Integer> mIdentities = new ConcurrentHashMap<String, Integer>();

    public static AccountIdentityMap getInstance() {
        return sInstance;
    }

    public void put(String longUserId, int identity) {
        if (longUserId != null) {
            mIdentities.put(longUserId, identity);
        }
    }

    public int get(String longUserId) {
        Integer identity = longUserId != null ? mIdentities.get(longUserId) : null;
        return identity != null ? identity : 0;
    }
}
