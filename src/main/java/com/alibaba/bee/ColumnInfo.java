/*
 * Describes one mapped column of an entity, built from a field that carries the DBColumn
 * annotation. fromField reads the annotation, and fromColumn resolves the column name, picks a
 * type handler by the field's type and copies the default, nullability, key, sort and index
 * settings. Callers then use handler to read or bind values, and getValue to pull the field's
 * current value off an entity.
 */
package com.alibaba.bee;

import com.alibaba.bee.impl.table.DBColumn;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class ColumnInfo {
	
    /**
     * Lookups use the field's exact type, so only primitive boolean, short, int, long, float and
     * double, plus String and byte[], are supported; a boxed Integer or Long field is rejected.
     */
    private final static Map<Class<?>, ColumnHandler> TYPE_HANDLERS = new HashMap<Class<?>, ColumnHandler>(8);

    static {
        TYPE_HANDLERS.put(String.class, new StringColumnHandler());
        TYPE_HANDLERS.put(Boolean.TYPE, new BooleanColumnHandler());
        TYPE_HANDLERS.put(Short.TYPE, new ShortColumnHandler());
        TYPE_HANDLERS.put(Integer.TYPE, new IntColumnHandler());
        TYPE_HANDLERS.put(Long.TYPE, new LongColumnHandler());
        TYPE_HANDLERS.put(Float.TYPE, new FloatColumnHandler());
        TYPE_HANDLERS.put(Double.TYPE, new DoubleColumnHandler());
        TYPE_HANDLERS.put(byte[].class, new BlobColumnHandler());
    }

    public String name;
    public ColumnHandler handler;
    public Field reflectField;

    public String defaultValue;
    public boolean nullable = true;
    public boolean primaryKey;
    public int sortOrder;

    public String[] indexNames;
    public String[] uniqueIndexNames;

    /**
     * Splits a comma list without trimming, so "a, b" gives "a" and " b"; null or empty input
     * gives an empty array.
     */
    private static String[] splitNames(String text) {
        if (text == null || text.length() == 0) {
            return new String[0];
        }

        return (text.contains(",") ? text.split(",") : new String[] { text });
    }

    public Object getValue(Object entity) {
        Object value = null;
        try {
            reflectField.setAccessible(true);
            // Returns null both when the field holds null and when reflection fails, because the
            // exception is only printed.
            value = reflectField.get(entity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public static ColumnInfo fromColumn(Field field, DBColumn column) {
        ColumnInfo columnInfo = new ColumnInfo();
        columnInfo.reflectField = field;
        columnInfo.name = DatabaseUtils.defaultIfBlank(column.name(), field.getName());

        Class<?> fieldType = field.getType();
        ColumnHandler columnHandler = TYPE_HANDLERS.get(fieldType);
        if (columnHandler == null) {
            throw new IllegalArgumentException("Unsupported field type for " + field.getName());
        }
        columnInfo.handler = columnHandler;
        
        String defaultValue = column.defaultValue();
        // This marker string means no default was declared, so defaultValue stays null.
        if(!"_ali_sqlite_val_".equals(defaultValue)){
        	columnInfo.defaultValue = defaultValue;
        }
        columnInfo.nullable = column.nullable();
        columnInfo.primaryKey = column.id();
        columnInfo.sortOrder = column.sort();

        columnInfo.indexNames = splitNames(column.indexName());
        columnInfo.uniqueIndexNames = splitNames(column.uniqueIndexName());

        return columnInfo;
    }

    public static ColumnInfo fromField(Field field) {
        DBColumn dbColumn = field.getAnnotation(DBColumn.class);
        if (null != dbColumn) {
            return fromColumn(field, dbColumn);
        }
        return null;
    }
    
}
