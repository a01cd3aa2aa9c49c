package com.alibaba.bee;

import android.database.Cursor;

/**
 * Reads and binds the values of one field type; ColumnInfo picks the handler by the field's type.
 */
public interface ColumnHandler {
    Object readValue(Cursor cursor, int columnIndex);

    ColumnType getColumnType();

    void bindValue(SQLiteStatement statement, int index, Object value);
}
