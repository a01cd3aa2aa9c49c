package com.alibaba.anynetwork.log;

/**
 * Value helpers of AnyNetwork.
 */
public class Utils {

    /** The value as a boolean: a Boolean, or a String "true"/"false"; else the default. */
    public static boolean getBoolean(Object value, boolean def) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String) {
            return Boolean.parseBoolean((String) value);
        }
        return def;
    }
}
