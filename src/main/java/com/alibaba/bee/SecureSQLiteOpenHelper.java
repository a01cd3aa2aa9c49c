/*
 * Opens an encrypted database through the sqlcrypto helper at a fixed version of 1, and reports
 * lifecycle events to DatabaseAdapter. Each open and close is passed on with the database name,
 * and corruption triggers a delete notice after the default corruption handling. The creation and
 * upgrade hooks do nothing, so no schema is made here, and write-ahead logging is requested each
 * time the database is configured.
 */
package com.alibaba.bee;

import android.content.Context;

import com.alibaba.sqlcrypto.DatabaseErrorHandler;
import com.alibaba.sqlcrypto.DefaultDatabaseErrorHandler;
import com.alibaba.sqlcrypto.sqlite.SQLiteDatabase;
import com.alibaba.sqlcrypto.sqlite.SQLiteOpenHelper;

public class SecureSQLiteOpenHelper extends SQLiteOpenHelper implements DatabaseHandle<SQLiteDatabase> {

    public SecureSQLiteOpenHelper(Context context, String name) {
        super(context, name, null, 1, new CorruptionHandler(name));
    }

    @Override
    public final boolean isEncrypted() {
        return true;
    }
    
    @Override
    public synchronized void close() {
        super.close();
        DatabaseAdapter.onClose(super.getDatabaseName());
    }

    public synchronized SQLiteDatabase getDatabase() {
        // Always hands back the writable database; it is synchronized like close, so opening and
        // closing do not interleave.
        return getWritableDatabase();
    }
    
    @Override
    public void onConfigure(SQLiteDatabase db) {
        // Enable WAL.
        try{
            // A failure here is only printed, so the database still opens without WAL.
            db.enableWriteAheadLogging();
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    
    @Override
    public void onOpen(SQLiteDatabase db) {
        DatabaseAdapter.onOpen(this.getDatabaseName());
    }
    
    @Override
    public final void onCreate(SQLiteDatabase db) {
        // Do nothing
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Do nothing
    }
    
    static class CorruptionHandler implements DatabaseErrorHandler {
        
        private DefaultDatabaseErrorHandler errorHandler = 
                new DefaultDatabaseErrorHandler();
        
        private final String dbName;
        
        private CorruptionHandler(String dbName) {
            this.dbName = dbName;
        }

        @Override
        public void onCorruption(SQLiteDatabase database) {
            // The default handler runs first, then the adapter is told about the name of the
            // database this handler was created for.
            errorHandler.onCorruption(database);
            DatabaseAdapter.onDelete(dbName);
        }
    }

}
