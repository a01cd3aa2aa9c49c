package com.alibaba.mobileim.contact;

/**
 * Makes contacts of an app account (user id and app key).
 */
public class YWContactFactory {

    public static IYWContact createAPPContact(String userId, String appKey) {
        return createAPPContactImpl(userId, appKey);
    }

    public static YWAppContactImpl createAPPContactImpl(String userId, String appKey) {
        return new YWAppContactImpl(new YWAppContactImpl.YWAppContactImplBuilder(userId, appKey));
    }
}
