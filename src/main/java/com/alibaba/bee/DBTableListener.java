/*
 * Hears a database's tables being created, altered and dropped.
 */
package com.alibaba.bee;

public interface DBTableListener {
    void onCreate(String dbName, String tableName);

    void onAlter(String dbName, String tableName);

    void onDrop(String dbName, String tableName);
}
