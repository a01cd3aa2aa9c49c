/*
 * Maps byte array fields to BLOB columns, reading the column's bytes from a cursor and binding an
 * entity's byte array into a statement.
 */
package com.alibaba.bee;

import android.database.Cursor;

public class BlobColumnHandler implements ColumnHandler {

    @Override
    public Object readValue(Cursor cursor, int columnIndex) {
        return cursor.getBlob(columnIndex);
    }

    @Override
    public ColumnType getColumnType() {
        return ColumnType.BLOB;
    }
 

    @Override
    public void bindValue(SQLiteStatement statement, int index, Object value) {
        // The value must be a byte array, or the cast throws a ClassCastException.
        statement.bindBlob(index, (byte[]) value);
    }

}
