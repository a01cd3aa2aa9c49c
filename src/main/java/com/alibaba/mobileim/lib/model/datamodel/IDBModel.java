package com.alibaba.mobileim.lib.model.datamodel;

import android.content.ContentValues;

/**
 * A model kept in the kit's database: the column values of its row.
 */
public interface IDBModel {

    ContentValues getContentValues();
}
