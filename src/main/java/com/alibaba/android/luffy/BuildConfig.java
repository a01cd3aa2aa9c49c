package com.alibaba.android.luffy;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.alibaba.android.luffy";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "rainbow";
  public static final int VERSION_CODE = 202009210;
  public static final String VERSION_NAME = "1.7.9";
}
