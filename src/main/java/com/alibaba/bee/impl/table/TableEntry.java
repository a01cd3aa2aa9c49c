package com.alibaba.bee.impl.table;

import android.database.Cursor;

import com.alibaba.bee.ColumnInfo;
import com.alibaba.bee.DatabaseUtils;
import com.alibaba.bee.SQLiteStatement;

/**
 * A row of a table described by DBTable and DBColumn annotations on the subclass.
 */
public abstract class TableEntry {

    /**
     * Binds the columns other than the primary key, in getColumns() order from index 1, which is
     * the order of DatabaseUtils.getInsertStatement. A null value binds NULL.
     */
    public void bindArgs(SQLiteStatement statement) {
        int index = 1;
        for (ColumnInfo column : DatabaseUtils.getTableInfo(getClass()).getColumns()) {
            if (column.primaryKey) {
                continue;
            }
            Object value = column.getValue(this);
            if (value == null) {
                statement.bindNull(index);
            } else {
                column.handler.bindValue(statement, index, value);
            }
            index++;
        }
    }

    /**
     * Sets each column field from the cursor's column of the same name. Columns the cursor lacks,
     * and NULLs, leave the field as it is.
     */
    public void fillWithCursor(Cursor cursor) {
        for (ColumnInfo column : DatabaseUtils.getTableInfo(getClass()).getColumns()) {
            int index = cursor.getColumnIndex(column.name);
            if (index < 0 || cursor.isNull(index)) {
                continue;
            }
            try {
                column.reflectField.setAccessible(true);
                column.reflectField.set(this, column.handler.readValue(cursor, index));
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }
}
