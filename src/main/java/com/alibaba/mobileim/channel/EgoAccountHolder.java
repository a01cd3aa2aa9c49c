package com.alibaba.mobileim.channel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The accounts of the process that the channel serves, by their id.
 */
public class EgoAccountHolder {

    private static final EgoAccountHolder sInstance = new EgoAccountHolder();

    private final Map<String, EgoAccount> mAccounts = new ConcurrentHashMap<String, EgoAccount>();

    public static EgoAccountHolder getInstance() {
        return sInstance;
    }

    public void putEgoAccount(String id, EgoAccount account) {
        if (id != null && account != null) {
            mAccounts.put(id, account);
        }
    }
}
