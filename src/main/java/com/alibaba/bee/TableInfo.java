/*
 * Builds and holds the table mapping for an entity class. fromClass reads the DBTable annotation
 * for the name, and buildColumns collects the annotated fields into sorted ColumnInfo entries. If
 * either step yields null, fromClass returns null, so callers must treat null as an unmappable
 * class. Column names are derived lazily from the columns and then cached.
 */
package com.alibaba.bee;

import android.util.Log;

import com.alibaba.bee.impl.table.DBTable;
import com.alibaba.bee.impl.table.TableEntry;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TableInfo<T extends TableEntry> {
    private String tableName;
    private ColumnInfo[] columns;
    private String[] columnNames;

    private Class<T> entityClass;

    public static <T extends TableEntry> TableInfo<T> fromClass(Class<T> entityClass) {
        DBTable table = entityClass.getAnnotation(DBTable.class);
        if (table == null) {
            Log.w("TableInfo", entityClass.getName() + " has no Annotation DBTable");
            return null;
        }

        String tableName = table.name();
        if (tableName == null || tableName.length() == 0) {
            // An empty name falls back to the class's simple name in lower case, so UserEntry
            // becomes "userentry".
            tableName = entityClass.getSimpleName().toLowerCase();
        }

        ColumnInfo[] columns = buildColumns(entityClass);
        if (columns == null) {
            return null;
        }
        return new TableInfo<T>(entityClass, tableName, columns);
    }

    public static ColumnInfo[] buildColumns(Class<? extends TableEntry> entityClass) {
        Set<String> names = new HashSet<String>();
        List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
        Class<?> cursor = entityClass;
        // Walks from the class up through its superclasses, taking fields only from classes that
        // are TableEntry types.
        while (cursor != null) {
            if (TableEntry.class.isAssignableFrom(cursor)) {
                Field[] fields = cursor.getDeclaredFields();
                for (Field field : fields) {
                    String name = field.getName();
                    // Subclass fields are seen first, so a same-named field in a superclass is
                    // skipped and the subclass's annotation wins.
                    if (names.contains(name)) {
                        continue;
                    }
                    ColumnInfo columnInfo = ColumnInfo.fromField(field);
                    if (columnInfo != null) {
                        columns.add(columnInfo);
                        names.add(name);
                    }
                }
            }
            cursor = cursor.getSuperclass();
        }
        if (columns.isEmpty()) {
            Log.e("TableInfo", "No fields have a DBColumn annotation in "
                    + entityClass.getName());
            return null;
        } else {
            ColumnInfo[] result = new ColumnInfo[columns.size()];
            columns.toArray(result);

            // guarantee the column's order is a constant.
            Arrays.sort(result, new Comparator<ColumnInfo>() {
                @Override
                public int compare(ColumnInfo lhs, ColumnInfo rhs) {
                    return lhs.sortOrder - rhs.sortOrder;
                }
            });
            return result;
        }
    }
    
    public TableInfo(Class<T> entityClass, String tableName, ColumnInfo[] columns) {
        this.entityClass = entityClass;
        this.tableName = tableName;
        this.columns = columns;
    }
    
    public synchronized String[] getColumnNames() {
        if (columns == null) {
            return null;
        }
        // Built once on the first call; the method is synchronized so two threads do not both fill
        // the array.
        if (columnNames == null) {
            int numColumns = columns.length;
            columnNames = new String[numColumns];
            for (int i = 0; i < numColumns; i++) {
                columnNames[i] = columns[i].name;
            }
        }

        return columnNames;
    }

    public String getTableName() {
        return tableName;
    }

    public ColumnInfo[] getColumns() {
        return columns;
    }
    
}
