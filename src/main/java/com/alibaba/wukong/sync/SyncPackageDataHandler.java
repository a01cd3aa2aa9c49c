package com.alibaba.wukong.sync;

/**
 * A sync handler for several types at once: it gets each item as SyncData carrying its type.
 */
public abstract class SyncPackageDataHandler extends SyncDataHandler<SyncData> {

    public SyncPackageDataHandler(TypeFilter typeFilter) {
        super(typeFilter);
        this.packaged = true;
    }
}
