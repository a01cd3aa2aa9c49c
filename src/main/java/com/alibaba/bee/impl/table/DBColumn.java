package com.alibaba.bee.impl.table;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field as a column (read by ColumnInfo.fromColumn). An empty name means the field's name;
 * the "_ali_sqlite_val_" default value means no DEFAULT. Index names are comma-separated, each
 * "name" or "name:seq".
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DBColumn {
    String name() default "";

    String defaultValue() default "_ali_sqlite_val_";

    boolean nullable() default true;

    boolean id() default false;

    int sort() default 0;

    String indexName() default "";

    String uniqueIndexName() default "";
}
