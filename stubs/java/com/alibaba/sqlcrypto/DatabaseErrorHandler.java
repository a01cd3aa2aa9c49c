// Stand-in for the sqlcrypto SDK's DatabaseErrorHandler (see sqlite/SQLiteDatabase.java).
package com.alibaba.sqlcrypto;

import com.alibaba.sqlcrypto.sqlite.SQLiteDatabase;

public interface DatabaseErrorHandler {
    void onCorruption(SQLiteDatabase dbObj);
}
