package com.alibaba.wukong.im.base;

import com.alibaba.bee.impl.table.DBColumn;
import com.alibaba.bee.impl.table.DBTable;
import com.alibaba.bee.impl.table.TableEntry;

/**
 * Schema of "tbwkconf": name/value settings grouped by type, one row per name and type. The
 * column order is the one ConfigStore reads by index.
 */
@DBTable(name = WKConfEntry.TABLE_NAME)
public class WKConfEntry extends TableEntry {

    public final static String TABLE_NAME = "tbwkconf";

    @DBColumn(name = "name", nullable = false, sort = 0, uniqueIndexName = "idx_conf_name_type:1")
    public String name;

    @DBColumn(name = "val", sort = 1)
    public String value;

    @DBColumn(name = "type", nullable = false, sort = 2, uniqueIndexName = "idx_conf_name_type:2")
    public String type;
}
