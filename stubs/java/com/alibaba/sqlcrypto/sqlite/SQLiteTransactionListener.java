// Stand-in for the sqlcrypto SDK's SQLiteTransactionListener (see SQLiteDatabase.java).
package com.alibaba.sqlcrypto.sqlite;

public interface SQLiteTransactionListener {
    void onBegin();

    void onCommit();

    void onRollback();
}
