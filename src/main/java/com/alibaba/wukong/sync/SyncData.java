package com.alibaba.wukong.sync;

/**
 * One decoded sync item with its sync type code, as packaged handlers receive it.
 */
public class SyncData {
    public final int type;
    public final Object model;

    public SyncData(int type, Object model) {
        this.type = type;
        this.model = model;
    }
}
