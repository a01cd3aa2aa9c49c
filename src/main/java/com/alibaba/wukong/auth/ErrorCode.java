/*
 * Holds one Integer error code, which decode sets only when the field id is 1.
 */
package com.alibaba.wukong.auth;

import com.selrovel.idl.FieldId;
import com.selrovel.idl.Marshal;

public final class ErrorCode implements Marshal {

    @FieldId(1)
    public Integer errorCode;

    @Override
    public void decode(int id, Object value) {
        if (id == 1) {
            errorCode = (Integer) value;
        }
    }
}
