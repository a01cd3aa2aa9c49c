/*
 * Stores boolean fields in INTEGER columns as 1 or 0, and reads them back by testing whether the
 * stored number is positive.
 */
package com.alibaba.bee;

import android.database.Cursor;

public class BooleanColumnHandler implements ColumnHandler {

    @Override
    public Object readValue(Cursor cursor, int columnIndex) {
        // Any value above zero reads as true, so 0 and negative numbers both read as false.
        return Boolean.valueOf(cursor.getShort(columnIndex) > 0);
    }

	@Override
	public ColumnType getColumnType() {
		return ColumnType.INTEGER;
	}

	@Override
	public void bindValue(SQLiteStatement statement, int index, Object value) {
		statement.bindLong(index, ((Boolean)value).booleanValue() ? 1 : 0);
	}

}
