/*
 * Adapts a sqlcrypto statement to this package's SQLiteStatement interface, forwarding each bind
 * and execute call unchanged. It adds a closed flag and a helper that binds a string array to
 * positional parameters.
 */
package com.alibaba.bee;

public class StatementWrapper implements SQLiteStatement {
    private com.alibaba.sqlcrypto.sqlite.SQLiteStatement statement;
    /**
     * Volatile, so a close on one thread is seen by isClosed on another; the forwarding methods do
     * not check this flag.
     */
    private volatile boolean mClosed = false;
    
    public StatementWrapper(
            com.alibaba.sqlcrypto.sqlite.SQLiteStatement statement) {
        this.statement = statement;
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
    public void bindAllArgsAsStrings(String... bindArgs) {
        if (bindArgs != null) {
            // Parameters are 1-based, so array slot i-1 goes to parameter i, and binding runs from
            // last to first: {"a","b"} binds 2 to "b", then 1 to "a". A null array binds nothing.
            for (int i = bindArgs.length; i != 0; i--) {
                bindString(i, bindArgs[i - 1]);
            }
        }
    }

    @Override
    public void clearBindings() {
        statement.clearBindings();
    }

    @Override
    public void close() {
        try{
            // Set before closing, so the wrapper reports closed even if the underlying close
            // throws.
            mClosed = true;
            statement.close();
        }catch(Exception e){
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
    public long executeUpdateDelete() {
        return statement.executeUpdateDelete();
    }


    @Override
    public long simpleQueryForLong() {
        return statement.simpleQueryForLong();
    }

    @Override
    public String simpleQueryForString() {
        return statement.simpleQueryForString();
    }
    
    @Override
    public boolean isClosed() {
        return mClosed;
    }
}
