/*
 * Each call names its database by dbName, and data calls also name the TableEntry class of the
 * rows. Every call goes on to the adapter unchanged, except query, which fixes distinct to false
 * and leaves group-by and having null. Transactions are opened, marked successful and ended
 * through three separate calls on the same dbName.
 */
package com.alibaba.bee;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.alibaba.bee.impl.table.TableEntry;

import java.io.File;

/**
 * Process-wide entry to the databases: init must run first; every call goes to one DatabaseAdapter.
 */
public class DBManager {

    /**
     * Created eagerly when the class loads; the adapter inside it is made only by init.
     */
    private static final DBManager INSTANCE = new DBManager();

    /**
     * Null until init, so any other method called before init fails with a NullPointerException.
     */
    private DatabaseAdapter adapter;

    private DBManager() {
    }

    public static DBManager getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronized together with the null check, so the adapter is built once. Later calls keep
     * the first adapter and ignore their context.
     */
    public synchronized void init(Context context) {
        if (adapter == null) {
            adapter = new DatabaseAdapter(context);
        }
    }

    /**
     * Without a CipherGenerator the adapter keys encrypted databases with DeviceKeyGenerator.
     */
    public void setCryptEnabled(boolean enabled) {
        // The null generator is what lets the adapter fall back to DeviceKeyGenerator.
        adapter.setCryptEnabled(enabled, null);
    }

    public void beginTransaction(String dbName) {
        adapter.beginTransaction(dbName);
    }

    public void setTransactionSuccessful(String dbName) {
        adapter.setTransactionSuccessful(dbName);
    }

    public void endTransaction(String dbName) {
        adapter.endTransaction(dbName);
    }

    public SQLiteStatement compileStatement(String dbName, Class<? extends TableEntry> entryClass, String sql) {
        return adapter.compileStatement(dbName, entryClass, sql);
    }

    public Cursor query(String dbName, Class<? extends TableEntry> entryClass, String table, String[] columns,
                        String selection, String[] selectionArgs, String orderBy, String limit) {
        // Passes false for distinct and null for group-by and having, so callers of this method
        // cannot use them.
        return adapter.query(dbName, entryClass, false, table, columns, selection, selectionArgs,
                null, null, orderBy, limit);
    }

    public long insertWithOnConflict(String dbName, Class<? extends TableEntry> entryClass, String table,
                                     ContentValues values, int conflictAlgorithm) {
        return adapter.insertWithOnConflict(dbName, entryClass, table, values, conflictAlgorithm);
    }

    public long replace(String dbName, Class<? extends TableEntry> entryClass, String table, ContentValues values) {
        return adapter.replace(dbName, entryClass, table, values);
    }

    public int update(String dbName, Class<? extends TableEntry> entryClass, String table, ContentValues values,
                      String whereClause, String[] whereArgs) {
        return adapter.update(dbName, entryClass, table, values, whereClause, whereArgs);
    }

    public int updateWithOnConflict(String dbName, Class<? extends TableEntry> entryClass, String table,
                                    ContentValues values, String whereClause, String[] whereArgs,
                                    int conflictAlgorithm) {
        return adapter.updateWithOnConflict(dbName, entryClass, table, values, whereClause, whereArgs,
                conflictAlgorithm);
    }

    public int delete(String dbName, Class<? extends TableEntry> entryClass, String table, String whereClause,
                      String[] whereArgs) {
        return adapter.delete(dbName, entryClass, table, whereClause, whereArgs);
    }

    public boolean deleteDatabase(File file) {
        return adapter.deleteDatabase(file);
    }
}
