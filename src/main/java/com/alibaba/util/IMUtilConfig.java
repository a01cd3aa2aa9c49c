package com.alibaba.util;

/**
 * Switches of the IM kit. The code shows no app for which isSpecialApp holds, so this app runs the
 * kit's full set of after-login syncs.
 */
public class IMUtilConfig {

    /** Whether the logged-in user's own profile is fetched after the first login. */
    public static boolean sEnableGetMyselfProfile = true;

    /** Whether the automatic sync of recent conversations asks as a refresh. */
    public static boolean sEnableAutoSyncLatestConversation = true;

    public static boolean isSpecialApp() {
        return false;
    }
}
