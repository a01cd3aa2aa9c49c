/*
 * Supplies the user scope as ImContext's database name; loggedInUserId also returns null when the
 * disk is full.
 */
package com.alibaba.wukong.im;

public class UserScopedService {
    protected static String currentUserId() {
        return ImContext.getInstance().getDbName();
    }

    protected static String loggedInUserId() {
        if (ImContext.getInstance().isDiskFull()) {
            return null;
        }
        return ImContext.getInstance().getDbName();
    }
}
