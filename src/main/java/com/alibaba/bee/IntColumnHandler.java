/*
 * Maps int fields to INTEGER columns, binding through the long binder and reading back with the
 * cursor's int getter.
 */
package com.alibaba.bee;

import android.database.Cursor;

public class IntColumnHandler implements ColumnHandler {
    @Override
    public Object readValue(Cursor cursor, int columnIndex) {
        return Integer.valueOf(cursor.getInt(columnIndex));
    }
	
	@Override
	public ColumnType getColumnType() {
		return ColumnType.INTEGER;
	}

	@Override
	public void bindValue(SQLiteStatement statement, int index, Object value) {
		// The value must be a non-null Number, since it is unboxed here.
		statement.bindLong(index, ((Number) value).longValue());
	}

}
