package com.alibaba.bee;

/**
 * The caller's transaction listener; DatabaseAdapter.execInTransaction adapts it to each library's.
 */
public interface SQLiteTransactionListener {
    void onBegin();

    void onCommit();

    void onRollback();
}
