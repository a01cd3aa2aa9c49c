/*
 * Tracks each table of each database in one of three states: 0 means not known to exist, 1 means
 * listed in sqlite_master but columns not yet compared, and 2 means it matches the entry class.
 * This state drives lazy creation and widening before the adapter touches a table. The first
 * lookup for a database loads every table name from sqlite_master at state 1, and a table not
 * found there starts at 0. ensureTable, used before writes, creates a state-0 table or appends
 * columns to a state-1 table; verifyTable, used before reads, only appends columns. DDL runs
 * through the adapter in its own transaction, listeners hear of creates, alters and drops, and a
 * DROP through execRaw resets the table so the next write recreates it.
 */
package com.alibaba.bee;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.bee.impl.table.TableEntry;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class TableChecker {


    private DatabaseAdapter mAdapter = null;

    /**
     * Keyed by cacheKey(table, dbName); getTableCounter treats a negative value like a missing
     * one.
     */
    private ConcurrentHashMap<String, AtomicInteger> tableCounters = new ConcurrentHashMap<String, AtomicInteger>();
    /**
     * Databases whose sqlite_master has been read; marked even when that read fails, so it is not
     * retried.
     */
    private ConcurrentHashMap<String, Boolean> loadedDatabases = new ConcurrentHashMap<String, Boolean>();

    TableChecker(DatabaseAdapter adapter) {
        this.mAdapter = adapter;
    }

    /**
     * True means the write may go ahead. Without an entry class the table is accepted as is and
     * its state is not changed. With one, state 1 runs alterTable and state 0 runs createTable,
     * and either success moves the state to 2.
     */
    boolean ensureTable(String dbName, Class<? extends TableEntry> entryClass, String table) {
        if (TextUtils.isEmpty(dbName) || TextUtils.isEmpty(table)) {
            Log.v("DBChecker", "check table failed, param is empty " + table);
            return false;
        }
        String mapKey = cacheKey(table, dbName);
        AtomicInteger tableCounter = getTableCounter(dbName, mapKey);
        if (tableCounter.get() == 2) {
            return true;
        }
        if (entryClass != null) {
            if (tableCounter.get() == 1) {
                // alter
                int i = alterTable(dbName, entryClass, table, tableCounter);
                // alterTable returns 0 on failure; 1 (nothing to add) and 2 both pass.
                if (i == 0) {
                    return false;
                }
            } else if (tableCounter.get() == 0) {
                // create
                boolean created = createTable(dbName, entryClass, table, tableCounter);
                if (!created) {
                    return false;
                }

            }
            tableCounter.set(2);
        }
        return true;
    }

    /**
     * Never creates a table. State 2 passes, and state 1 with an entry class passes once
     * alterTable succeeds. State 0, or state 1 without an entry class, fails, which makes the
     * adapter's query return null.
     */
    boolean verifyTable(String dbName, Class<? extends TableEntry> entryClass, String table) {
        if (TextUtils.isEmpty(dbName) || TextUtils.isEmpty(table)) {
            Log.v("DBChecker", "check table failed, param is empty " + table);
            return false;
        }
        String mapKey = cacheKey(table, dbName);
        AtomicInteger tableCounter = getTableCounter(dbName, mapKey);
        if (tableCounter.get() == 2) {
            return true;
        }
        if (entryClass != null && tableCounter.get() == 1) {
            int i = alterTable(dbName, entryClass, table, tableCounter);
            if (i > 0) {
                tableCounter.set(2);
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * The CREATE TABLE and its index statements share one transaction, so a failing index rolls
     * back the table as well; any exception is logged and gives false.
     */
    private boolean createTable(String dbName, Class<? extends TableEntry> entryClass, String table, AtomicInteger tableCounter) {
        String tableSql = DatabaseUtils.getCreateTableStatement(entryClass, table);

        List<String> indexSqlList = DatabaseUtils.getCreateIndexStatements(entryClass, table);

        boolean success = false;
        mAdapter.beginTransaction(dbName);
        try {
            // Re-read inside the transaction; if the state is no longer 0, nothing is executed,
            // yet the method still reports success and fires onCreate.
            if (tableCounter.get() == 0) {
                mAdapter.execRaw(dbName, tableSql);
                for (String indexSql : indexSqlList) {
                    mAdapter.execRaw(dbName, indexSql);
                }
                Log.v("DBChecker", "create table success " + table);
                tableCounter.set(2);
            }
            mAdapter.setTransactionSuccessful(dbName);
            success = true;
        } catch (Exception e) {
            Log.w("DBChecker", "exec create table failed", e);
        } finally {
            mAdapter.endTransaction(dbName);
        }
        if (success) {
            mAdapter.onCreate(dbName, table);
        }
        return success;
    }

    /**
     * Returns 2 after adding columns, 1 when the table already has at least as many columns as the
     * entry class, and 0 on failure. A null probe cursor counts as a failure: it throws at
     * getColumnNames and lands in the outer catch.
     */
    private int alterTable(String dbName, Class<? extends TableEntry> entryClass, String table, AtomicInteger tableCounter) {
        Log.v("DBChecker", "check table column " + table);
        TableInfo<?> tableInfo = DatabaseUtils.getTableInfo(entryClass);

        // The null entry class keeps queryRaw from verifying this table, which would call back
        // into this checker.
        Cursor countCursor = mAdapter.queryRaw(dbName, null, probeTableSql(table), null);
        try {
            try {

                String[] savedColumns = countCursor.getColumnNames();
                ColumnInfo[] currentColumns = tableInfo.getColumns();
                // New columns are matched by position: with 3 saved and 5 current columns,
                // currentColumns[3] and [4] are added, so the entry class must list added columns
                // after the existing ones.
                if (savedColumns != null && currentColumns != null && currentColumns.length > savedColumns.length) {
                    Log.v("DBChecker", "exec add table column " + table);
                    boolean success = false;
                    mAdapter.beginTransaction(dbName);
                    try {

                        if (tableCounter.get() == 1) {
                            for (int i = savedColumns.length; i < currentColumns.length; i++) {
                                ColumnInfo columnInfo = currentColumns[i];
                                String column = DatabaseUtils.getAddColumnStatement(table, columnInfo);
                                if (column != null) {
                                    mAdapter.execRaw(dbName, column);
                                }
                            }
                        }
                        mAdapter.setTransactionSuccessful(dbName);
                        success = true;
                    } catch (Exception e) {
                        Log.w("DBChecker", "exec add table column failed", e);
                    } finally {
                        mAdapter.endTransaction(dbName);
                    }
                    if (success) {
                        mAdapter.onAlter(dbName, table);
                    }
                    return success ? 2 : 0;
                } else {
                    return 1;
                }
            } catch (Exception e) {
                Log.w("DBChecker", "exec add table column, query table failed", e);
            }

        } finally {
            if (countCursor != null) {
                countCursor.close();
            }
        }
        return 0;
    }

    /**
     * Only SQL whose first three characters read DRO in any case is handled. Removing the key
     * makes the next getTableCounter start the table at 0 without rereading sqlite_master, since
     * the database is already marked loaded.
     */
    void invalidateAfterDrop(String dbName, String sql) {
        if (sql == null || sql.length() < 3) {
            return;
        }
        String op = sql.substring(0, 3).toUpperCase();
        if ("DRO".equals(op)) {
            String tableName = DatabaseUtils.getTableName(sql);
            if (TextUtils.isEmpty(tableName)) {
                return;
            }
            String tableKey = cacheKey(tableName, dbName);
            tableCounters.remove(tableKey);

            mAdapter.onDrop(dbName, tableName);
        }
    }

    /**
     * For user this yields SELECT * FROM user LIMIT 0, 1: at most one row is read, but the cursor
     * still carries every column name of the table.
     */
    private static String probeTableSql(String tableName) {
        StringBuilder builder = new StringBuilder();
        builder.append("SELECT * FROM ").append(tableName).append(" LIMIT 0").append(", 1");

        return builder.toString();
    }

    private static String cacheKey(String table, String dbName) {
        return table.trim() + "@" + dbName;
    }

    private AtomicInteger getTableCounter(String dbName, String cacheKey) {

        AtomicInteger tableCounter = tableCounters.get(cacheKey);

        if (tableCounter == null || tableCounter.get() < 0) {
            if (loadedDatabases.get(dbName) == null) {
                Cursor tableCursor = mAdapter.queryRaw(dbName, null, "SELECT name FROM sqlite_master WHERE type='table'", null);
                Log.v("DBChecker", "check sqlite master " + dbName);
                try {
                    if (tableCursor != null) {
                        while (tableCursor.moveToNext()) {
                            // putIfAbsent keeps states already cached, so a table at 2 is not set
                            // back to 1.
                            tableCounters.putIfAbsent(cacheKey(tableCursor.getString(0), dbName), new AtomicInteger(1));
                        }
                    }
                } finally {
                    loadedDatabases.put(dbName, true);
                    if (tableCursor != null) {
                        tableCursor.close();
                    }
                }

            }

            AtomicInteger count = new AtomicInteger(0);
            // putIfAbsent lets concurrent callers share one counter: a table found in
            // sqlite_master keeps its 1, and any other starts at 0.
            AtomicInteger previousCount = tableCounters.putIfAbsent(cacheKey, count);
            tableCounter = previousCount != null ? previousCount : count;
        }
        return tableCounter;
    }
}
