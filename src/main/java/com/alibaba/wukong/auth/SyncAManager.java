/*
 * Supplies the "synca" topic name, the "A_" preference key prefix and a handler map to the shared
 * sync manager logic.
 */
package com.alibaba.wukong.auth;

import com.alibaba.wukong.sync.SyncDataHandler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Sync manager of the synca topic.
 */
public class SyncAManager extends AbstractSyncManager {

    /**
     * Static, so handlers registered once are seen by every instance. registerHandler files a
     * handler under each object type in its filter, and a later handler for the same type replaces
     * the earlier one.
     */
    private static final Map<Integer, SyncDataHandler<Object>> handlers =
            new ConcurrentHashMap<Integer, SyncDataHandler<Object>>();

    public static void registerHandler(SyncDataHandler<Object> handler) {
        if (handler == null) {
            return;
        }

        for (Integer i : handler.getTypeFilter().getObjectTypes()) {
            handlers.put(i, handler);
        }
    }

    @Override
    protected Map<Integer, SyncDataHandler<Object>> getHandlers() {
        return handlers;
    }

    @Override
    protected String getKeyPrefix() {
        return "A_";
    }

    @Override
    protected String getSyncType() {
        return "synca";
    }

}
