/*
 * Build constants for the jpeg package: its package name, a release build type, version 1 ("1.0")
 * and debug turned off.
 */
package com.alibaba.android.jpeg;

public final class BuildInfo {
    public static final String PACKAGE_NAME="com.alibaba.android.jpeg";
    public static final String BUILD_TYPE="release";
    public static final int VERSION_CODE=1;
    public static final String VERSION_NAME="1.0";
    public static final boolean DEBUG=false;
}
