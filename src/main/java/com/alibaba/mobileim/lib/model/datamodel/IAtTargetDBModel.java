package com.alibaba.mobileim.lib.model.datamodel;

import android.content.ContentValues;

/**
 * The targets of an @-message kept in the kit's database: one row a target, and the row of the
 * target's acknowledgement.
 */
public interface IAtTargetDBModel {

    ContentValues[] getAtMsgTargetsValues();

    ContentValues getAtMsgTargetAckValues();
}
