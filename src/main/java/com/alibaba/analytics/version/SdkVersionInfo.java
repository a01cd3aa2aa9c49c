/*
 * Contract for reporting SDK version strings, build and commit ids, and test-mode status.
 */
package com.alibaba.analytics.version;

public interface SdkVersionInfo {

    String getFullSDKVersion();

    String getShortSDKVersion();

    String getBuildID();

    String getGitCommitID();

    boolean isTestMode();

}
