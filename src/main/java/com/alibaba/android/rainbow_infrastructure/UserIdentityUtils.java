/*
 * Tells whether a user id is in a fixed list of service-account ids or is the one assistant id,
 * and holds a global multi-tab feed flag.
 */
package com.alibaba.android.rainbow_infrastructure;

public class UserIdentityUtils {

    /**
     * Public and mutable, so it can be set directly as well as through setIsMultiTabFeed.
     */
    public static boolean multiTabFeed = false;

    // 服务号UserId
    public static final long[] OFFICIAL_USER_IDS = {
            91803L,
            1903L,
    };

    /**
     * Same value as the second entry of OFFICIAL_USER_IDS, so isOfficialUserId is also true for
     * it.
     */
    public static final long LAN_LAN_ASSISTANT_ID = 1903L;

    /**
     * Linear scan over the id array.
     */
    public static boolean isOfficialUserId(long userId) {
        for (int i = 0; i < OFFICIAL_USER_IDS.length; i++) {
            if (userId == OFFICIAL_USER_IDS[i]) {
                return true;
            }
        }

        return false;
    }

    public static boolean isMultiTabFeed() {
        return multiTabFeed;
    }

    public static void setIsMultiTabFeed(boolean value) {
        multiTabFeed = value;
    }

    public static boolean isLanLanAssistant(long userId) {
        return userId == LAN_LAN_ASSISTANT_ID;
    }
}
