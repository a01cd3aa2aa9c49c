// Stand-in for the UT analytics SDK's StringUtils.
package com.alibaba.analytics.sysprop;

public class StringUtils {

    public static boolean isNotBlank(String text) {
        return text != null && !text.trim().isEmpty();
    }
}
