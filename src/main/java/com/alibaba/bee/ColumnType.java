package com.alibaba.bee;

/**
 * SQLite storage classes; getValue() is the type name written into CREATE TABLE and ALTER TABLE.
 */
public enum ColumnType {
    INTEGER("INTEGER"),
    REAL("REAL"),
    TEXT("TEXT"),
    BLOB("BLOB");

    private final String value;

    ColumnType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
