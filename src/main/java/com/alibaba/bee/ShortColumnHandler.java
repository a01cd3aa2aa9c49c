/*
 * Maps short fields to INTEGER columns; values are widened to long for binding and read back with
 * the cursor's short getter.
 */
package com.alibaba.bee;

import android.database.Cursor;

public class ShortColumnHandler implements ColumnHandler {
    @Override
    public Object readValue(Cursor cursor, int columnIndex) {
        return Short.valueOf(cursor.getShort(columnIndex));
    }

	@Override
	public ColumnType getColumnType() {
		return ColumnType.INTEGER;
	}

	@Override
	public void bindValue(SQLiteStatement statement, int index, Object value) {
		// Widening to long keeps the value unchanged, and a null value fails when it is unboxed.
		long intValue = ((Number) value).longValue();
		statement.bindLong(index, intValue);
	}
}
