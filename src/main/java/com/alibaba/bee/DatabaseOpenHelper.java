/*
 * Opens one named SQLite database through the platform helper and tells DatabaseAdapter the
 * database name when it opens, when it is closed and when corruption is detected. Write-ahead
 * logging is requested while the connection is configured. getDatabase hands out the writable
 * connection under the helper's lock.
 */
package com.alibaba.bee;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.DefaultDatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

public class DatabaseOpenHelper extends SQLiteOpenHelper implements DatabaseHandle<SQLiteDatabase> {

  /**
   * The constructor form that takes an error handler needs API 11. The schema version is fixed at
   * 1.
   */
  @TargetApi(11)
  public DatabaseOpenHelper(Context context, String name) {
    super(context, name, null, 1, new CorruptionHandler(name));
  }

  @Override
  public synchronized void close() {
    super.close();
    DatabaseAdapter.onClose(getDatabaseName());
  }

  public synchronized SQLiteDatabase getDatabase() {
    return getWritableDatabase();
  }

  @Override
  public void onConfigure(SQLiteDatabase db) {
    // A failure to switch on WAL is only printed, so opening continues in the default journal
    // mode.
    try {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        db.enableWriteAheadLogging();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public final void onCreate(SQLiteDatabase db) {
  }

  @Override
  public void onOpen(SQLiteDatabase db) {
    DatabaseAdapter.onOpen(getDatabaseName());
  }

  @Override
  public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
  }

  @Override
  public final boolean isEncrypted() {
    return false;
  }

  static class CorruptionHandler implements DatabaseErrorHandler {

    private DefaultDatabaseErrorHandler defaultHandler;
    private final String databaseName;

    private CorruptionHandler(String databaseName) {
      this.defaultHandler = new DefaultDatabaseErrorHandler();
      this.databaseName = databaseName;
    }

    @Override
    public void onCorruption(SQLiteDatabase dbObj) {
      defaultHandler.onCorruption(dbObj);
      DatabaseAdapter.onDelete(databaseName);
    }
  }
}
