/*
 * Caches one TableInfo per entity class in a process-wide singleton, building it on the first
 * lookup and reusing it afterwards.
 */
package com.alibaba.bee;

import com.alibaba.bee.impl.table.TableEntry;

import java.util.concurrent.ConcurrentHashMap;

public class TableInfoRegistry {
    private ConcurrentHashMap<Class<?>, TableInfo<?>> cache;

    public static TableInfoRegistry getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void register(
            Class<? extends TableEntry> entityClass, TableInfo<? extends TableEntry> tableInfo) {
        cache.put(entityClass, tableInfo);
    }

    private TableInfoRegistry() {
    	cache = new ConcurrentHashMap<Class<?>, TableInfo<?>>();
    }

    public TableInfo<?> getTableInfo(Class<? extends TableEntry> entityClass) {
        if (entityClass == null) {
            return null;
        }

        // Locking on the class allows only one build per class at a time, while lookups for other
        // classes run in parallel. A null result is not stored, so an unmappable class is retried
        // on every call.
        synchronized (entityClass) {
            TableInfo<?> table = cache.get(entityClass);
            if (table == null) {
                table = TableInfo.fromClass(entityClass);
                if (table != null) {
                	register(entityClass, table);
                }
            }
            return table;
        }
    }

    static class InstanceHolder {
        public static TableInfoRegistry INSTANCE = new TableInfoRegistry();
    }
}
