/*
 * Reports the SDK version as a fixed string.
 */
package com.alibaba.wukong.im;

public class SdkVersion {
    public static String getVersion() {
        return "3.0.2.23";
    }
}
