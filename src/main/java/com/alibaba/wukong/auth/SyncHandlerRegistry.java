/*
 * Keeps a process-wide table from object type to sync data handler and hands it to the base sync
 * manager as the handler set for sync type "sync", with an empty key prefix.
 */
package com.alibaba.wukong.auth;

import com.alibaba.wukong.sync.SyncDataHandler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SyncHandlerRegistry extends AbstractSyncManager {
    @Override
    protected String getSyncType() {
        return "sync";
    }

    @Override
    protected String getKeyPrefix() {
        return "";
    }

    private static final Map<Integer, SyncDataHandler<Object>> handlers =
            new ConcurrentHashMap<Integer, SyncDataHandler<Object>>();

    public static void registerHandler(SyncDataHandler<Object> handler) {
        if (handler == null) {
            return;
        }
        // Each type in the handler's filter is mapped to it; registering another handler for the
        // same type replaces the earlier one.
        for (Integer objectType : handler.getTypeFilter().getObjectTypes()) {
            handlers.put(objectType, handler);
        }
    }

    @Override
    protected Map<Integer, SyncDataHandler<Object>> getHandlers() {
        return handlers;
    }
}
