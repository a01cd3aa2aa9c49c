/*
 * Keeps a fixed set of error code strings, filled once when the class loads, for membership
 * checks.
 */
package com.alibaba.wukong.im;

import java.util.HashSet;
import java.util.Set;

public class ErrorCodes {
    /**
     * Initial capacity matches the six codes added below.
     */
    public static final Set<String> ignoredErrorCodes = new HashSet<String>(6);

    static {
        ignoredErrorCodes.add("101008");
        ignoredErrorCodes.add("101010");
        ignoredErrorCodes.add("130015");
        ignoredErrorCodes.add("130100");
        ignoredErrorCodes.add("130101");
        ignoredErrorCodes.add("4012060");
    }
}
