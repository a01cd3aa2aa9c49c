/*
 * Reads Android system properties by calling android.os.SystemProperties.get through reflection.
 * Both overloads catch any lookup or invocation failure, log it, and return an empty string, so
 * callers cannot tell a failure from a property that is really empty.
 */
package com.alibaba.analytics.sysprop;

import android.util.Log;

public class SystemPropertyReader {
    private static final String logTag = "z";

    /**
     * 获取属性
     *
     * @param property 属性
     * @return 对应属性值, 出错时返回空字符串
     */
    public static String get(String property) {
        try {
            Class cls = Class.forName("android.os.SystemProperties");
            return (String) cls.getMethod("get", new Class[]{String.class}).invoke(null, new Object[]{property});
        } catch (Exception e) {
            Log.e(logTag, "get() ERROR!!! Exception!", e);
            return "";
        }
    }

    /**
     * 获取属性
     *
     * @param property 属性
     * @param defVal   默认值
     * @return 对应属性值, 出错时返回空字符串
     */
    public static String get(String property, String defVal) {
        try {
            Class cls = Class.forName("android.os.SystemProperties");
            // The two-argument platform call returns defVal for an unset property, but if
            // reflection fails the result is still the empty string, not defVal.
            return (String) cls.getMethod("get", new Class[]{String.class, String.class}).invoke(null, new Object[]{property, defVal});
        } catch (Exception e) {
            Log.e(logTag, "get() ERROR!!! Exception!", e);
            return "";
        }
    }
}
