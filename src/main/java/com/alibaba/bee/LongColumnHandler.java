/*
 * Maps long fields to INTEGER columns, reading with the cursor's long getter and binding the
 * unboxed value as a long.
 */
package com.alibaba.bee;

import android.database.Cursor;

public class LongColumnHandler implements ColumnHandler {

    @Override
    public Object readValue(Cursor cursor, int columnIndex) {
        return Long.valueOf(cursor.getLong(columnIndex));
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
