package com.alibaba.mobileim.lib.model.datamodel;

import android.content.ContentValues;

/**
 * An @-message kept in the kit's database: the row of the message in its table of @-messages.
 */
public interface IAtMsgDBModel {

    ContentValues getAtMsgContentValues();
}
