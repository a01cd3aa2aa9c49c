package com.alibaba.bee.impl.table;

/**
 * A TableEntry with the "_id" INTEGER primary key as its first column.
 */
public abstract class BaseTableEntry extends TableEntry {

    @DBColumn(name = "_id", id = true, sort = 0)
    public long id;
}
