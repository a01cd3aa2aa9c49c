// Stand-in for the Umeng share SDK's Config: switches the app sets.
package com.umeng.socialize;

public class Config {
    public static boolean DEBUG = false;
    public static boolean isJumptoAppStore = false;
}
