package android.alibaba.com.aspectj;

/**
 * Fields from default config.
 */
public final class AppBuildConfig {
  /**
   * Constants fixed for the release build; DEBUG is false in this build.
   */
  public static final String APPLICATION_ID = "android.alibaba.com.aspectj";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  // Fields from build type: release
  public static final boolean DEBUG = false;
  
}
