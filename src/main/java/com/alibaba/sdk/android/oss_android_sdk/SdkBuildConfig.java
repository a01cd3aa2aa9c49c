/*
 * Holds fixed build constants for this library: release build type, debug off, an empty flavor,
 * and its version code and name.
 */
package com.alibaba.sdk.android.oss_android_sdk;

public final class SdkBuildConfig {
  public static final boolean debug = false;
  public static final String applicationId = "com.alibaba.sdk.android.oss_android_sdk";
  public static final String buildType = "release";
  public static final String flavor = "";
  public static final int versionCode = 40;
  public static final String versionName = "2.9.4";
}
