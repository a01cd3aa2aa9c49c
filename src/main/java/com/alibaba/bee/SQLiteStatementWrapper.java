/*
 * Wraps a platform SQLiteStatement behind the library's SQLiteStatement interface and passes each
 * bind and execute call straight through. It adds only its own closed flag and a helper that binds
 * every argument as a string.
 */
package com.alibaba.bee;

import android.annotation.TargetApi;

public class SQLiteStatementWrapper implements SQLiteStatement {

  private android.database.sqlite.SQLiteStatement statement;
  /**
   * Marked volatile so isClosed sees a close made on any thread. It tracks calls to this wrapper
   * only, not the state of the underlying statement.
   */
  private volatile boolean mClosed = false;

  public SQLiteStatementWrapper(android.database.sqlite.SQLiteStatement sqLiteStatement) {
    this.statement = sqLiteStatement;
  }

  @Override
  public void bindAllArgsAsStrings(String... bindArgs) {
    if (bindArgs != null) {
      int size = bindArgs.length;
      // Parameter indices are 1-based, so bindArgs[i] goes to index i+1. Binding runs from the
      // last argument to the first, and a null array binds nothing.
      for (int index = size; index != 0; index--) {
        bindString(index, bindArgs[index - 1]);
      }
    }
  }

  @Override
  public void bindBlob(int index, byte[] value) {
    statement.bindBlob(index, value);
  }

  @Override
  public void bindDouble(int index, double value) {
    statement.bindDouble(index, value);
  }

  @Override
  public void bindLong(int index, long value) {
    statement.bindLong(index, value);
  }

  @Override
  public void bindNull(int index) {
    statement.bindNull(index);
  }

  @Override
  public void bindString(int index, String value) {
    statement.bindString(index, value);
  }

  @Override
  public void clearBindings() {
    statement.clearBindings();
  }

  @Override
  public void close() {
    try {
      // Set before the underlying close, so isClosed reports true even if that close throws and
      // the exception is only printed.
      mClosed = true;
      statement.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void execute() {
    statement.execute();
  }

  @Override
  public long executeInsert() {
    return statement.executeInsert();
  }

  @Override
  @TargetApi(11)
  public long executeUpdateDelete() {
    return statement.executeUpdateDelete();
  }

  @Override
  public boolean isClosed() {
    return mClosed;
  }

  @Override
  public long simpleQueryForLong() {
    return statement.simpleQueryForLong();
  }

  @Override
  public String simpleQueryForString() {
    return statement.simpleQueryForString();
  }
}
