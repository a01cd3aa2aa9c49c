package com.melvarex.x.location.core;

/**
 * Process-wide settings of the location SDK, fixed by SWLocationClient#initialization.
 */
public class SDKConfig {
    /** Debug logging: the SDK's log then writes its debug lines too. */
    public static volatile boolean debug;
    /** Locate through the remote server only. */
    public static volatile boolean remoteOnly;
}
