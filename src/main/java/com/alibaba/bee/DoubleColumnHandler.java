/*
 * Maps double fields to REAL columns, reading through the cursor's double getter and binding
 * through the statement's double binder.
 */
package com.alibaba.bee;

import android.database.Cursor;

public class DoubleColumnHandler implements ColumnHandler {
    @Override
    public Object readValue(Cursor cursor, int columnIndex) {
        return Double.valueOf(cursor.getDouble(columnIndex));
    }
    
	@Override
	public ColumnType getColumnType() {
		return ColumnType.REAL;
	}

	@Override
	public void bindValue(SQLiteStatement statement, int index, Object value) {
		// The value is unboxed through Number, so it must be non-null.
		statement.bindDouble(index, ((Number) value).doubleValue());
	}

}
