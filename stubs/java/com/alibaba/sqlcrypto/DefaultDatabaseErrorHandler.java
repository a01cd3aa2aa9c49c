// Stand-in for the sqlcrypto SDK's DefaultDatabaseErrorHandler (see sqlite/SQLiteDatabase.java): as
// Android's DefaultDatabaseErrorHandler, closes the corrupt database and deletes its files.
package com.alibaba.sqlcrypto;

import com.alibaba.sqlcrypto.sqlite.SQLiteDatabase;

import java.io.File;

public class DefaultDatabaseErrorHandler implements DatabaseErrorHandler {

    @Override
    public void onCorruption(SQLiteDatabase dbObj) {
        String path = dbObj.getPath();
        try {
            dbObj.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (path != null && !":memory:".equalsIgnoreCase(path.trim())) {
            android.database.sqlite.SQLiteDatabase.deleteDatabase(new File(path));
        }
    }
}
