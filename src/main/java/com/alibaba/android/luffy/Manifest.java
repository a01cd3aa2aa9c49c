/*
 * Holds the app's MIPUSH_RECEIVE permission name as a string constant.
 */
package com.alibaba.android.luffy;

public final class Manifest {
    public static final class permission {
        public static final String MIPUSH_RECEIVE = "com.alibaba.android.luffy.permission.MIPUSH_RECEIVE";
    }
}
