package com.alibaba.wukong.sync;

/**
 * The two sync channels: "sync" and "synca".
 */
public enum SyncType {
    SYNC,
    SYNC_A
}
