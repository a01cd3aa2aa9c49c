package com.alibaba.bee;

/**
 * One compiled statement, the same for the platform's SQLite (SQLiteStatementWrapper) and for
 * sqlcrypto (StatementWrapper). Indexes are 1-based.
 */
public interface SQLiteStatement {
    void bindAllArgsAsStrings(String... bindArgs);

    void bindBlob(int index, byte[] value);

    void bindDouble(int index, double value);

    void bindLong(int index, long value);

    void bindNull(int index);

    void bindString(int index, String value);

    void clearBindings();

    void close();

    void execute();

    long executeInsert();

    long executeUpdateDelete();

    boolean isClosed();

    long simpleQueryForLong();

    String simpleQueryForString();
}
