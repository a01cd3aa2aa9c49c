/*
 * Routes table operations for named databases to either a plain Android SQLite database or an
 * encrypted sqlcrypto one. The choice depends on the handle that getHandle opened for that name.
 * Handles sit in a static map shared by all adapters, so the encryption setting and cipher
 * generator in force when a name is first requested decide its kind for the rest of the process.
 * Writes pass through TableChecker.ensureTable, which may create or widen the table from the entry
 * class first. Reads pass through verifyTable, which never creates a table and makes the read
 * return null for an unknown one. TableChecker uses this adapter's transaction and execRaw methods
 * for its DDL and calls back onCreate, onAlter and onDrop, which fan out to listener lists shared
 * across instances.
 */
package com.alibaba.bee;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.bee.impl.table.TableEntry;
import com.alibaba.sqlcrypto.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileFilter;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class DatabaseAdapter {
    /**
     * Application context, so neither this adapter nor the handles it opens keep a shorter-lived
     * context alive; getSqliteHandler also resolves database paths through it.
     */
    private Context mContext;
    /**
     * Static, so every adapter in the process shares one handle per database name, and the first
     * adapter to ask for a name fixes whether that name is encrypted.
     */
    private static final ConcurrentHashMap<String, DatabaseHandle<?>> handles =
            new ConcurrentHashMap<String, DatabaseHandle<?>>();
    /**
     * Per-adapter cache of table states, so two adapters on the same database each read the schema
     * on their own.
     */
    private TableChecker checker;
    /**
     * Static copy-on-write list: listeners registered through any adapter hear table events from
     * all of them, and adding or removing one during a notification does not disturb the loop in
     * progress.
     */
    private static final List<DBTableListener> tableListeners =
            new CopyOnWriteArrayList<DBTableListener>();
    /**
     * Receives the static onOpen, onClose and onDelete hooks, which have no adapter instance to
     * reach other state.
     */
    private static final List<DBStatusListener> statusListeners =
            new CopyOnWriteArrayList<DBStatusListener>();
    /**
     * Read only by getHandle and deleteDatabase; changing it later does not convert handles
     * already cached.
     */
    private boolean cryptEnabled = false;
    /**
     * Supplies the password for new encrypted handles; when it is null, getHandle installs a
     * DeviceKeyGenerator here and keeps it.
     */
    private CipherGenerator cipherGenerator;



    public DatabaseAdapter(Context context) {
        mContext = context.getApplicationContext();
        checker = new TableChecker(this);
    }


    private boolean isCryptEnabled() {
        return cryptEnabled;
    }

    /**
     * Static hook, so it can reach only the static listener list; the isEmpty test returns before
     * any iteration when nobody listens.
     */
    static void onClose(String dbName) {
        if (statusListeners.isEmpty()) {
            return;
        }
        for (DBStatusListener listener : statusListeners) {
            listener.onClose(dbName);
        }
    }

    static void onDelete(String dbName) {
        if (statusListeners.isEmpty()) {
            return;
        }
        for (DBStatusListener listener : statusListeners) {
            listener.onDelete(dbName);
        }
    }
    static void onOpen(String dbName) {
        if (statusListeners.isEmpty()) {
            return;
        }
        for (DBStatusListener listener : statusListeners) {
            listener.onOpen(dbName);
        }
    }

    /**
     * Null is ignored; duplicates are not filtered, so adding the same listener twice makes it
     * hear each event twice.
     */
    public void addTableListener(DBTableListener dbTableListener) {
        if (dbTableListener == null) {
            return;
        }
        tableListeners.add(dbTableListener);
    }

    /**
     * Removes a single occurrence, so a listener added twice needs two removals.
     */
    public void removeTableListener(DBTableListener dbTableListener) {
        if (dbTableListener == null) {
            return;
        }
        tableListeners.remove(dbTableListener);
    }

    /**
     * Must be paired with endTransaction on the same name, with setTransactionSuccessful between
     * them to keep the changes; TableChecker wraps its DDL this way.
     */
    public void beginTransaction(String dbName) {
        DatabaseHandle handle = getHandle(dbName);
        if (handle.isEncrypted()) {
            ((com.alibaba.sqlcrypto.sqlite.SQLiteDatabase) handle.getDatabase()).beginTransaction();
        } else {
            ((android.database.sqlite.SQLiteDatabase) handle.getDatabase()).beginTransaction();
        }
    }

    


    /**
     * With an entry class, the table named in the SQL, as found by DatabaseUtils.getTableName, is
     * created or widened first, and the statement is compiled whatever ensureTable returns. Both
     * branches hand back the library's SQLiteStatement type through a wrapper matching the
     * database kind, so callers need not know which kind is open.
     */
    public SQLiteStatement compileStatement(String dbName, Class<? extends TableEntry> entryClass, String sql) {
        if (entryClass != null) {
            checker.ensureTable(dbName, entryClass, DatabaseUtils.getTableName(sql));
        }
        DatabaseHandle handle = getHandle(dbName);
        if (handle.isEncrypted()) {
            com.alibaba.sqlcrypto.sqlite.SQLiteStatement statement =
                    ((com.alibaba.sqlcrypto.sqlite.SQLiteDatabase)
                            handle.getDatabase()).compileStatement(sql);

            return new StatementWrapper(statement);
        } else {
            android.database.sqlite.SQLiteStatement statement =
                    ((android.database.sqlite.SQLiteDatabase)
                            handle.getDatabase()).compileStatement(sql);
            return new SQLiteStatementWrapper(statement);
        }
    }





    /**
     * Goes through ensureTable, so with an entry class a missing table is created before the
     * delete. Returns 0 rows when a name is empty or creation or widening fails.
     */
    public int delete(String dbName, Class<? extends TableEntry> entryClass, String table,
                      String whereClause, String[] whereArgs) {
        boolean exist = checker.ensureTable(dbName, entryClass, table);
        if (!exist) {
            return 0;
        }
        DatabaseHandle handle = getHandle(dbName);
        if (handle.isEncrypted()) {
            return ((com.alibaba.sqlcrypto.sqlite.SQLiteDatabase)
                    handle.getDatabase()).delete(table, whereClause, whereArgs);
        } else {
            return ((android.database.sqlite.SQLiteDatabase)
                    handle.getDatabase()).delete(table, whereClause, whereArgs);
        }
    }

    /**
     * Picks the deleter from cryptEnabled, not from any cached handle, and leaves the handles map
     * untouched, so a handle already cached for this name stays in it.
     */
    public boolean deleteDatabase(File file) {
        if (cryptEnabled) {
            return com.alibaba.sqlcrypto.sqlite.SQLiteDatabase.deleteDatabase(file);
        } else {
            // On API 16 and later the framework removes the database and its side files; older
            // levels repeat that by hand below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                return android.database.sqlite.SQLiteDatabase.deleteDatabase(file);
            } else {
                if (file == null) throw new IllegalArgumentException("file must not be null");
                // True if any one file was deleted; |= runs every delete. For a.db the candidates
                // are a.db, a.db-journal, a.db-shm, a.db-wal and every sibling whose name starts
                // with a.db-mj.
                boolean deleted = false;
                deleted |= file.delete();
                deleted |= new File(file.getPath() + "-journal").delete();
                deleted |= new File(file.getPath() + "-shm").delete();
                deleted |= new File(file.getPath() + "-wal").delete();

                File dir = file.getParentFile();
                if (dir != null) {
                    final String prefix = file.getName() + "-mj";
                    FileFilter filter = new FileFilter() {
                        @Override
                        public boolean accept(File candidate) {
                            return candidate.getName().startsWith(prefix);
                        }
                    };
                    for (File masterJournal : dir.listFiles(filter)) {
                        deleted |= masterJournal.delete();
                    }
                }
                return deleted;
            }
        }
    }

    /**
     * In the Android API this commits only if setTransactionSuccessful was called since the
     * matching begin, and otherwise rolls back.
     */
    public void endTransaction(String dbName) {
        DatabaseHandle handle = getHandle(dbName);
        if (handle.isEncrypted()) {
            ((com.alibaba.sqlcrypto.sqlite.SQLiteDatabase)
                    handle.getDatabase()).endTransaction();
        } else {
            ((android.database.sqlite.SQLiteDatabase)
                    handle.getDatabase()).endTransaction();
        }
    }

    /**
     * Runs the runnable inside one transaction and returns true once it completes. If it throws,
     * success is never marked, the finally block ends the transaction, which rolls back in the
     * Android API, and the exception propagates instead of a false result. A non-null listener is
     * adapted to the callback type of whichever database class is open.
     */
    public boolean execInTransaction(String dbName, Runnable runnable, final SQLiteTransactionListener listener) {
        DatabaseHandle handle = getHandle(dbName);
        if (handle.isEncrypted()) {
            SQLiteDatabase sqLiteDatabase = (SQLiteDatabase) handle.getDatabase();
            if (listener == null) {
                sqLiteDatabase.beginTransaction();
            } else {
                // Each callback forwards one-to-one to the caller's listener, so the caller sees
                // the same begin, commit and rollback events on either database kind.
                sqLiteDatabase.beginTransactionWithListener(new com.alibaba.sqlcrypto.sqlite.SQLiteTransactionListener() {
                    @Override
                    public void onBegin() {
                        listener.onBegin();
                    }

                    @Override
                    public void onCommit() {
                        listener.onCommit();
                    }

                    @Override
                    public void onRollback() {
                        listener.onRollback();
                    }
                });
            }
            try {
                runnable.run();
                sqLiteDatabase.setTransactionSuccessful();
                return true;
            } finally {
                sqLiteDatabase.endTransaction();
            }
        } else {
            android.database.sqlite.SQLiteDatabase sqLiteDatabase = (android.database.sqlite.SQLiteDatabase) handle.getDatabase();
            if (listener == null) {
                sqLiteDatabase.beginTransaction();
            } else {
                sqLiteDatabase.beginTransactionWithListener(new android.database.sqlite.SQLiteTransactionListener() {
                    @Override
                    public void onBegin() {
                        listener.onBegin();
                    }

                    @Override
                    public void onCommit() {
                        listener.onCommit();
                    }

                    @Override
                    public void onRollback() {
                        listener.onRollback();
                    }
                });
            }
            try {
                runnable.run();
                sqLiteDatabase.setTransactionSuccessful();
                return true;
            } finally {
                sqLiteDatabase.endTransaction();
            }
        }
    }


    /**
     * Runs SQL with no table check; afterwards the checker forgets a dropped table, so a later
     * write with an entry class recreates it.
     */
    public void execRaw(String dbName, String sql) {
        DatabaseHandle handle = getHandle(dbName);
        if (handle.isEncrypted()) {
            ((com.alibaba.sqlcrypto.sqlite.SQLiteDatabase)
                    handle.getDatabase()).execSQL(sql);
        } else {
            ((android.database.sqlite.SQLiteDatabase)
                    handle.getDatabase()).execSQL(sql);
        }
        // Reached only after execSQL returns, so a DROP that throws leaves the cached table state
        // in place.
        checker.invalidateAfterDrop(dbName, sql);
    }



    /**
     * Same as the one-argument form, with bind arguments for the placeholders in the SQL.
     */
    public void execRaw(String dbName, String sql, Object[] args) {
        DatabaseHandle handle = getHandle(dbName);
        if (handle.isEncrypted()) {
            ((com.alibaba.sqlcrypto.sqlite.SQLiteDatabase)
                    handle.getDatabase()).execSQL(sql, args);
        } else {
            ((android.database.sqlite.SQLiteDatabase)
                    handle.getDatabase()).execSQL(sql, args);
        }
        checker.invalidateAfterDrop(dbName, sql);
    }



    public String getPath(String dbName) {
        DatabaseHandle handle = getHandle(dbName);
        if (handle.isEncrypted()) {
            return ((com.alibaba.sqlcrypto.sqlite.SQLiteDatabase)
                    handle.getDatabase()).getPath();
        } else {
            return ((android.database.sqlite.SQLiteDatabase) handle.getDatabase()).getPath();
        }

    }

    /**
     * Only encrypted handles yield a value, looked up by the absolute path the context assigns to
     * dbName; plain handles and a null path give -1. getHandle still runs first, so the handle is
     * created even when -1 comes back.
     */
    public int getSqliteHandler(String dbName) {
        DatabaseHandle handle = getHandle(dbName);
        if (handle.isEncrypted()) {
            File file = mContext.getDatabasePath(dbName);
            if (file != null) {
                return SQLiteDatabase.getSqliteHandler(file.getAbsolutePath());
            }
        }
        return -1;
    }


    /**
     * Returns 0 when the table cannot be ensured; otherwise the database's own insert result, the
     * new row id on success.
     */
    public long insert(String dbName, Class<? extends TableEntry> entryClass, String table, ContentValues values) {
        boolean exist = checker.ensureTable(dbName, entryClass, table);
        if (!exist) {
            return 0;
        }
        DatabaseHandle handle = getHandle(dbName);
        if (handle.isEncrypted()) {
            return ((com.alibaba.sqlcrypto.sqlite.SQLiteDatabase)
                    handle.getDatabase()).insert(table, null, values);
        } else {
            return ((android.database.sqlite.SQLiteDatabase)
                    handle.getDatabase()).insert(table, null, values);
        }
    }

    /**
     * Same table check and 0 result as insert, with conflictAlgorithm handed to the database
     * unchanged.
     */
    @TargetApi(8)
    public long insertWithOnConflict(String dbName, Class<? extends TableEntry> entryClass, String table, ContentValues values, int conflictAlgorithm) {

        boolean exist = checker.ensureTable(dbName, entryClass, table);
        if (!exist) {
            return 0;
        }
        DatabaseHandle handle = getHandle(dbName);
        if (handle.isEncrypted()) {
            return ((com.alibaba.sqlcrypto.sqlite.SQLiteDatabase)
                    handle.getDatabase()).insertWithOnConflict(table, null, values, conflictAlgorithm);
        } else {
            return ((android.database.sqlite.SQLiteDatabase)
                    handle.getDatabase()).insertWithOnConflict(table, null, values, conflictAlgorithm);
        }
    }

    /**
     * Called by TableChecker after columns were added in a committed transaction; notifies every
     * table listener in registration order.
     */
    void onAlter(String dbName, String tableName) {
        if (tableListeners.isEmpty()) {
            return;
        }
        for (DBTableListener listener : tableListeners) {
            listener.onAlter(dbName, tableName);
        }
    }

    /**
     * Called by TableChecker after its create transaction succeeded.
     */
    void onCreate(String dbName, String tableName) {
        if (tableListeners.isEmpty()) {
            return;
        }
        for (DBTableListener listener : tableListeners) {
            listener.onCreate(dbName, tableName);
        }
    }
    /**
     * Called by TableChecker once a DROP has run through execRaw and the table's cached state is
     * gone.
     */
    void onDrop(String dbName, String tableName) {
        if (tableListeners.isEmpty()) {
            return;
        }
        for (DBTableListener listener : tableListeners) {
            listener.onDrop(dbName, tableName);
        }
    }

    /**
     * Uses verifyTable, so a table that was never created returns null instead of being created.
     * Only the encrypted branch catches SQLException, retrying the same query once and returning
     * null if the retry fails too; the plain branch lets the exception out.
     */
    public Cursor query(String dbName, Class<? extends TableEntry> entryClass, String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String orderBy) {
        boolean exist = checker.verifyTable(dbName, entryClass, table);
        if (!exist) {
            return null;
        }
        DatabaseHandle handle = getHandle(dbName);
        if (handle.isEncrypted()) {
            SQLiteDatabase sqLiteDatabase = (SQLiteDatabase) handle.getDatabase();
            Cursor cursor;
            try {
                cursor = sqLiteDatabase.query(table, columns, selection, selectionArgs,
                        null, null, groupBy, orderBy);
            } catch (SQLException e) {
                e.printStackTrace();
                try {
                    cursor = sqLiteDatabase.query(table, columns, selection, selectionArgs,
                            null, null, groupBy, orderBy);
                } catch (SQLException e1) {
                    e1.printStackTrace();
                    cursor = null;
                }
            }
            return cursor;
        } else {
            return ((android.database.sqlite.SQLiteDatabase)
                    handle.getDatabase())
                    .query(table, columns, selection, selectionArgs,
                            null, null, groupBy, orderBy);
        }
    }



    /**
     * The table is parsed from the SQL and verified only when an entry class is given.
     * TableChecker passes null for its own probes, which keeps this call from going back into the
     * checker.
     */
    public Cursor queryRaw(String dbName, Class<? extends TableEntry> entryClass, String sql, String[] args) {
        if (entryClass != null) {
            String tableName = DatabaseUtils.getTableName(sql);
            boolean exist = checker.verifyTable(dbName, entryClass, tableName);
            if (!exist) {
                return null;
            }
        }
        DatabaseHandle handle = getHandle(dbName);
        if (handle.isEncrypted()) {
            SQLiteDatabase sqLiteDatabase = (SQLiteDatabase) handle.getDatabase();
            Cursor cursor;
            try {
                // Same single retry and null result on a second failure as in query.
                cursor = sqLiteDatabase.rawQuery(sql, args);
            } catch (SQLException e) {
                e.printStackTrace();
                try {
                    cursor = sqLiteDatabase.rawQuery(sql, args);
                } catch (SQLException e1) {
                    e1.printStackTrace();
                    cursor = null;
                }
            }
            return cursor;
        } else {
            return ((android.database.sqlite.SQLiteDatabase)
                    handle.getDatabase()).rawQuery(sql, args);
        }
    }

    /**
     * Like insert: 0 when the table cannot be ensured, otherwise the database's replace result.
     */
    public long replace(String dbName, Class<? extends TableEntry> entryClass, String table, ContentValues values) {
        boolean exist = checker.ensureTable(dbName, entryClass, table);
        if (!exist) {
            return 0;
        }
        DatabaseHandle handle = getHandle(dbName);
        if (handle.isEncrypted()) {
            return ((SQLiteDatabase)
                    handle.getDatabase()).replace(table, null, values);
        } else {
            return ((android.database.sqlite.SQLiteDatabase)
                    handle.getDatabase()).replace(table, null, values);
        }
    }


    /**
     * Takes effect only if the sqlcrypto library reports itself enabled. Otherwise, or if that
     * check throws any Throwable, both settings keep their previous values. Names already cached
     * keep their current kind.
     */
    public void setCryptEnabled(boolean enabled, CipherGenerator cipherGenerator) {
        try {

            if (com.alibaba.sqlcrypto.sqlite.SQLiteDatabase.isDatabaseEnabled()) {
                this.cryptEnabled = enabled;
                this.cipherGenerator = cipherGenerator;
            }
        } catch (Throwable e) {
            Log.e("DBAdapter", "sqlcrypto db disabled");
        }
    }

    public void setTransactionSuccessful(String dbName) {
        DatabaseHandle handle = getHandle(dbName);
        if (handle.isEncrypted()) {
            ((com.alibaba.sqlcrypto.sqlite.SQLiteDatabase)
                    handle.getDatabase()).setTransactionSuccessful();
        } else {
            ((android.database.sqlite.SQLiteDatabase)
                    handle.getDatabase()).setTransactionSuccessful();
        }
    }

    /**
     * Returns the affected row count, or 0 when the table cannot be ensured, which a caller cannot
     * tell apart from a where clause that matched nothing.
     */
    public int update(String dbName, Class<? extends TableEntry> entryClass, String table, ContentValues values, String whereClause, String[] whereArgs) {
        boolean exist = checker.ensureTable(dbName, entryClass, table);
        if (!exist) {
            return 0;
        }
        DatabaseHandle handle = getHandle(dbName);
        if (handle.isEncrypted()) {
            return ((com.alibaba.sqlcrypto.sqlite.SQLiteDatabase)
                    handle.getDatabase()).update(table, values, whereClause, whereArgs);
        } else {
            return ((android.database.sqlite.SQLiteDatabase)
                    handle.getDatabase()).update(table, values, whereClause, whereArgs);
        }
    }

    /**
     * Same table check and 0 result as update, with conflictAlgorithm handed to the database
     * unchanged.
     */
    @TargetApi(8)
    public int updateWithOnConflict(String dbName, Class<? extends TableEntry> entryClass, String table, ContentValues values, String whereClause, String[] whereArgs, int conflictAlgorithm) {
        boolean exist = checker.ensureTable(dbName, entryClass, table);
        if (!exist) {
            return 0;
        }
        DatabaseHandle handle = getHandle(dbName);
        if (handle.isEncrypted()) {
            return ((com.alibaba.sqlcrypto.sqlite.SQLiteDatabase)
                    handle.getDatabase()).updateWithOnConflict(table, values, whereClause, whereArgs, conflictAlgorithm);
        } else {
            return ((android.database.sqlite.SQLiteDatabase)
                    handle.getDatabase()).updateWithOnConflict(table, values, whereClause, whereArgs, conflictAlgorithm);
        }
    }

    /**
     * Null is ignored; registered listeners receive the static onOpen, onClose and onDelete hooks
     * from every adapter.
     */
    public void addStatusListener(DBStatusListener dbTableListener) {
        if (dbTableListener == null) {
            return;
        }
        statusListeners.add(dbTableListener);
    }

    public void removeStatusListener(DBStatusListener dbTableListener) {
        if (dbTableListener == null) {
            return;
        }
        statusListeners.remove(dbTableListener);
    }
    /**
     * Full query form with distinct, having and limit, behind the same verifyTable gate and
     * encrypted-only single retry as the shorter query.
     */
    public Cursor query(String dbName, Class<? extends TableEntry> entryClass, boolean distinct, String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        boolean exist = checker.verifyTable(dbName, entryClass, table);
        if (!exist) {
            return null;
        }
        DatabaseHandle handle = getHandle(dbName);
        if (handle.isEncrypted()) {
            SQLiteDatabase sqLiteDatabase = (SQLiteDatabase) handle.getDatabase();
            Cursor cursor;
            try {
                cursor = sqLiteDatabase.query(distinct,
                        table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
            } catch (SQLException e) {
                e.printStackTrace();
                try {
                    cursor = sqLiteDatabase.query(distinct,
                            table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
                } catch (SQLException e1) {
                    e1.printStackTrace();
                    cursor = null;
                }
            }
            return cursor;
        } else {
            return ((android.database.sqlite.SQLiteDatabase)
                    handle.getDatabase()).query(distinct,
                    table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        }
    }

    /**
     * Null or empty names throw NullPointerException. The lookup and creation run under this
     * adapter's lock, and the new handle is stored before it is returned, so later calls from any
     * adapter reuse it and its encryption choice.
     */
    private DatabaseHandle getHandle(String dbName) {
        if (TextUtils.isEmpty(dbName)) {
            throw new NullPointerException("Database name cannot be null.");
        }
        synchronized (this) {
            DatabaseHandle handle;
            if ((handle = handles.get(dbName)) != null) {
                return handle;
            }
            if (isCryptEnabled()) {
                handle = new SecureSQLiteOpenHelper(mContext, dbName);
                // A missing generator is created once and kept in the field, so later encrypted
                // handles from this adapter use the same generator.
                if (cipherGenerator == null) {
                    cipherGenerator = new DeviceKeyGenerator();

                }
                ((SecureSQLiteOpenHelper) handle).setPassword(cipherGenerator.generate());
            } else {
                handle = new DatabaseOpenHelper(mContext, dbName);
            }
            // Once stored, the name stays in this mode for the process, since no shown code
            // removes entries.
            handles.put(dbName, handle);
            Log.v("DBAdapter", "init database " + dbName);
            return handle;
        }
    }
}
