/*
 * Maps float fields to REAL columns; a float is widened to double when bound and is read back as a
 * float from the cursor.
 */
package com.alibaba.bee;

import android.database.Cursor;

public class FloatColumnHandler implements ColumnHandler {
    @Override
    public Object readValue(Cursor cursor, int columnIndex) {
        return Float.valueOf(cursor.getFloat(columnIndex));
    }
	
	@Override
	public ColumnType getColumnType() {
		return ColumnType.REAL;
	}

	@Override
	public void bindValue(SQLiteStatement statement, int index, Object value) {
		statement.bindDouble(index, ((Number) value).doubleValue());
	}

}
