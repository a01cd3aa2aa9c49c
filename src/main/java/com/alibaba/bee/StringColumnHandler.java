/*
 * Maps String fields to TEXT columns; a non-null value is bound through toString, and a null value
 * is passed on as null.
 */
package com.alibaba.bee;

import android.database.Cursor;

public class StringColumnHandler implements ColumnHandler {
    @Override
    public Object readValue(Cursor cursor, int columnIndex) {
        return cursor.getString(columnIndex);
    }
    
	@Override
	public ColumnType getColumnType() {
		return ColumnType.TEXT;
	}

	@Override
	public void bindValue(SQLiteStatement statement, int index, Object value) {
		statement.bindString(index, (value == null ? null : value.toString()));
	}

}
