/*
 * Lazily created singleton SdkVersionInfo that reports one fixed version string as both the full
 * and short SDK version, with empty build and commit ids and test mode off.
 */
package com.alibaba.analytics.version;

public class DefaultSdkVersionInfo implements SdkVersionInfo {
    private static String VERSION_NAME = "6.3.2.7";
    private static DefaultSdkVersionInfo instance = null;

    private DefaultSdkVersionInfo() {

    }

    /**
     * Synchronized so two threads making the first call cannot create two instances.
     */
    public synchronized static DefaultSdkVersionInfo getInstance() {
        if (instance == null) {
            instance = new DefaultSdkVersionInfo();
        }
        return instance;
    }

    @Override
    public String getFullSDKVersion() {
        return VERSION_NAME;
    }

    @Override
    public String getShortSDKVersion() {
        return VERSION_NAME;
    }

    @Override
    public String getBuildID() {
        return "";
    }

    @Override
    public String getGitCommitID() {
        return "";
    }

    @Override
    public boolean isTestMode() {
        return false;
    }
}
